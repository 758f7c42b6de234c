/*
 * Forced study mode built on EnglishNMActivity: the constructor turns on forced review, turns off
 * the unfinished-log check and sets MainMenuActivity as the source class, and saving an unfinished
 * log does nothing. Each round orders words by their correct rate, optionally shuffled first. Word
 * loading adds the words of three other random units as distractors. The round intro shows a
 * zoomed "START" label and posts handler message 0 three seconds later.
 */
package com.valvador.englishlearnerGRE.ui;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.util.RoundItem;
import com.valvador.englishlearnerGRE.util.WordItem;

/**
 * EnglishCMActivity 继承自{@link EnglishNMActivity}
 * <li>功能：进行强迫模式学习</li>
 * 
 */
public class EnglishCMActivity extends EnglishNMActivity {

	public EnglishCMActivity() {
		forceReview = true;							///**强制进行轮回复习*/
		checkUnfinishLog = false;					///**是否检查未完成Log*/
		sourceClass = MainMenuActivity.class;
	}
	@Override
	protected void SaveUnfinishLog() {}
	
	
	/** {@inheritDoc} */
	@Override
	protected void showRoundAnimation() {
		//显示Round缩放动画
		findViewById(R.id.round_interval_layout).setVisibility(View.VISIBLE);
		final Animation animation = AnimationUtils.loadAnimation(
				this, R.anim.zoomin);
		final View round_interval_round = 
				findViewById(R.id.round_interval_round);
		round_interval_round.startAnimation(animation);
		((TextView)round_interval_round).setText("START");
		handler.sendEmptyMessageDelayed(0, 3000);

		//激活StaticsLayout
		findViewById(R.id.StaticsLayout).setVisibility(View.VISIBLE);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void initWordsRoundList() {
		RoundItem[] sort = new RoundItem[l.int_AllWordCount]; 
		for(int i=0;i<sort.length;i++){
			WordItem w = l.loadWordList.get(i);
			// The score is correct answers over all answers, e.g. 3 correct and 1 wrong give 0.75;
			// index i keeps the word's place in loadWordList.
			sort[i] = new RoundItem(i, (float)w.correct/(w.correct + w.wrong));
		}
		l.round++;
		l.wordRound.clear();
		
		boolean isDissortNeed = PreferenceManager.getDefaultSharedPreferences(this)    
				.getBoolean("pref_disorted_order", true);
		if(isDissortNeed) {
			sort = getDisSequence(sort);
		}

		quickSort2(sort, 0, sort.length - 1);
		for(int i=0;i<sort.length;i++){
			// wordRound holds indexes into loadWordList in the sorted order.
			l.wordRound.add(sort[i].index);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void ReadWords(int[] unitIds) {
		super.ReadWords(unitIds);
		// 插入三个非当前单元的干扰项
		int[] otherIds = new int[3];
		for(int i = 0; i < 3; ++i) {
			// 找非本单元的新ID
			int newId;
			do {
				// It picks an index in [0, unitData.size()). Since otherIds starts as zeros, index
				// 0 counts as taken and is never chosen, and the loop needs at least three other
				// free indexes to end.
				newId = (int) (Math.random() * unitData.size());
			} while(containMember(otherIds, newId) || containMember(unitIds, newId));
			otherIds[i] = newId;
		}
		Cursor cursor = db.queryWordByUnit(otherIds, false);
		if (cursor != null) {
			do {
				WordItem w = new WordItem(cursor);
				l.loadWordList.add(w); 
			} while (cursor.moveToNext());
		} 
		cursor.close();
	}
	
	protected boolean containMember(int[] set, int m) {
		for(int i = 0; i < set.length; ++i) {
			if(set[i] == m) {
				return true;
			}
		}
		return false;
	}
}
