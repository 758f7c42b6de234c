/*
 * Ordered learning levels for a unit, from NotLearn up to Expert.
 */
package com.valvador.englishlearnerGRE;

public enum UnitStatues {
	NotLearn,ABit,NotBad,PrettyGood,Nice,Great,Expert
}
