/*
 * Shows the main menu as an eight-item image grid and routes each tap to another screen. Setup
 * runs on a worker thread. It counts wrongly answered words to lock or unlock one entry, builds
 * the grid adapter, loads learning logs and unit data through MainApp, and creates a MedalManager.
 * Each result reaches the UI thread as a message to mHandler. The handler attaches the grid, sizes
 * and animates a water image by star progress, and on one calendar day shows a greeting dialog
 * that can grant a medal.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainMenuActivity extends Activity {
    private GridView gridview;
    private SimpleAdapter mSaImageItems; 
    private ArrayList<Unit> mUnitData;
    private MedalManager mMedalManager;
    
    /**
     * Indices 0 to 7 give both the order in which grid items are built and the positions the click
     * listener switches on. A new entry therefore needs its constant, a case in initialize, a case
     * in ItemClickListener and a raised MENU_COUNT.
     */
    private final int MENU_COUNT = 8;
    private final int MENU_DAILY_MODE = 0;
    private final int MENU_CHALLENGE_MODE = 1;
    private final int MENU_WRONG_TOP30 = 2;
    private final int MENU_SEARCHING = 3;
    private final int MENU_ACHIVEMENT = 4;
    private final int MENU_LOGRECORD = 5;
    private final int MENU_SETTING = 6;
    private final int MENU_ABOUT = 7;
    
    /**
     * Message codes the worker thread sends to mHandler.
     */
    private final int EVENT_MENU_SHOW = 1;
    private final int EVENT_PROGRESS_SHOW = 2;
    private final int EVENT_BIRTH_SHOW = 3;
    
    /**
     * Written on the worker thread in initialize and read by the click listener; true when at
     * least 30 words are recorded as wrongly answered.
     */
    boolean is30MoreWrong = false;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the no-title request come before setContentView, since window features
        // must be requested before content is added.
        setTheme(R.style.Transparent);//设定全透明的主题        
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_menu_activity);
        
        // Setup queries the database and MainApp off the UI thread, and its view changes come back
        // through mHandler.
        Thread thread = new Thread()
		{
			@Override
			public void run() {
				super.run();
				initialize();
			}
		};
		thread.start();    
    }
    
    @Override
   	public void onWindowFocusChanged(boolean hasFocus) {    	
   		// Runs on both gaining and losing focus, each time loading and starting the rotation
   		// again.
   		super.onWindowFocusChanged(hasFocus);
   		ImageView iv = (ImageView)findViewById(R.id.main_menu_light);
   		Animation animation = AnimationUtils.loadAnimation(this, R.anim.light_rotate);
   		iv.setAnimation(animation);
   		animation.start();   		   	    
   	}
       
    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main looper. Its handleMessage therefore runs on the UI thread even for messages sent from
     * the setup thread.
     */
    Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case EVENT_MENU_SHOW:
					//添加并且显示						
					gridview.setAdapter(mSaImageItems);					
					//添加消息处理							
					gridview.setOnItemClickListener(new ItemClickListener());
					break;
				case EVENT_PROGRESS_SHOW:
					//显示进度
					float finishRate = MainApp.fltTotalStar/(mUnitData.size()*3);					
					
					DisplayMetrics  dm  =  new DisplayMetrics(); 
					getWindowManager().getDefaultDisplay().getMetrics(dm); 
			        
			        Rect   rectgle= new Rect(); 
			        Window window =  MainMenuActivity.this.getWindow(); 
			        window.getDecorView().getWindowVisibleDisplayFrame(rectgle); 
				
					int top = rectgle.top;//系统窗口的高度 
					// The water image is pushed down by the unfinished share of the screen height
					// minus 90 scaled pixels. For example, heightPixels 800, scaledDensity 1.5 and
					// finishRate 0.5 give (800 - 135) * 0.5, truncated to 332. Full progress gives
					// 0, and no progress gives the whole 665.
					int padding = (int)((dm.heightPixels-90*dm.scaledDensity)*(1-finishRate));
					
					findViewById(R.id.main_menu_water).setPadding(0, padding, 0, 0);
					
					Animation anim = AnimationUtils.loadAnimation(MainMenuActivity.this, R.anim.bottomflipin_slow);
					anim.setInterpolator(new DecelerateInterpolator());
					findViewById(R.id.main_menu_water).startAnimation(anim);
					findViewById(R.id.main_menu_water).setVisibility(View.VISIBLE);
					break;
				case EVENT_BIRTH_SHOW:
			        LayoutInflater mInflater = getLayoutInflater();
					View layout = mInflater.inflate(R.layout.bless_dudu, null);
					new AlertDialog.Builder(MainMenuActivity.this)
						.setTitle("生日快乐")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(layout)
						.setPositiveButton("生日快乐", new DialogInterface.OnClickListener(){
			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button grants the medal; the negative button
								// just closes the dialog.
								mMedalManager.get(MedalManager.MEDAL_BLESS);
								MobclickAgent.onEvent(getApplicationContext(), "祝福阿青");
							}
							
						})
						.setNegativeButton("返回",null)
						.show();	
					
					break;
			}
		}
    	
    };
    
    private void initialize(){
		
		gridview = (GridView) findViewById(R.id.main_menu_gridview); 
        
        // The database is opened only for this count and closed right away.
        DBAdapter db = new DBAdapter(this);
		db.open();
		is30MoreWrong = (db.queryWronglyWordCount() >= 30);
        db.close();
        
        //生成动态数组，加入数据      
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();  
        for(int i=0;i<MENU_COUNT;i++)  
        {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            switch (i){
	            case MENU_DAILY_MODE:
	            	map.put("ItemImage", R.drawable.mm_rm);//添加图像资源的ID  
	                map.put("ItemText", "日常模式");
	                break;
	            case MENU_CHALLENGE_MODE:
            		map.put("ItemImage", R.drawable.mm_cm);//添加图像资源的ID  
	                map.put("ItemText", "挑战模式");
            		break;
	            case MENU_WRONG_TOP30:
			        // The wrong-words entry shows a lock image unless is30MoreWrong is true, so
			        // the count above must run before this loop.
			        map.put("ItemImage", is30MoreWrong?R.drawable.mm_wrong:R.drawable.mm_lock);//添加图像资源的ID  
			        map.put("ItemText", "错误率 Top30");
			        break;
	            case MENU_SEARCHING:
	            	map.put("ItemImage", R.drawable.mm_search);//添加图像资源的ID  
			        map.put("ItemText", "查找");
			        break;
	            case MENU_ACHIVEMENT:
	            	map.put("ItemImage", R.drawable.mm_goal);//添加图像资源的ID  
			        map.put("ItemText", "我的成就");
			        break;
	            case MENU_LOGRECORD:
	            	map.put("ItemImage", R.drawable.log_record);//添加图像资源的ID  
			        map.put("ItemText", "学习记录");
			        break;
	            case MENU_SETTING:
		            map.put("ItemImage", R.drawable.mm_set);//添加图像资源的ID  
		            map.put("ItemText", "设置");
		            break;
		        case MENU_ABOUT:
			        map.put("ItemImage", R.drawable.mm_about);//添加图像资源的ID  
			        map.put("ItemText", "关于");
			        break;
	        }

            lstImageItem.add(map);
            
            System.gc();
        }  
        
        mSaImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item,  
            new String[] {"ItemImage","ItemText"},   
            new int[] {R.id.ItemImage,R.id.ItemText});  
		
        // Sent before the slower log loading so the grid can appear first.
        mHandler.sendEmptyMessage(EVENT_MENU_SHOW);
                
		((MainApp)getApplicationContext()).ReadLearnLogsDB();		
		// Logs are read and unit data fetched before the progress message, because the handler
		// reads MainApp.fltTotalStar and the size of mUnitData.
		mUnitData = ((MainApp)getApplicationContext()).getUnitData();
		
		mHandler.sendEmptyMessage(EVENT_PROGRESS_SHOW);
		
		//提供生日掌声
		Date date = new Date();
		// Date.getMonth counts from 0 while getDate counts from 1, and the check below uses those
		// numberings.
		int month = date.getMonth();
		int dayth = date.getDate();

		// Created before the greeting message can be sent, because the dialog's button uses
		// mMedalManager. The message is only sent while isMedalExisted reports the medal absent.
		mMedalManager = new MedalManager(this);
		if (month==9 && dayth==5 && !mMedalManager.isMedalExisted(MedalManager.MEDAL_BLESS) ){
			mHandler.sendEmptyMessage(EVENT_BIRTH_SHOW);
		}
	}
    
    /**
     * Positions equal the MENU_ constants because the items were added in that order. Both
     * learning modes and the Top30 list finish this menu after starting their screen. Searching,
     * achievements, logs, settings and about leave the menu on the back stack, and searching and
     * about also use the bottom flip transition.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener  
    {  
        public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened  
                View view,//The view within the AdapterView that was clicked  
                int position,//The position of the view in the adapter  
                long id//The row id of the item that was clicked  
        ) {  
        
        	Intent intent = new Intent(); 
            
            switch(position){
            case MENU_DAILY_MODE:
            	((MainApp)getApplicationContext()).isReadyAskResume = false;
            	
            	intent.setClass(MainMenuActivity.this, SelectUnit.class);
            	startActivity(intent);
            	finish();
            	
            	break;
            case MENU_CHALLENGE_MODE:
            	((MainApp)getApplicationContext()).isReadyAskResume = false;
            
            	intent.setClass(MainMenuActivity.this, SelectUnitCMActivity.class);
            	startActivity(intent);
            	finish();
            	
            	break;
            case MENU_WRONG_TOP30:
            	// A locked entry only shows a toast. When unlocked, MODE_WRONG_TOP30 is passed
            	// under the key "mode" to EnglishTagActivity.
            	if (is30MoreWrong){
            		Bundle bd = new Bundle();
            		bd.putInt("mode", EnglishTagActivity.MODE_WRONG_TOP30);
            		intent.putExtras(bd);
	            	intent.setClass(MainMenuActivity.this, EnglishTagActivity.class);
	            	startActivity(intent);
	            	finish();
            	} else {
            		Toast.makeText(MainMenuActivity.this, "多错一点再进这里吧", 2000).show();
            	}
            	
            	break;
            case MENU_SEARCHING:
            	intent.setClass(MainMenuActivity.this, SearchingActivity.class);
            	startActivity(intent);
            	MainMenuActivity.this.overridePendingTransition(R.anim.bottomflipin, R.anim.bottomflipout); 
            	break;
            case MENU_ACHIVEMENT:
            	((MainApp)getApplicationContext()).isReadyAskResume = false;
            	intent.setClass(MainMenuActivity.this, MyAchieveActivity.class);
            	startActivity(intent);
            	break;
            case MENU_LOGRECORD:
            	((MainApp)getApplicationContext()).isReadyAskResume = false;
            	intent.setClass(MainMenuActivity.this, LearnRecordActivity.class);
            	startActivity(intent);
            	break;
            case MENU_SETTING:
            	((MainApp)getApplicationContext()).isReadyAskResume = false;
            	intent.setClass(MainMenuActivity.this, Settings.class);
            	startActivity(intent);
            	break;
            case MENU_ABOUT:
            	intent.setClass(MainMenuActivity.this, AboutUs.class);
            	startActivity(intent);            	
            	MainMenuActivity.this.overridePendingTransition(R.anim.bottomflipin, R.anim.bottomflipout); 
            	break;
            }	                   	
        }  
    }  

    
}
