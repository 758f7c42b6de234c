/*
 * Holds everything needed to resume an interrupted study session: position, score and per-rating
 * tallies, the word lists, combo and timing data, and earned achievements. Because the class is
 * Serializable, every WordItem in its lists must be serializable too, or writing the object fails.
 */
package com.valvador.englishlearnerGRE;

import com.valvador.englishlearnerGRE.util.WordItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UnfinishLearnLog implements Serializable{
	public int curProgress;
	public boolean bContinue=false;
	public boolean isReview = false;
	public int intCurrentIndex;
	public int 	intScore=0;
	/**
	 * Unit ids are kept as strings, like a LearnLog's units, which the migration parses with
	 * Integer.parseInt.
	 */
	public String[] intUnitIDArray;
	public ArrayList<WordItem> listItem = new ArrayList<WordItem>();
	public int intMarvelous,intPerfect, intGreat, intGood, intOK, intBoo;
	public int int_SelCount = 8;
 	public int 	int_AllWordCount=0;
 	public int 	intCorrectCount=0;
 	public boolean isSlientMode = false;
 	public int 	intClickCount=0;
 	public int	intComboCount=0;
 	public int  intCurrentAnswer;
	public float fltCorrectRate =0;
	public ArrayList<WordItem> loadWordList = new ArrayList<WordItem>();
	public int intMaxCombo;
	public int[] wordShow;
	public int maxProgress;

	public ArrayList<Integer> wordRound = new ArrayList<Integer>();
 	public int wrongTimeOfCurrent = 0;
	public Date startDate;
	public long duration;
 	public int round=0;
 	public Date datUpdateTime;
 	public boolean canSaveUnfinishLog = true;
 	
 	public ArrayList<String> achiveList = new ArrayList<String>();
}
