/*
 * Shows a full-window image while an interstitial ad is offered, then forwards to a study screen.
 * The incoming extras are copied into a jump intent whose target is chosen by the "mode" extra:
 * "CM" goes to EnglishCMActivity, and "NM" and "TAG" go to EnglishNMActivity. A delayed task on
 * the handler starts that screen and finishes this one, and a new intent replaces the pending task
 * with a shorter one.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;

/**
 * AdmobAdActivity 
 * <li>功能: 在阻塞广告关闭后跳转</li>
 * <li>功能: 用于执行退出和切换动画</li>
 */
public class AdmobAdActivity extends Activity {
	// Holds the pending jump, so a new intent replaces it instead of adding a second one.
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.domob_ad_activity);
		
		final Bundle bundle = getIntent().getExtras();
		// Every extra is carried on, so the target screen gets the same mode and data this one
		// received.
		final Intent jump = new Intent();
		jump.putExtras(bundle);
		String mode = bundle.getString("mode");
		if("CM".equals(mode)) {
			jump.setClass(this, EnglishCMActivity.class);
		} else if("NM".equals(mode)) {
			jump.setClass(this, EnglishNMActivity.class);
		} else if("TAG".equals(mode)) {
			jump.setClass(this, EnglishNMActivity.class);
		}

		//Ad最多等待2秒后跳转到相应Activity
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(jump);
				finish();
				// It is called right after startActivity and finish, as the platform requires, so
				// this switch uses the fade pair.
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		}, 2000);
		//显示一个Imageview
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slowfadein);
		findViewById(R.id.domob_ad_imageview).startAnimation(animation);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		MainApp mainApp = (MainApp) getApplicationContext();
		// This runs on each resume, so returning to this screen offers the interstitial again.
		mainApp.showInterstitialAd(this);
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Intent jump = new Intent();
		jump.putExtras(intent);
		String mode = intent.getStringExtra("mode");
		if("CM".equals(mode)) {
			jump.setClass(this, EnglishCMActivity.class);
		} else if("NM".equals(mode)) {
			jump.setClass(this, EnglishNMActivity.class);
		} else if("TAG".equals(mode)) {
			jump.setClass(this, EnglishNMActivity.class);
		}
		
		//Ad最多等待1秒后跳转到相应Activity
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(jump);
				finish();
			}
		}, 1000);
	}
}
