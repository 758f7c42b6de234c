/*
 * Downloads a file to a local path with a progress bar and, if asked, opens it for APK install
 * when done. The url, target path, names and "open" flag arrive as intent extras. Pressing setup
 * starts a downloadTask thread that splits the file into byte ranges, runs one FileDownloadThread
 * per range and, once a second, sums their counts and posts the percent to the UI handler. Message
 * 1 carries the percent and message 2 reports failure; cancel stops all range threads and closes
 * the screen.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.util.FileDownloadThread;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends Activity {

	ProgressBar downloadProgressBar;
	LinearLayout buttonLayout;
	Button setupBtn;
	Button cancelBtn;
	TextView fileNameView;
	TextView fileDescView;
	TextView downloadProView;
	public int downloadedSize;
	private int fileSize;
	String targetFile;
	boolean openAfterDown;
	
	/**
	 * This runs on the UI thread, where the views are touched; the worker thread only sends
	 * messages here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.what) {
				case 1:
					int progress = msg.getData().getInt("progress");
					// The percent is 100 only when the summed size equals fileSize exactly, e.g.
					// 1000 of 1000 bytes, which happens on the last polling pass.
					if (progress == 100) {
						downloadProView.setText("下载完毕");
						if(openAfterDown) {
							openAPKFile(targetFile);
						}
					} else {
						downloadProView.setText("下载进度 - " + progress + "%");
					}
					downloadProgressBar.setProgress(progress);
					break;
				case 2:
					downloadProView.setText("下载失败");
					break;
			}
			super.handleMessage(msg);
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file);
		
		downloadProgressBar = (ProgressBar)findViewById(R.id.download_tts_progress);	
		buttonLayout = (LinearLayout)findViewById(R.id.download_tts_button_layout);
		setupBtn = (Button)findViewById(R.id.download_tts_button_setup);
		cancelBtn = (Button)findViewById(R.id.download_tts_button_cancel);
		fileNameView = (TextView)findViewById(R.id.download_tts_file_name);
		fileDescView = (TextView)findViewById(R.id.download_tts_file_desc);
		downloadProView = (TextView)findViewById(R.id.download_tts_download_pro);
		
		Bundle bundle = getIntent().getExtras();
		String URL = bundle.getString("url");
		targetFile = bundle.getString("targetfile");
		openAfterDown = bundle.getBoolean("open", false);
		
		fileNameView.setText(bundle.getString("filename"));
		fileDescView.setText(bundle.getString("filedesc"));
		
		// A single range thread is requested, so the whole file is fetched as one block.
		dtask = new downloadTask(URL,1, targetFile);
		setupBtn.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				dtask.start();
				// Disabling the button blocks a second tap, since calling start on a Thread
				// already started throws IllegalThreadStateException.
				setupBtn.setClickable(false);
			}
		});
		
		cancelBtn.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				dtask.stopDownload();
				DownloadFile.this.finish();
			}
		});
	}
	
    // 打开APK程序代码  
	private void openAPKFile(String fileName) {  
		// The file is opened only if it exists; the package-archive MIME type routes it to the
		// package installer, and NEW_TASK starts that in its own task.
		Log.e("OpenFile", fileName);
		File file = new File(fileName);
        if (file.exists()) {  
            Intent intent = new Intent();  
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
            startActivity(intent);  
        }  
    }  
	
	downloadTask dtask;
	public class downloadTask extends Thread{
		private int threadNum = 5;
		FileDownloadThread[] fds;
		String threadNo;
		String urlStr;
		String fileName;
		private int blockSize;
		private int downloadSizeMore;
		/**
		 * The flag is volatile so a cancel set from the UI thread is seen by the polling loop on
		 * the download thread.
		 */
		private volatile boolean stopped = false;
		
		public downloadTask(String urlStr, int threadNum, String fileName) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}
		
		/**
		 * This can be called before run has built fds; then only the flag is set, and the polling
		 * loop stops each range thread on its next pass.
		 */
		public void stopDownload() {
			stopped = true;
			if(fds != null) {
				for(FileDownloadThread fd:fds) {
					if(fd != null) {
						fd.stopDownload();
					}
				}
			}
		}
		
		@Override
		public void run() {
			fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();
				fileSize = conn.getContentLength(); 
				// E.g. fileSize 1003 with 5 threads gives blockSize 200 and remainder 3, and
				// thread i gets bytes 200*i to 200*i+199.
				blockSize = fileSize / threadNum;
				downloadSizeMore = fileSize % threadNum;
				File file = new File(fileName);
				for (int i = 0; i < threadNum; i++) {
					FileDownloadThread fdt = new FileDownloadThread(url, file, 
							blockSize * i, (i + 1) * blockSize - 1);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;

				}
				boolean finished = false;
            	while (!finished) {// 先把整除的余数搞定
            		// 没有下完./也许其中的一块线程却没有下载完
                	downloadedSize = downloadSizeMore;
                	finished = true;
                	for (int i = 0; i < fds.length; i++) {
                		// 取消时还在连接的线程，在这里停下
                		if (stopped) {
                			fds[i].stopDownload();
                		}
                		// 线程已结束却没下完这一段：下载出错或已取消
                		if (!fds[i].isAlive() && !fds[i].isFinished()) {
                			// This exception and any other fall to the catch below, which posts
                			// message 2, so an error or a cancel shows the failure text.
                			throw new IOException(fds[i].getName() + " stopped");
                		}
                		// 把各线程的下载量都加起来
                    	downloadedSize += fds[i].getDownloadSize();
                    	if (!fds[i].isFinished()) {
                        	finished = false;
                    	}
                	}
                	// Casting to double before dividing makes 250 of 1000 bytes give 25 instead of
                	// an integer 0.
                	int progress = (int) ((double) downloadedSize / fileSize * 100);
                	Message msg = new Message();
                	msg.what = 1;
                	Bundle bl = new Bundle();
                	bl.putInt("progress", progress);
                	msg.setData(bl);
                	handler.sendMessage(msg);
                	sleep(1000);
            	}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
			
		}
	}
}
