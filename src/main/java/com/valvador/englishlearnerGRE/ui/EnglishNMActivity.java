package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.os.Handler;

import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.UnfinishLearnLog;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.RoundItem;

import java.util.ArrayList;
import java.util.Date;

// SHELL: to be written under issue 4.
public class EnglishNMActivity extends Activity {
	protected boolean forceReview = false;
	protected boolean checkUnfinishLog = true;
	protected Class<?> sourceClass = SelectUnit.class;
	protected UnfinishLearnLog l = new UnfinishLearnLog();
	protected ArrayList<Unit> unitData;
	protected DBAdapter db;
	protected Handler handler = new Handler();
	protected boolean bSaveLog = false;
	protected MedalManager mMedalManager;
	protected int TIMEOFSTUDY = 0;

	protected void ReadWords(int[] unitIds) {}
	protected void ReadWords(int modeTag) {}
	protected void initWordsRoundList() {}
	protected void showRoundAnimation() {}
	protected RoundItem[] getDisSequence(RoundItem[] items) { return items; }
	protected void quickSort2(RoundItem[] items, int low, int high) {}
	protected void initRateStatic() {}
	protected String StringArrayToString(String[] input) { return ""; }
	protected void SaveLog(Date endTime) {}
	protected void saveProgress() {}
	protected void SaveUnfinishLog() {}
}
