/*
 * Shows an about screen: the app's version name read from the package manager, a homepage link
 * that opens in a browser, and two contact badges bound to email addresses. Resume and pause are
 * passed to the analytics agent so it can track this screen's sessions.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;
import com.umeng.analytics.MobclickAgent;

public class AboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Transparent);
		// requestWindowFeature must come before setContentView, because the platform throws if it
		// is called afterwards, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		
        // Get strVer
        PackageManager versionInfo = getPackageManager();
        String strVer = "";
        try {
            // Flag 0 asks for no extra package details, since only versionName is used; on
            // NameNotFoundException the label keeps its layout text because setText is never
            // reached.
            strVer = versionInfo.getPackageInfo(
            		getPackageName(), 0).versionName;
            TextView strView = (TextView)findViewById(R.id.about_us_ver);
            strView.setText(strVer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView homepage = (TextView)findViewById(R.id.aboutus_homepage);
        homepage.setOnClickListener(new TextView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vocabsite.example");
				// ACTION_VIEW with an http URI lets the system pick a browser to open the page.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

        QuickContactBadge liu = (QuickContactBadge)findViewById(R.id.about_us_liu);
        liu.assignContactFromEmail("first.contact@mail.example", true);
        
        QuickContactBadge du = (QuickContactBadge)findViewById(R.id.about_us_du);
        du.assignContactFromEmail("second.contact@mail.example", true);
        
	}
	
	@Override  
	 protected void onResume() {  
	     super.onResume();  
	     MobclickAgent.onResume(this);  
	 }  
	 @Override  
	 public void onPause(){  
	     super.onPause();  
	     MobclickAgent.onPause(this);  
	 }  

}
