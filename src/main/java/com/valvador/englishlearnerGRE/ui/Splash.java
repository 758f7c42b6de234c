/*
 * Start screen: it shows three navigation buttons and a subtitle chosen by weekday and hour, and
 * prepares the word data on a background thread. Initialize imports or migrates the word database,
 * records the app version, loads learning logs and reports each stage by posting codes to handler,
 * which updates the status label on the UI thread. The last code, HANDLE_PREF, either asks once
 * for normal or random word order or opens the main menu directly. Both paths store firstStart, so
 * the question appears only on the first run.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.Migration;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Splash extends Activity {
	private MedalManager mMedalManager;
	/**
	 * Open from onCreate until onDestroy, which sets it to null; the handler checks for null
	 * before using it.
	 */
	DBAdapter db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		// Turns on error reporting in the analytics agent and fetches its online settings.
		MobclickAgent.onError(this.getApplicationContext());
		MobclickAgent.updateOnlineConfig(this.getApplicationContext());

		mMedalManager = new MedalManager(this);
		
		db = new DBAdapter(this);
		db.open();
		
		Button startBtn = (Button) findViewById(R.id.startBtn);
		try {
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainApp)(Splash.this.getApplicationContext())).isReadyAskResume=false;
					
					Intent intent = new Intent();
					intent.setClass( Splash.this, MainMenuActivity.class );
					Splash.this.startActivity(intent);
					finish();
				}
			});

			// Returning false leaves the event unhandled, so the click listener still fires; the
			// label is shown only while the button is held down.
			startBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						findViewById(R.id.startBtnTitle).setVisibility(View.VISIBLE);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						findViewById(R.id.startBtnTitle).setVisibility(View.INVISIBLE);
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button bonusBtn = (Button) findViewById(R.id.bonusBtn);
		bonusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainApp)(Splash.this.getApplicationContext())).isReadyAskResume=false;
				
				Intent intent = new Intent();
				intent.setClass(Splash.this,MyAchieveActivity.class);
				startActivity(intent);
			}
		});

		bonusBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.bonusBtnTitle).setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.bonusBtnTitle).setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		Button settingBtn = (Button) findViewById(R.id.settingBtn);
		settingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainApp)(Splash.this.getApplicationContext())).isReadyAskResume=false;
				
				Intent intent = new Intent();
				intent.setClass(Splash.this, Settings.class);
				Splash.this.startActivity(intent);
			}
		});

		settingBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.settingBtnTitle).setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.settingBtnTitle).setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		// Date.getDay returns 0 for Sunday through 6 for Saturday, so 1..5 are weekdays. Saturday
		// at 10 gives the weekend line, and any day at 23 or at 0..3 gives the late-night line. A
		// weekday at noon matches no branch, so the layout's own subtitle stays.
		Date date = new Date();
		int hour = date.getHours();
		int day = date.getDay();

		if (hour >= 7 && hour <= 9 && day >= 1 && day <= 5)
			((TextView) findViewById(R.id.subtitle)).setText("上班堵车不堵心\n\n有时间背背单词也不错");
		else if (hour >= 17 && hour <= 20 && day >= 1 && day <= 5)
			((TextView) findViewById(R.id.subtitle)).setText("下班好像有点累\n\n一边听歌一边也能背单词");
		else if (hour < 23 && hour > 3) {
			if (day >= 6 || day == 0)
				((TextView) findViewById(R.id.subtitle)).setText("周末也坚持学习！\n\n真是个上进的阳光周末！");
		} else {
			((TextView) findViewById(R.id.subtitle)).setText("这么晚了还这么有劲头\n\n佩服!佩服!");
		}

		// Initialize does database and file work, so it runs off the UI thread and touches views
		// only through handler messages.
		Thread initThread = new Thread() {
			@Override
			public void run() {
				super.run();
				Initialize();
			}
		};
		initThread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Setting the field to null tells handler not to act on a message that arrives after the
		// activity is gone.
		db.close();
		db = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImageView iv = (ImageView) findViewById(R.id.splash_light);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.light_rotate);
		iv.setAnimation(animation);
		animation.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
	
	private static final int HANDLE_UPDATE_STATUES = 5;

	private void SetStatues(String strStatues) {
		((TextView) findViewById(R.id.LblStartStatus)).setText(strStatues);
	}

	/**
	 * Message codes for handler; only their distinct values matter.
	 */
	private static final int HANDLE_PREF = 1;
	private static final int HANDLE_READ_START = 2;
	private static final int HANDLE_READING = 3;
	private static final int HANDLE_READ_END = 4;
	private static final int HANDLE_ENTER_NORMAL = 8;
	private static final int HANDLE_ENTER_RANDOM = 9;

	private static final int HANDLE_ENTER_MAIN_MENU = 7;
	private static final int HANDLE_UPDATING_HINT = 6;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_PREF: {
				// Nothing is asked, and no second menu opens, once start was tapped or the screen is gone.
				if (db == null || isFinishing())
					break;
				// A missing firstStart means no word order has been chosen yet; the dialog's two
				// buttons post ENTER_NORMAL or ENTER_RANDOM.
				String firstStart = db.getConf("firstStart");
				if (firstStart == null) {
					new AlertDialog.Builder(Splash.this).setTitle("选择词序").setIcon(
							getResources().getDrawable(android.R.drawable.ic_dialog_alert)).setMessage(
							"选择将改变单词在数据库中的排列").setPositiveButton("顺序", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							handler.sendEmptyMessage(HANDLE_ENTER_NORMAL);
						}

					}).setNegativeButton("乱序", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							handler.sendEmptyMessage(HANDLE_ENTER_RANDOM);
						}

					}).show();

				} else {
					handler.sendEmptyMessage(HANDLE_ENTER_MAIN_MENU);
				}
			}
				break;
			case HANDLE_ENTER_MAIN_MENU: {
				Intent intent = new Intent();
				intent.setClass(Splash.this, MainMenuActivity.class);
				Splash.this.startActivity(intent);
				Splash.this.finish();
			}
				break;
			case HANDLE_ENTER_NORMAL: {
				((MainApp) getApplicationContext()).genNormalUnit(Splash.this);
				db.setConf("firstStart", "1");
				handler.sendEmptyMessage(HANDLE_ENTER_MAIN_MENU);
			}
				break;
			case HANDLE_ENTER_RANDOM: {
				((MainApp) getApplicationContext()).genRandomUnit(Splash.this);

				db.setConf("firstStart", "1");
				handler.sendEmptyMessage(HANDLE_ENTER_MAIN_MENU);
			}
				break;
			case HANDLE_READ_START:
				SetStatues("正在读取词库...");
				break;
			case HANDLE_READING:
				SetStatues("正在读取学习记录...");
				break;
			case HANDLE_READ_END:
				SetStatues("");
				break;
			case HANDLE_UPDATE_STATUES:
				SetStatues("正在更新版本信息...");
				break;
			case HANDLE_UPDATING_HINT:
				SetStatues("正在初始化词库...");
				break;
			}
		}
	};

	/**
	 * Runs on the background thread. It imports and migrates words, records the new version, loads
	 * logs and then posts HANDLE_PREF last, so the dialog or menu comes only after all data is
	 * ready.
	 */
	private void Initialize() {
		handler.sendEmptyMessage(HANDLE_UPDATE_STATUES);

		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		handler.sendEmptyMessage(HANDLE_READ_START);
		ArrayList<Unit> unitData = ((MainApp) getApplicationContext()).getUnitData();
		// Uses its own adapter, apart from the db field, and closes it before the file work below.
		DBAdapter db = new DBAdapter(this);
		db.open();

		// An empty result is taken to mean an empty word table, and it triggers the full import,
		// as does a previous version below 19.
		Cursor cr = db.queryWord("a", 10, null);
		Migration mi = new Migration(this.getApplicationContext());
		int oldVer = ((MainApp) getApplicationContext()).getPrevVersion(this);
		if (oldVer < 19 || cr.getCount() == 0) {
			handler.sendEmptyMessage(HANDLE_UPDATING_HINT);
			mi.xmlToDB(db);
		}
		cr.close();

		// Each migration gets the old version so it can decide what to apply.
		mi.updateWord(db, oldVer);

		mi.fixLogIssue(db, oldVer, unitData.size());
		mi.fixUnitIdError(db, oldVer);
		db.close();

		File sd = new File(Environment.getExternalStorageDirectory(), "englishlearnerGRE/");
		if (!sd.exists()) {
			sd.mkdirs();
		}

		// If the package lookup failed, versionCode is 0 and this block normally does not run;
		// otherwise the unfinished log is dropped once per upgrade before the new version is
		// stored.
		if (((MainApp) getApplicationContext()).getPrevVersion(this) < versionCode) {
			MainApp.DropUnfinishLog();

			((MainApp) getApplicationContext()).setPrevVersion(this, versionCode);
		}

		handler.sendEmptyMessage(HANDLE_READING);

		// Logs in the old file are imported once and the file is then deleted, so later starts
		// read only the database.
		File file = new File("/data/data/com.valvador.englishlearnerGRE/learnlogs");
		if (file.exists()) {
			((MainApp) getApplicationContext()).ReadLearnLogs(file);
			file.delete();
		}

		((MainApp) getApplicationContext()).ReadLearnLogsDB();

		handler.sendEmptyMessage(HANDLE_READ_END);
		handler.sendEmptyMessage(HANDLE_PREF);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process instead of just finishing this activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			System.exit(0);
		} else if ((keyCode == KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0) {
			showSearchingActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showSearchingActivity() {
		Intent intent = new Intent();
		intent.setClass(this, SearchingActivity.class);
		startActivity(intent);
	}
}
