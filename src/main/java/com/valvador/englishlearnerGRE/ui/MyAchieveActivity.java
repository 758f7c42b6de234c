/*
 * Builds an achievements screen from the unit list held by MainApp. onCreate first tallies word
 * and unit counts per rounded star level. It then fills the score, unit and per-star text views,
 * sizes three progress bars from those tallies, and lists earned medals through MedalManager. The
 * tallies live in instance fields, so shareAchieve can reuse them for the share text after
 * onCreate has run. Sharing renders the main layout to a JPEG at a fixed path and hands it, with a
 * text summary, to an ACTION_SEND chooser, while resume and pause are reported to MobclickAgent.
 */
package com.valvador.englishlearnerGRE.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.Medal;
import com.valvador.englishlearnerGRE.MedalGroup;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.ui.actionbar.ActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyAchieveActivity extends ActionBarActivity {
	// 用于分享的临时图片
	private final String TMP_JPG_PATH = Environment.getExternalStorageDirectory() + "/englishlearnerGRE/tmpcap.jpg";
	// 每种星星的单词数目总计
	int[] intWordCountByStar = new int[3];
	// 每种星星的单元数目总计
	int[] intUnitCountByStar = new int[3];
	// 一共学过的单元
	int intTotalUnitCount = 0;
	// 勋章管理器
	private MedalManager mMedalManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_achieve_activity);
		setTitle("我的成就");

		// 获得单元
		final ArrayList<Unit> unitData = ((MainApp) getApplicationContext())
				.getUnitData();
		// 计算每种星的总数
		for (Unit u : unitData) {
			// Star ratings are rounded to the nearest whole level before bucketing, so 1.5 counts
			// as two stars and 2.6 as three; anything that rounds to 0 or above 3 falls into
			// default and is left out of every per-star total, though it still counts toward
			// learned units.
			switch ((int) Math.round(u.star)) {
			case 1:
				intWordCountByStar[0] += u.count;
				intUnitCountByStar[0]++;
				break;
			case 2:
				intWordCountByStar[1] += u.count;
				intUnitCountByStar[1]++;
				break;
			case 3:
				intWordCountByStar[2] += u.count;
				intUnitCountByStar[2]++;
				break;
			default:
				break;
			}

			// 统计已经学习的单元数目
			if (u.isLearned)
				intTotalUnitCount++;
		}

		// 在总计得分中加入星的图形
		Drawable myIcon = getResources().getDrawable(R.drawable.star);
		// ImageSpan sizes itself from the drawable's bounds, so they are set to the intrinsic size
		// to show the star at its natural dimensions.
		myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(),
				myIcon.getIntrinsicHeight());
		// The "[s]" marker is a placeholder later covered by the star image; the denominator
		// allows three stars per unit, so ten units give "/30".
		SpannableString text = new SpannableString("累计总计得分："
				+ MainApp.intTotalScore + "    [s]" + (int) MainApp.fltTotalStar
				+ "/" + unitData.size() * 3);
		ImageSpan span = new ImageSpan(myIcon, ImageSpan.ALIGN_BASELINE);
		// The span covers exactly the three characters of "[s]", which is always in the string, so
		// indexOf cannot return -1 here.
		int pos = text.toString().indexOf("[s]");
		text.setSpan(span, pos, pos + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.achieve_total_score)).setText(text);

		// 设定学过的单元
		((TextView) findViewById(R.id.achieve_total_unit))
				.setText("学过的单元数："
						+ intTotalUnitCount);

		// 设定各星级单词数目
		((TextView) findViewById(R.id.achieve_1star)).setText(intWordCountByStar[0]
				+ "");
		((TextView) findViewById(R.id.achieve_2star)).setText(intWordCountByStar[1]
				+ "");
		((TextView) findViewById(R.id.achieve_3star)).setText(intWordCountByStar[2]
				+ "");
		((TextView) findViewById(R.id.achieve_total_star))
				.setText(intWordCountByStar[0] + intWordCountByStar[1]
						+ intWordCountByStar[2] + "");

		// 设定黄色星的进度匡
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Each bar's weight is its own star level's word count and its margin's weight is the
		// other two counts, so the bar fills its share of all starred words: with 50 three-star
		// words and 30 + 20 others, the three-star bar takes 50 of 100 parts.
		lp1.weight = intWordCountByStar[2];
		lp2.weight = intWordCountByStar[0] + intWordCountByStar[1];
		findViewById(R.id.achieve_yellow_bar).setLayoutParams(lp1);
		// The same params object goes to the coloured bar and to the star bar so both get
		// identical weights.
		findViewById(R.id.achieve_3star_bar).setLayoutParams(lp1);
		findViewById(R.id.achieve_3star_bar_margin).setLayoutParams(lp2);

		// 设定绿色星的进度匡
		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Fresh params are created for each colour because views keep the object they are given;
		// changing lp1's weight in place would also resize the bars already set above.
		lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp1.weight = intWordCountByStar[1];
		lp2.weight = intWordCountByStar[0] + intWordCountByStar[2];
		findViewById(R.id.achieve_green_bar).setLayoutParams(lp1);
		findViewById(R.id.achieve_2star_bar).setLayoutParams(lp1);
		findViewById(R.id.achieve_2star_bar_margin).setLayoutParams(lp2);

		// 设定蓝色星的进度匡
		lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp1.weight = intWordCountByStar[0];
		lp2.weight = intWordCountByStar[1] + intWordCountByStar[2];
		findViewById(R.id.achieve_blue_bar).setLayoutParams(lp1);
		findViewById(R.id.achieve_1star_bar).setLayoutParams(lp1);
		findViewById(R.id.achieve_1star_bar_margin).setLayoutParams(lp2);

		// 展示勋章
		mMedalManager = new MedalManager(this);
		// showMedals reads mMedalManager, so the manager must be created before this call.
		showMedals();
	}

	/**
	 * 显示已经获得的勋章
	 */
	private void showMedals() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.achieve_medal_layout);

		try {
			// Medals are appended in group order, then in each group's own order; an exception
			// stops the loop and is only logged, leaving any medal views already added on screen.
			for (MedalGroup mg : mMedalManager.getExistedMedalGroups())
				for (Medal m : mg.getExistedMedal())
					layout.addView(getMedalView(m));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 友盟数据统计
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so MobclickAgent sees each visible period of this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获得单个勋章显示的view
	 */
	private View getMedalView(Medal m) {
		// Inflated without a parent for the caller to add; the description gets a count suffix
		// only when the count is above 1, e.g. count 3 appends "(3)" while count 1 appends
		// nothing.
		View view = this.getLayoutInflater().inflate(R.layout.medal_in_achieve,
				null);
		((ImageView) view.findViewById(R.id.medal_image)).setImageResource(m
				.getResId());
		((TextView) view.findViewById(R.id.medal_desc)).setText(m.getDesc()
				+ (m.getCount() > 1 ? "(" + m.getCount() + ")" : ""));
		return view;
	}

	/**
	 * 系统按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监测按下的是否是返回键，并且没有连续按返回键的现象
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// 销毁本次activity
			finish();
		}
		// A first, non-repeated back press finishes the activity, but the event is still passed to
		// the superclass either way.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定义选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the id onOptionsItemSelected matches to start sharing.
		menu.add(0, 2, 1, "分享").setIcon(android.R.drawable.ic_menu_share);
		return true;
	}

	/**
	 * 处理选项菜单按键
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// 根据按键分别处理
		switch (item.getItemId()) {
		case 2:
			shareAchieve();
			ret = true;
			break;
		// Home returns to MainMenuActivity; CLEAR_TOP removes activities above it if it is already
		// in the task.
		case android.R.id.home:
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ret = true;
			break;
		default:
			break;
		}

		// Items not handled here return false without calling the superclass.
		return ret;
	}

	/**
	 * 分享成就
	 */
	private void shareAchieve() {
		try {
			View view = findViewById(R.id.achieve_main_layout);
			// The cached bitmap is copied with createBitmap so the copy stays usable after
			// destroyDrawingCache below releases the cache.
			view.buildDrawingCache();
			Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
			File myCaptureFile = new File(TMP_JPG_PATH);

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// Every share overwrites the same temporary JPEG at quality 80; a
			// FileNotFoundException or IOException anywhere in this block is only logged and the
			// chooser is never shown.
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			view.destroyDrawingCache();

			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_SUBJECT, "分享");
			it.putExtra(Intent.EXTRA_TITLE, getResources().getString(
					R.string.app_name)
					+ " 中的成就");
			// The text repeats the totals from the fields filled in onCreate, listing three-star
			// words first.
			it.putExtra(
					Intent.EXTRA_TEXT,
					"我在《"
							+ getResources().getString(R.string.app_name)
							+ "》中，总计获得了"
							+ MainApp.intTotalScore
							+ "分，"
							+ "总计获得"
							+ (int) MainApp.fltTotalStar
							+ "颗星。"
							+ "目前共有"
							+ intWordCountByStar[2]
							+ "个单词达到三星级别，"
							+ intWordCountByStar[1]
							+ "个单词达到二星级别，"
							+ intWordCountByStar[0] + "个单词达到一星级别。");
			it.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, R.drawable.icon);
			// The attachment is the written file itself, referenced by a file URI, so the
			// receiving app reads it from TMP_JPG_PATH.
			Uri uri = Uri.fromFile(myCaptureFile);
			it.putExtra(Intent.EXTRA_STREAM, uri);
			it.setType("image/jpg");
			startActivity(Intent.createChooser(it, "Chooser"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
