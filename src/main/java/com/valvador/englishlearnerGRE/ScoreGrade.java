package com.valvador.englishlearnerGRE;

/**
 * Seventeen grades, from best to worst, as GetScoreGrade hands them out in falling score bands.
 */
public enum ScoreGrade {
	BeyoundGod, God, S_Plus, S, S_Minus,A_Plus, A, A_Minus, B_Plus, B, B_Minus, C_Plus, C, C_Minus, D, E, F 
	//超越神、神、S+、S、S-、A+、A、A-、B+、B、B-、C+、C、C-、D、E、F
}
