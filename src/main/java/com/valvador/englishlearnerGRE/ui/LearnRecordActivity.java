/*
 * Shows past learning sessions in a sectioned list with a pinned header, and opens a score dialog
 * for a tapped session. A cursor over the log feeds a cursor adapter, which a section adapter
 * wraps. The section adapter also gets the list's scroll events. Tapping a row builds the score
 * view from that session's LearnLog, and the dialog's share button saves that same view as a JPEG
 * and offers it through a send chooser. The database stays open until onDestroy.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.adapter.LogSessionCursorAdapter;
import com.valvador.englishlearnerGRE.adapter.SectionListAdapter;
import com.valvador.englishlearnerGRE.adapter.SectionListLearnLogAdapter;
import com.valvador.englishlearnerGRE.ui.actionbar.ActionBarActivity;
import com.valvador.englishlearnerGRE.util.MyDateUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class LearnRecordActivity extends ActionBarActivity{
	/**
	 * Kept as a field so taps can map a list position to its LearnLog and so onDestroy can detach
	 * its cursor.
	 */
	private LogSessionCursorAdapter cursorAdapter;
	private SectionListAdapter sectionAdapter;
	private DBAdapter db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_record_activity);
		db = new DBAdapter(this);
        db.open();
		// A null selection returns every log row, and descending start_date puts the newest
		// session first.
		Cursor logCursor = db.queryLog(null, "start_date DESC");
		
		PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_activity_list);

		cursorAdapter = new LogSessionCursorAdapter(this, R.layout.section_list_item, logCursor ,new String[]{"unit"},
	                new int[] { R.id.example_text_view });
		sectionAdapter = new SectionListLearnLogAdapter(this, getLayoutInflater(), cursorAdapter, R.layout.section_list_item,      
                R.id.header, R.id.header_parent, R.id.example_text_view);
		
		listView.setAdapter(sectionAdapter);
		// The section adapter is both the data source and the scroll listener, so it sees the
		// scroll position along with the rows.
		listView.setOnScrollListener(sectionAdapter);

		// Inflated with the list as layout parent but not attached, so it gets the list's layout
		// params and reaches the list only through setPinnedHeaderView.
		View pinnedHeader = getLayoutInflater().inflate(R.layout.list_section, listView, false);
        listView.setPinnedHeaderView(pinnedHeader);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showLogDetail(position);
			}
			
		});
        
		setTitle("学习记录");
	}

	@Override
	protected void onDestroy() {
		// The cursor is detached from the adapter before the database it came from is closed.
		cursorAdapter.changeCursor(null);
		db.close();
		super.onDestroy();
	}
	
	public void showLogDetail(int index){
		// The position is resolved through the cursor adapter's section items, and a position
		// whose item is null opens nothing.
		LearnLog l = (LearnLog)cursorAdapter.getSectionItem(index).item;
		if (l != null){
			showLogDetal(l);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main menu instance in the task to the front
		// and finishes the activities above it, this one included.
		case android.R.id.home:
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void showLogDetal(final LearnLog l){

		// The same view is later captured as the share image.
		final View layout = scoreView(this, l);

		new AlertDialog.Builder(this)
			.setView(layout)
			.setCancelable(true)
			.setPositiveButton("确定", null)
			.setNeutralButton("分享", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					shareGoal(layout, l);
				}
				
			})
			.show();
	}

	/** The score view of a session, shown here and at the end of a session. */
	static View scoreView(Activity activity, LearnLog l){
		// If the activity has no view with id dialog, the parent below is null and inflate returns
		// the score layout itself. Otherwise the layout is attached to that parent and the parent
		// is returned, and the findViewById lookups still reach the score fields through it.
		LayoutInflater mInflater = activity.getLayoutInflater();
		// The score layout is inflated with the dialog view as parent.
		View layout = mInflater.inflate(R.layout.score, (ViewGroup)activity.findViewById(R.id.dialog));
		((TextView)layout.findViewById(R.id.sMar)).setText(""+ l.marvelous);
		((TextView)layout.findViewById(R.id.sPer)).setText(""+ l.perfect);
		((TextView)layout.findViewById(R.id.sGreat)).setText(""+ l.great);
		((TextView)layout.findViewById(R.id.sGood)).setText(""+ l.good);
		((TextView)layout.findViewById(R.id.sOK)).setText(""+ l.ok);
		((TextView)layout.findViewById(R.id.sBoo)).setText(""+ l.boo);
		((TextView)layout.findViewById(R.id.sMaxCombo)).setText(""+ l.max_combo);
		
		// The grade picks both the symbol image, through gradeToSymble, and the grade text shown
		// after the total score.
		ScoreGrade myGrade = l.grade;
		String tmp = MainApp.GradeToString(myGrade);

		((ImageView)layout.findViewById(R.id.Symble)).setImageResource(gradeToSymble(myGrade));
		((TextView)layout.findViewById(R.id.ScoreString)).setText("总分：" + l.score + "\n级别：" + tmp);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		((TextView)layout.findViewById(R.id.pageEnd)).setText(dateFormat.format(l.date));
		return layout;
	}
	
	/**
	 * Saves a snapshot of the given view as a JPEG at quality 80 to englishlearnerGRE/tmpcap.jpg
	 * on external storage. It then opens a send chooser with that file as the stream and a text
	 * built from the session's relative date, score and grade. If the file can't be opened or
	 * written, the exception is printed and no chooser is shown.
	 */
	protected void shareGoal(View layout, LearnLog l) {
		try {
			MobclickAgent.onEvent(getApplicationContext(), "分享成绩");     	
			layout.buildDrawingCache();/* 创建快照 */
			Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());/* 保存快照 */
			String tempFile = Environment.getExternalStorageDirectory() + "/englishlearnerGRE/tmpcap.jpg";
			File myCaptureFile =new File(tempFile);          
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// The inner finally closes the stream even when compressing or flushing throws, and
			// the exception still reaches the outer catch.
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			layout.destroyDrawingCache();/* 销毁快照 */
			/* 分享 */
			Intent intent = new Intent(Intent.ACTION_SEND);        	
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");    	
			intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name) + " 中的好成绩");
			intent.putExtra(Intent.EXTRA_TEXT, MyDateUtils.getSimpleRalativeString(this, l.date.getTime()) + ", 我在《" + getResources().getString(R.string.app_name) + "》中，获得了" + l.score + "分的好成绩，达到了" + l.grade + "级别！");   	
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, R.drawable.icon);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/jpg"); // 不同的分享类型，需要在这里区分type
			startActivity(Intent.createChooser(intent, "Chooser"));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}        	
	}
	
	/**
	 * Maps a grade's ordinal to a drawable in steps of two. Ordinal 0 gives moyu, 1–2 duola, 3–4
	 * duolamei, and so on up to 11–12 panghu; 13 or more falls through to the default daxiong. For
	 * example, ordinal 4 fails the < 1 and < 3 tests and stops at < 5, giving duolamei.
	 */
	static int gradeToSymble(ScoreGrade grade){
		int symble = R.drawable.daxiong;

		if (grade.ordinal() < 1){
			symble = R.drawable.moyu;
		} else if (grade.ordinal() < 3){
			symble = R.drawable.duola;
		} else if (grade.ordinal() < 5){
			symble = R.drawable.duolamei;
		} else if (grade.ordinal() < 7){
			symble = R.drawable.chumushan;
		} else if (grade.ordinal() < 9){
			symble = R.drawable.xiaojing;
		} else if (grade.ordinal() < 11){
			symble = R.drawable.xiaofu;
		} else if (grade.ordinal() < 13){
			symble = R.drawable.panghu;
		}
		
		return symble;
	}
}
