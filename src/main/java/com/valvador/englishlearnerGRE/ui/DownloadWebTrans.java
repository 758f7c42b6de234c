/*
 * Fills the local database with compressed dictionary pages for every word in the study units.
 * Pressing start posts message 3, which starts downloadThread once. That thread first parses each
 * unit's XML asset and queues every word's "n" attribute, then drains the queue on the same
 * thread, fetching each word's page unless one is already stored and inserting it compressed.
 * Status text and a progress tick go back to the UI through handler messages 1 and 2. Cancel
 * raises a flag and waits for the thread to end before finishing, so onDestroy closes the database
 * only after the last insert.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.ZipUtil;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DownloadWebTrans extends Activity {
	
	private static String TAG = "DownloadWebTrans";
	private DBAdapter db;
	TextView workingWord;
	ArrayList<Unit> unitData;
	ProgressBar workingProgress;
	private volatile boolean isManualCancel = false;
	/**
	 * The queue is filled completely by catchWordList before any word is taken, and it is drained
	 * with poll, so an empty queue ends the worker instead of blocking it.
	 */
	private BlockingQueue<String> words = new LinkedBlockingQueue<String>();
	/**
	 * This counts only pages newly stored in this run, and the worker stops at 4000; words that
	 * are already stored do not count.
	 */
	int downloadCount = 0;
	/**
	 * Because it is static, ids keep rising across instances of this screen; they are used only in
	 * log lines.
	 */
	static int threadId = 0;
	
	private Thread getDownloadWormInstance() {
		Thread downloadWorm = new Thread() {
			// It is copied when the thread object is built, before threadId is incremented, so
			// each worker logs its own number.
			int mThreadId = threadId;
			
			@Override
			public void run() {
				String strWord = words.poll();
				// The worker stops when the queue is empty, 4000 new pages are stored, or cancel
				// is pressed; cancel takes effect between words, never during an insert.
				while(strWord != null && downloadCount < 4000 && !isManualCancel) {
					Log.v(TAG, "Thread " + mThreadId 
							+ " handle " + strWord);
					downloadWord(strWord);
					strWord = words.poll();
				}
				super.run();
			}
		};
		++threadId;
		return downloadWorm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		setContentView(R.layout.download_web_trans);

		// 获取数据库连接
		db = new DBAdapter(this);
		db.open();
		
		workingWord = (TextView)findViewById(R.id.web_trans_detail);
		workingProgress = (ProgressBar)findViewById(R.id.web_trans_progress);
		unitData = (((MainApp)getApplicationContext()).getUnitData());
		setProgressBar();

		Button startButton = (Button)findViewById(R.id.web_trans_startBtn);
		startButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				workingProgress.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(3);
				
			}
		});

		Button cancelButton = (Button)findViewById(R.id.web_trans_cancelBtn);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					sendUpdateStatusMsg("正在取消...");
					isManualCancel = true;
					// This blocks the UI thread in 100 ms steps until the download thread ends; if
					// that thread was never started, isAlive is false and the screen closes at
					// once.
					while(downloadThread.isAlive()) {
						// 等待download线程结束
						Thread.sleep(100);
					}
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.what) {		// msg.what = 1 update status
									// msg.what = 2 update Progress
									// msg.what = 3 start download
				case 1:
					updateStatus(msg.getData().getString("status"));
					break;
				case 2:
					updateProgress();
					break;
				case 3:
					// A second tap on start finds the thread already started.
					if (downloadThread.getState() == Thread.State.NEW)
						downloadThread.start();
					break;
			}
			super.handleMessage(msg);
		}
	}; 
	
	Thread downloadThread = new Thread() {
		@Override
		public void run() {
			download();
			super.run();
		}
	};

	private void download() {
		catchWordList();
		downloadAllWordDetail();
	}

	private void downloadAllWordDetail() {
		for(int i = 0;i<1;i++){
			Thread worm = getDownloadWormInstance();
			// 在download线程内执行，取消时等待当前单词完成后再关闭数据库
			worm.run();
		}
	}

	private void downloadWord(String word) {
		setWorkingWord(word);
		if(!checkWordDetail(word)) {
			String webTrans = fetchWordDetail(word);
			if(webTrans != null) {
				insertWordDetail(word, webTrans);
				downloadCount++;
			}
		} 
		// A tick is sent for every word, whether stored, skipped or failed, so the bar counts
		// words handled against the total set in setProgressBar.
		sendUpdateProgressMsg();
	}
	
	private boolean checkWordDetail(String word) {
		Cursor c = db.getWebTrans(word);
		// A null cursor counts as not stored, so the word is fetched.
		boolean stored = (c != null && c.getCount() > 0);
		if (c != null)
			c.close();
		return stored;
	}

	private String fetchWordDetail(String word) {
		String s;
		try {
			// Any IOException, such as no network, returns null, and the word is then skipped
			// without counting while the rest of the queue continues.
			Document doc = Jsoup.connect("http://dict.youdao.com/search?ue=utf8&q=" + word).get();
			s = doc.toString();
		} catch (IOException e) {
			Log.e(TAG, "Download web trans fail - " + word);
			s = null;
		}
		return s;
	}

	private void insertWordDetail(String word, String webTrans) {
		db.insertWebTrans(word, ZipUtil.compressByte(webTrans));		
	}
	
	private void setWorkingWord(String word) {
		sendUpdateStatusMsg("正在下载 - " + word);
	}

	private void sendUpdateStatusMsg(String status) {
		Message msg = new Message();
		Bundle bl = new Bundle();
		msg.what = 1;
		bl.putString("status", status);
		msg.setData(bl);
		handler.sendMessage(msg);
	}

	private void updateStatus(String status) {
		workingWord.setText(status);
	}

	private void sendUpdateProgressMsg() {
		handler.sendEmptyMessage(2);		
	}

	private void updateProgress() {
		workingProgress.incrementProgressBy(1);
	}
	
	private void setProgressBar() {
		int totalWord = 0;
		for(Unit unit:unitData) {
			totalWord += unit.count;
		}
		// The maximum is the sum of unit counts, e.g. units of 40 and 60 words give 100 ticks.
		workingProgress.setMax(totalWord);
	}

	private void catchWordList() {
		sendUpdateStatusMsg("抓取单词列表...");
		for(Unit unit:unitData) {
			sendUpdateStatusMsg("抓取单词列表 - " + "第" + unit.id + "单元..." );
			ReadXML(unit.path);
		}
	}
	
	private void ReadXML(String fileName) {
		NodeList nodeList;
		Node wordNode;

		AssetManager assetManager = getAssets();
		try {
			DocumentBuilderFactory docBuilderFactory = 
				DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();
			InputStream in = assetManager.open(fileName);
			org.w3c.dom.Document doc = docBuilder.parse(in);
			in.close();
			nodeList = doc.getDocumentElement().getElementsByTagName("w");
			wordNode = nodeList.item(0);

			do {
				String word = wordNode.getAttributes().getNamedItem("n").getNodeValue();
				words.offer(word);
				// It steps two siblings at a time, so it expects one non-element node, such as
				// whitespace text, between consecutive w elements; reaching null ends the unit.
				wordNode = wordNode.getNextSibling().getNextSibling();
			} while(wordNode != null);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
