/*
 * Shows the study units as pages of grids inside a view flipper, with a page strip kept in step
 * with the current page. Taps, long presses and swipes are turned into opening a unit, showing its
 * learning log, or turning the page. onCreate builds the layout and the grid pages, then posts
 * delayed messages to the shared handler. That handler runs the review prompt, the title bar show
 * and hide, the medal check and unit opening on the UI thread. The unit list comes from the
 * application object, and MainApp.intPageNum carries the current page between visits.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kyview.AdViewLayout;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.MyViewFlipper;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.UnitAdapter;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.adapter.SimpleAdapterForPageList;
import com.valvador.englishlearnerGRE.gridViewExt;
import com.valvador.englishlearnerGRE.pageList;
import com.umeng.fb.UMFeedbackService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectUnit extends Activity {
	/**
	 * Reset to 0 in init and passed to the page strip; the page actually shown is tracked by
	 * viewFlipper.intCurrentPage.
	 */
	private int mCurrentLayoutState = 0;
	/**
	 * Set by init; onFling reads it so a left swipe stops at the last page.
	 */
	int pageCount = 0;
	/**
	 * Formats the epoch-millisecond log timestamps shown in ShowUnitLogDetail.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	DBAdapter db;
	/**
	 * Set once ShowUnit starts a unit activity, so a second tap can't launch another; it is not
	 * reset because the activity finishes right after launching.
	 */
	boolean isLoadingUnit = false;	
	ArrayList<Unit> unitData;
	private static int MAXREVIEWUNIT=5;
	/**
	 * Request code that onActivityResult matches before it reloads the review preference.
	 */
	private static int REQ_SYSTEM_SETTINGS=0;	
	MedalManager mMedalManager;
	protected TextView titleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.unitgridview);		
		db=new DBAdapter(this);
		db.open();				
		((MainApp)getApplicationContext()).settings=getSharedPreferences("prefers", MODE_PRIVATE);
		mMedalManager=new MedalManager(this);
		LinearLayout unitselectFlipper=(LinearLayout) findViewById(R.id.unitselectLayout);				
		mGestureDetector = new GestureDetector(this,gesture);		
		// Touches on the bare layout are fed to the same gesture detector as the grids, so a swipe
		// anywhere turns the page.
		unitselectFlipper.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
			}
		});
		unitData=((MainApp)getApplicationContext()).getUnitData();								
		MAXREVIEWUNIT=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
		    this).getString("pref_max_review_unit", "5"));	
		// Needs unitData to be loaded first, because the star maximum is derived from its size.
		initTitleBar();
		Date date=new Date(System.currentTimeMillis());
		int hour=date.getHours();
		int intBackgroudIndex=(int) (Math.random()*2);
		// background picked by time of day
		if(hour>=6&&hour<13){
			intBackgroudIndex=3;
		}
		else if(hour>=13&&hour<20){
			intBackgroudIndex=1;
		}
		else if(hour>=3&&hour<6){
			intBackgroudIndex=2;
		}
		else intBackgroudIndex=0;
		
		// The index is 0 to 3 and is shifted to cases 1 to 4; e.g. hour 15 gives index 1, which
		// shows bk2, and hours 20 to 2 give index 0, which shows bk1.
		switch(intBackgroudIndex+1) {
		case 1:
			  ((ImageView) findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk1);
			  break;
		case 2:
			  ((ImageView) findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk2);
			  break;
		case 3:
			  ((ImageView) findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk3);
			  break;
		case 4:
			  ((ImageView) findViewById(R.id.select_unit_bk)).setImageResource(R.drawable.bk4);
			  break;
		}		
		// page and viewFlipper must be bound before init and switchLayoutStateTo use them.
		findView();		
		init();
		// Restores the page the user last left, which is kept in MainApp.intPageNum across
		// recreations.
		switchLayoutStateTo(MainApp.intPageNum);
		// The review prompt is only queued here when no unfinished log exists. If the resume
		// dialog is shown, its "no" button queues the prompt itself; if the dialog was already
		// asked earlier in this process, no prompt is queued.
		if(CheckTmpResume()==false){
		  handler.sendEmptyMessageDelayed(1, 1000);
		}			
		// Message 2 shows the title bar after 2 s, and message 6 runs the medal check after 1 s.
		handler.sendEmptyMessageDelayed(2, 2000);
		handler.sendEmptyMessageDelayed(6, 1000);
		String devId=db.getConf("paid_remove_ads");
		TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The ad footer is added unless the stored "paid_remove_ads" value equals this device's
		// id.
		if(devId==null||!devId.equals(tm.getDeviceId())){
			final RelativeLayout footer=(RelativeLayout) findViewById(R.id.adLayout);
			ImageView adclosebutton=(ImageView) findViewById(R.id.english_adclosebutton);
			adclosebutton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					footer.setVisibility(View.GONE);
					if(handler!=null){
						handler.sendEmptyMessage(14);
					}
				}
			});
			AdViewLayout adViewLayout=new AdViewLayout(this,getResources().getString(R.string.adview_key));  
		    footer.addView(adViewLayout);		           
		    footer.invalidate();
		}		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The activity finishes whenever it leaves the screen, so returning always rebuilds it and
		// the page is restored from intPageNum.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the messages still pending, then closes the adapter opened in onCreate.
		handler.removeCallbacksAndMessages(null);
		db.close();
		super.onDestroy();		
	}
	
	/**
	 * Only the highest threshold reached is requested; e.g. a value of 45 asks for DAY_DAY_UP_30
	 * alone, and values below 3 ask for nothing.
	 */
	void checkDayUp(){
		int DayDayUp=((MainApp)getApplicationContext()).DayDayUp;
		if(DayDayUp>=300){
			mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_300);
		}
		else if(DayDayUp>=100){
			mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_100);
		}
		else if(DayDayUp>=30){
			mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_30);
		}
		else if(DayDayUp>=10){
			mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_10);
		}
		else if(DayDayUp>=3){
			mMedalManager.getWhenNone(MedalManager.DAY_DAY_UP_3);
		}
	}	
	
	protected void initTitleBar(){
		Drawable drawable= getResources().getDrawable(R.drawable.star);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		
		// For 20 units the text ends like "[s]12/60", because each unit can earn at most 3 stars.
		SpannableString spannable=new SpannableString("累计得分:"+MainApp.intTotalScore+"    [s]"+(int)MainApp.fltTotalStar
		+"/"+unitData.size()*3);
		ImageSpan span=new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);	
		// The "[s]" placeholder is found so that its 3 characters can be covered by the star image
		// span.
		int spanStart=spannable.toString().indexOf("[s]");

		spannable.setSpan(span, spanStart, spanStart+3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
		titleBar=(TextView) findViewById(R.id.UnitSel_TitleBar);
		titleBar.setText(spannable);
	}
	
	void ShowTitleBar(){
		// Paired with message 3, which the handler schedules 10 s later to hide the bar again.
		Animation animatino=AnimationUtils.loadAnimation(this, R.anim.topflipin);
		titleBar.startAnimation(animatino);
		titleBar.setVisibility(View.VISIBLE);
	}
	
	void HideTitleBar(){
		Animation animatino=AnimationUtils.loadAnimation(this, R.anim.bottomflipout1);		
		titleBar.startAnimation(animatino);
		titleBar.setVisibility(View.INVISIBLE);
	}
	/**
	 * Lists every unit flagged for review, but pre-checks units only while the running word total
	 * stays under 130. E.g. counts 50, 50, 50 give totals 50, 100 and 150, so only the first two
	 * are pre-checked. Once the total passes 130, no later unit is pre-checked, even a small one.
	 */
	protected void CheckReview(){
		boolean UnitNeedReview=false;
		final ArrayList<Integer> unitId = new ArrayList<Integer>();		
		final ArrayList<Unit> seleUnit=new ArrayList<Unit>();			
		StringBuilder sb = new StringBuilder();	
		int intTmp=0;
		int intWordCount=0;
		int intCount=0;
		for(Unit unit:unitData){
			if(unit.isReviewNeeded){
				unitId.add(unit.id);
				sb.append("第"+ unit.id +"单元 已学过"+unit.learnLogs.size()+"遍,");
				intWordCount+=unit.count;
				if(intWordCount<130){
					seleUnit.add(unit);
					intCount++;
				}
				intTmp++;
				UnitNeedReview=true;
			}
		}
		// One entry per listed unit; the first intCount entries start checked, matching the units
		// first placed in seleUnit.
		boolean[] checkInit = new boolean[intTmp];
		for (int i=0;i<intCount;i++) {
			checkInit[i]=true;
		}
		if(intCount>0){
			showTimeEstimate(seleUnit);
		}
		if(UnitNeedReview==true){
		    
		      new AlertDialog.Builder(SelectUnit.this)  
		      .setTitle("有单词要复习 别让努力白费")  
		      .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
		      .setMultiChoiceItems (sb.toString().split(",") , checkInit,  
		              new DialogInterface.OnMultiChoiceClickListener() {  					
		       public void onClick(DialogInterface dialog, int which, boolean isChecked) {			
		        if(isChecked){
		      	  // which is the row index; unitId maps it to a unit id, and get(id-1) relies on
		      	  // unit ids being 1-based positions in unitData.
		      	  seleUnit.add(unitData.get(unitId.get(which)-1));
		        }
		        else{
		      	  seleUnit.remove(unitData.get(unitId.get(which)-1));
		        } 		
		        showTimeEstimate(seleUnit);
		       }  
		      })  		  
		      .setPositiveButton("好啊", new DialogInterface.OnClickListener() {  
		       public void onClick(DialogInterface dialog, int which) {  		    	   
		    	  // Review launches only the chosen units whose isReviewNeeded flag is set.
		    	  Review(seleUnit);   		    	 
		       }  
		      })  
		      .setNegativeButton("算啦", new DialogInterface.OnClickListener() {  
		       
		       public void onClick(DialogInterface dialog, int which) {  
		    	   
		       }  
		      })  
		      .show();
		}
	}
	/**
	 * Estimates at 4.5 words per minute and truncates; e.g. 100 words gives 22 minutes.
	 */
	private void showTimeEstimate(ArrayList<Unit> seleUnit) {
		int wordCount=0;
		for(Unit unit:seleUnit){
			wordCount+=unit.count;
		}
		int min=(int) (wordCount/4.5);
		Toast.makeText(this, "约需"+min+"分钟", 1000).show();
	}
	
	void findView(){
		page=(pageList) findViewById(R.id.myPage);
		viewFlipper=(MyViewFlipper) findViewById(R.id.myFlipper);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the main menu and finishes this screen; the key is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent=new Intent();
			intent.setClass(SelectUnit.this, MainMenuActivity.class);
			startActivity(intent);
			finish();		
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0){
			showSearchingActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void ShowUnitLogDetail(final int pos) {
		LayoutInflater inflater=getLayoutInflater();
		View layout=inflater.inflate(R.layout.unit_logs, (ViewGroup)findViewById(R.id.unit_logs_dialog));
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		// pos is 0-based and the unit column holds comma-wrapped ids, so pos 4 matches ",5," but
		// not ",15,".
		Cursor cr=db.queryLog("unit like '%,"+(pos+1)+",%'");
		if(cr!=null&&cr.getCount()>0){
			do{
				HashMap<String, Object> ListItem=new HashMap<String,Object>();
				// Column 4 is read as epoch milliseconds and column 3 as a ScoreGrade ordinal.
				ListItem.put("date", dateFormat.format(new Date(cr.getLong(4))));					
				ListItem.put("grade", MainApp.GradeToString(ScoreGrade.values()[cr.getInt(3)]));
				listItems.add(ListItem);
			}while(cr.moveToNext());
			SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItems,
					R.layout.unit_log_item,new String[]{"date","grade"},new int[]{R.id.unit_log_date,R.id.unit_log_grade});
			ListView list=(ListView) layout.findViewById(R.id.unit_log_list);
			list.setAdapter(listItemAdapter);
		
			new AlertDialog.Builder(this)
			.setView(layout)
			.setTitle("第"+(pos+1)+"单元学习记录")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("查看单词", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {						
				showSearchWords(pos+1);
			}
			})
			.setNegativeButton("返回",null)
			.show();
		}
		else
			showSearchWords(pos+1);
		if(cr!=null)
			cr.close();
	}
	
	private void showSearchWords(int unitId) {
		Intent intent=new Intent();
		Bundle bd=new Bundle();
		bd.putInt("UnitId", unitId);
		intent.putExtras(bd);
		intent.setClass(SelectUnit.this, SearchingActivity.class);
		startActivity(intent);
	}

	/**
	 * Message codes: 1 review prompt, 2 show the title bar and schedule its hide, 3 hide, 4 log
	 * detail for "pos", 5 open the unit at "pos", 6 medal check.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:{
				CheckReview();
				break;
			}
			case 2:{
				// Nothing happens while the bar is already visible, so repeated taps schedule only
				// one hide per showing.
				if(titleBar.getVisibility()==View.INVISIBLE){			
					ShowTitleBar();
					handler.sendEmptyMessageDelayed(3, 10*1000);
				}
				break;
			}
			case 3:{
				HideTitleBar();
				break;
			}
			case 4:{
				ShowUnitLogDetail(msg.getData().getInt("pos"));
				break;
			}
			case 5:{
				ShowUnit(msg.getData().getInt("pos"));						
				break;
			}
			case 6:{
				checkDayUp();
				break;
			}
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * The bounds check guards against an index past the list end; a launch passes single-element
	 * id arrays with mode "NM" and then finishes this screen.
	 */
	protected void ShowUnit(int pos) {//加载单元单词		
		if(pos<unitData.size()&&!isLoadingUnit){
			isLoadingUnit=true;
			Unit unit=unitData.get(pos);		
			Intent intent=new Intent();
			Bundle bd=new Bundle();
			bd.putIntArray("name", new int[]{unit.id});
			bd.putStringArray("id", new String[]{unit.id+""});
			bd.putString("mode", "NM");
			intent.putExtras(bd);
			intent.setClass(SelectUnit.this, AdmobAdActivity.class);
			startActivity(intent);	
			finish();
		}
	}

	protected boolean isLoadingUnit(){
		return isLoadingUnit;
	}
	
	protected ArrayList<Unit> getUnitData(){
		return unitData;
	}
	
	
	/**
	 * Allows about 80 scaled pixels per column and 100 per row; e.g. 480x800 at density 1.5 gives
	 * 480/80=6, 6/1.5=4 columns and 800/100=8, 8/1.5=5 rows.
	 */
	private void ComputeUnitDimension(UnitDimension unitDimesion){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored globally so other classes can use the same density.
		MainApp.fltScaleDensity=dm.scaledDensity;
		unitDimesion.intColumn=(int) (dm.widthPixels/80/MainApp.fltScaleDensity);
		unitDimesion.intRow=(int) (dm.heightPixels/100/MainApp.fltScaleDensity);
	}
	
	void init(){
		final UnitDimension unitDimension=new UnitDimension();
		ComputeUnitDimension(unitDimension);
		List<Unit> unitData = ((MainApp)getApplicationContext()).getUnitData();
		// E.g. 42 units on a 4x5 grid gives 42/20=2.1, which rounds up to 3 pages.
		pageCount=(int) Math.ceil((double)(unitData.size())/unitDimension.intColumn/unitDimension.intRow);
		ArrayList<HashMap<String,Object>> pageNum = new ArrayList<HashMap<String,Object>>();
		for(int i=1;i<=pageCount;++i){
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("num", i);
			pageNum.add(map);
		}
		SimpleAdapterForPageList simpleAdapter=new SimpleAdapterForPageList
		(this, pageNum, R.layout.page_text, new String[]{"num"}, new int[]{R.id.pageNum});
		page.setSimpleAdapter(simpleAdapter);
		mCurrentLayoutState=0;
		page.setCheckPage(mCurrentLayoutState);
		page.setOnItemClick(new pageList.onItemClickListener() {
			@Override
			public void onItemClick(int position, View fristView) {
				switchLayoutStateTo(position);
			}
		});
		for(int i=0;i<pageCount;++i){
			gridview = new gridViewExt(getApplicationContext());
			// Each page takes one grid's worth of units and the last takes the remainder; 42 units
			// at 20 per page split as [0,20), [20,40) and [40,42).
			UnitAdapter adapter=getUnitAdapter(unitData.subList
					(i*unitDimension.GetUnitCount(), (i==pageCount-1)?unitData.size():(i+1)*unitDimension.GetUnitCount()));
			gridview.setColumnCount(unitDimension.intColumn);
			gridview.setAdapter(adapter);			
			gridview.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));				
			gridview.setOnTouchListener(new gridViewExt.onTouchListener() {
				@Override
				public boolean onTouch(int position, MotionEvent e, View view) {
					return mGestureDetector.onTouchEvent(e);
				}
			});
			gridview.setOnItemClickListener(new gridViewExt.onItemClickListener() {
				@Override
				public boolean onItemClick(int position, View fristView) {					
					// Taps are ignored while the flipper is animating, so the page index used
					// below is settled.
					if(!viewFlipper.isFlipping()){
					  handler.sendEmptyMessage(2);
					  Message msg=new Message();
					  Bundle data=new Bundle();
					  // Converts a grid position to a list index; e.g. page 2, position 1 on a 4x5
					  // grid gives 41.
					  data.putInt("pos", viewFlipper.intCurrentPage*unitDimension.intColumn*unitDimension.intRow+position);
					  msg.setData(data);
					  msg.what=5;
					  handler.sendMessage(msg);
					}
					return true;
				}
			});
			gridview.setOnLongPressListener(new gridViewExt.onLongPressExt() {
				public boolean onLongPress(int position, View fristView) {
					handler.sendEmptyMessage(2);
					Message msg=new Message();
					Bundle data=new Bundle();
					data.putInt("pos", viewFlipper.intCurrentPage*unitDimension.intColumn*unitDimension.intRow+position);
					msg.setData(data);
					msg.what=4;
					handler.sendMessage(msg);
					return true;
				}
	   		});
		    // Pages are added in order, so the flipper's child index equals the page number.
		    viewFlipper.addView(gridview);
		}		
	}
	
	protected UnitAdapter getUnitAdapter(List<Unit> info){
		return new UnitAdapter(SelectUnit.this, info);
	}
	/**
	 * Item ids here must match the cases in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "搜索").setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 2, 1, "复习").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 4, 3, "问题反馈").setIcon(android.R.drawable.ic_menu_report_image);
		return super.onCreateOptionsMenu(menu);
	}

	
    
	/**
	 * Joins the flagged units' ids with commas, strips the trailing comma and passes them as both
	 * int and string arrays; e.g. units 3 and 7 give "3,7" and {3,7}. Nothing launches when no
	 * unit is flagged, because dirpath stays empty.
	 */
	private void Review(ArrayList<Unit> unitData) {
		try{
			Intent mainIntent = new Intent(this, EnglishNMActivity.class);			
			String dirpath = "";
			String idpath = "";
			int intReviewCount=0;		
			Bundle b = new Bundle();
			for(Unit unit:unitData){
				if(unit.isReviewNeeded==true) {
					intReviewCount++;
					dirpath+=unit.path+",";
					idpath+=unit.id+",";
				}
			}
				if (dirpath.length() != 0){
					dirpath = dirpath.substring(0, dirpath.length()-1);
					idpath = idpath.substring(0, idpath.length()-1);
					b.putIntArray("name", StringArray2Int(idpath.split(",")));
					b.putStringArray("id", idpath.split(","));
					b.putBoolean("review",true);
					mainIntent.putExtras(b);			
			        startActivity(mainIntent);
			        this.finish();
			        overridePendingTransition(R.anim.flipin, R.anim.flipout);
				}	
		}
		catch(Exception e){
			e.getStackTrace();
		}
	}
	
	/**
	 * Integer.parseInt throws on any non-numeric piece; Review's catch receives that exception.
	 */
	private int[] StringArray2Int(String[] stringArray) {
		int[] intArray =new int[stringArray.length];
		for(int i=0;i<intArray.length;i++){
			intArray[i]=Integer.parseInt(stringArray[i]);
		}
		return intArray;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 1:
			showSearchingActivity();
			break;
		case 2:
			CheckReview();
			break;
		case 3:
			intent = new Intent(SelectUnit.this,MyAchieveActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottomflipin, R.anim.bottomflipout); 
			break;
		case 4:	
			UMFeedbackService.openUmengFeedbackSDK(SelectUnit.this);
			break;
		case 5:
			intent = new Intent(SelectUnit.this,AboutUs.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottomflipin, R.anim.bottomflipout); 
			break;
		case 6:
	        finish();
	        android.os.Process.killProcess(android.os.Process.myPid());
	        System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
	        break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Grid shape computed from the screen; GetUnitCount is the number of units one page holds.
	 */
	class UnitDimension{
			int intColumn=0;
			int intRow=0;
			UnitDimension(){				
			}
			UnitDimension(int column,int row){
				intColumn=column;
				intRow=row;
			}
			public int GetUnitCount(){
				return intColumn*intRow;
			}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Reloads the review limit when returning from the settings screen.
		if(requestCode==REQ_SYSTEM_SETTINGS){
			MAXREVIEWUNIT=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).
					getString("pref_max_review_unit", "4"));
		}
	}	
		
	/**
	 * Asks at most once per process, since isReadyAskResume is set as soon as the dialog is shown.
	 * "Yes" resumes the study activity with "resume" set, and "no" drops the unfinished log and
	 * queues the review prompt. It returns whether an unfinished log existed, whether or not it
	 * asked.
	 */
	protected boolean CheckTmpResume(){
		boolean unfinishExisted=MainApp.CheckUnfinishLog();
		if(unfinishExisted&&!((MainApp)getApplicationContext()).isReadyAskResume) {
		    new AlertDialog.Builder(this)
		    .setTitle("有没保存的记录")
            .setMessage("恢复上次未完成的学习么？")
            .setPositiveButton("好啊", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Bundle b=new Bundle();
			     	b.putBoolean("resume", true);
			     	startActivity(new Intent(SelectUnit.this,EnglishNMActivity.class).putExtras(b));
			     	finish();
			     	overridePendingTransition(R.anim.flipin, R.anim.flipout);
                }
            })
            .setNegativeButton("算啦", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	MainApp.DropUnfinishLog();
                	handler.sendEmptyMessageDelayed(1, 1000);
                }
            })
            .show();
		    ((MainApp)getApplicationContext()).isReadyAskResume=true;
		}
		return unfinishExisted;
	}
	
	
	/**
	 * A fling counts when it moves more than 20 px horizontally at over 200 px/s; left goes to the
	 * next page and right to the previous one, with no wrap at either end.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		  private static final int SWIPE_MIN_DISTANCE = 20;
		  private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		  private static final int SWIPE_MAX_OFF_PATH = 250;		  
		  
		  // Taking the down event lets the bare layout receive the rest of a swipe.
		  public boolean onDown(MotionEvent e) {
			return true;
		  }
		  
		  public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		  }
		  
		  public boolean onFling(MotionEvent e1, MotionEvent e2,
				 float velocityX, float velocityY) {
			  if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
					  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {				  
					if(viewFlipper.intCurrentPage==pageCount-1)
					return true;
					else{			
						viewFlipper.showNext();
					}
			  } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE 
					  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {			    
				   if(viewFlipper.intCurrentPage==0)
				    return true;				   
				   else {					    
					    viewFlipper.showPrevious();
				   }		
			  }
			  // Runs after any other fling too, keeping the page strip and intPageNum equal to the
			  // flipper's page.
			  page.setCheckPage(viewFlipper.intCurrentPage);
			  MainApp.intPageNum=viewFlipper.intCurrentPage;
			  return true;
	  }
	}

	/**
	 * Steps one page at a time until the flipper reaches switchTo, which must be an existing page;
	 * e.g. restoring page 2 from page 0 calls showNext twice.
	 */
	public void switchLayoutStateTo(int switchTo) {
		while (viewFlipper.intCurrentPage!=switchTo){
			if(viewFlipper.intCurrentPage>switchTo) {
				viewFlipper.showPrevious();
			}
			else {
				viewFlipper.showNext();
			}
		}
		page.setCheckPage(viewFlipper.intCurrentPage);
		MainApp.intPageNum=viewFlipper.intCurrentPage;
	}	
	
    private void showSearchingActivity(){
    	Intent intent = new Intent();
        // CLEAR_TOP removes activities above an existing search screen instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        intent.setClass(SelectUnit.this, SearchingActivity.class);
        startActivity(intent);
    }
	
	/**
	 * Bound in findView from the layout; used by init, gestures and switchLayoutStateTo.
	 */
	pageList page;
	MyViewFlipper viewFlipper;
	/**
	 * Holds only the most recently built page grid; all pages live in viewFlipper.
	 */
	private gridViewExt gridview;
	private GestureDetector mGestureDetector;
	/**
	 * Created by the field initializer, so it already exists when onCreate builds the gesture
	 * detector.
	 */
	GestureListener gesture = new GestureListener();
}
