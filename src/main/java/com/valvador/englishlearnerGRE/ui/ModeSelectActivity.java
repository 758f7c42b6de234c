/*
 * Offers two image buttons that each start a unit selection screen: one opens SelectUnitCMActivity
 * and the other SelectUnit. Both clear MainApp.isReadyAskResume first and finish this activity, so
 * going back does not return here.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;

public class ModeSelectActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and the no-title request are applied before setContentView, since window
		// features must be requested before content is added.
		setTheme(R.style.Transparent);//设定全透明的主题
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_select_activity);
		
		ImageView startCMBtn = (ImageView)findViewById(R.id.mode_select_CM_btn);
		startCMBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 ((MainApp)getApplicationContext()).isReadyAskResume = false;
	            	
	            	Intent intent = new Intent(); 
	            intent.setClass(ModeSelectActivity.this, SelectUnitCMActivity.class);
	            startActivity(intent);
	            finish();
				
			}
			
		});
		ImageView startRMBtn = (ImageView)findViewById(R.id.mode_select_RM_btn);
		startRMBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((MainApp)getApplicationContext()).isReadyAskResume = false;
				
				Intent intent = new Intent(); 
        	intent.setClass(ModeSelectActivity.this, SelectUnit.class);
        	startActivity(intent);
        	finish();
				
			}
			
		});

	}
}
