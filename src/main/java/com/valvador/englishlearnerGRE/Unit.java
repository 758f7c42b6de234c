/*
 * Per-unit state for display and unlocking. The id is one-based, since loading a unit's words
 * reads the unit list at id minus one. path names the XML asset that is read.
 */
package com.valvador.englishlearnerGRE;

import java.util.List;

public class Unit {
	public List<LearnLog> learnLogs;
	public int maxProgress;
	public double star;
	public int id;
	public String path;
	public boolean isReviewNeeded;
	public ScoreGrade topGrade = ScoreGrade.F;
	public int maxGoal, count, goal;
	UnitStatues statues = UnitStatues.NotLearn;
	public boolean isLearned = false;
	public boolean isLocked = true;
	
}
