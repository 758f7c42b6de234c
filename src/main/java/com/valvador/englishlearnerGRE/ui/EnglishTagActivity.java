/*
 * Studies words picked by a condition instead of by unit, reusing the forced-mode flow of
 * EnglishCMActivity. Only MODE_WRONG_TOP30 is handled: it loads words from the wrong-rate query
 * with 30 and returns that list's label as the title text, while other modes load nothing. Saving
 * updates each word, records progress and may award a speed medal.
 */
package com.valvador.englishlearnerGRE.ui;

import android.database.Cursor;

import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.util.WordItem;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * EnglishTagActivity 
 * <li>功能：用于进行按条件随机选取单词学习</li>
 */
public class EnglishTagActivity extends EnglishCMActivity {
	
	public static final int MODE_WRONG_TOP30 = 1;
	public static final int MODE_INTEREST_RAND = 2;
	public static final int MODE_ALWAYS_WRONG_RAND = 3;
	public static final int MODE_NEED_REMEMBER_RAND = 4;
	int mMode = MODE_WRONG_TOP30;

	public EnglishTagActivity() {
		sourceClass = MainMenuActivity.class;
	}

	/** {@inheritDoc} */
	@Override
	protected void ReadWords(int modeTag) {
		mMode = modeTag;
		Cursor cursor = null;
		switch(mMode) {
		case MODE_WRONG_TOP30:
			cursor = db.queryWordByWrongRate(30);
			if (cursor != null) {
				do {
					WordItem w = new WordItem(cursor);
					l.loadWordList.add(w); 
				} while (cursor.moveToNext());
				// wordShow gets one slot per loaded word.
				l.wordShow = new int [l.loadWordList.size()];
				initRateStatic();
			} 
			cursor.close();
			break;
		default:
			break;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected String StringArrayToString(String[] input) {
		String backStr = "";
		switch(mMode) {
		case MODE_WRONG_TOP30 :
			backStr = "错误率Top30的单词";
			break;
		default :
			break;
		}
		return backStr;
	}
	
	/** {@inheritDoc} */
	@Override
	protected void SaveLog(Date endTime) {
		// bSaveLog makes the save run once; a second call returns at once.
		if(bSaveLog) {
			return;
		}
		MobclickAgent.onEvent(getApplicationContext(), "完成一个单元");
		db.beginTransaction();
		for(WordItem item:l.loadWordList) {
			db.UpdateWord(item);
		}
		db.endTransaction();
		saveProgress();
		
		// 奖章系统
//		1.	快速记忆：平均每个单词学习时间低于5秒
		int duration = (int)l.duration;
		// A TIMEOFSTUDY of 0 counts as 1 so it never zeroes the divisor; e.g. a duration of 120000
		// over 10 words and 2 studies gives 6000, which lies between both thresholds, so no medal
		// is given.
		int studyCount = TIMEOFSTUDY == 0 ? 1 : TIMEOFSTUDY;
		int aveDuration = duration/(l.int_AllWordCount * studyCount);
		if(aveDuration <= 5000) {
			mMedalManager.get(MedalManager.FAST_SPEED);
		} else if(aveDuration >= 30000) {
			mMedalManager.get(MedalManager.LOW_SPEED);
		}
	
		
		bSaveLog = true;
		handler.removeMessages(4);
	}
}
