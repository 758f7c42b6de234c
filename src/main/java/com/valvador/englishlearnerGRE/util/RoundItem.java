/*
 * Pairs an integer index with a float rate in public fields.
 */
package com.valvador.englishlearnerGRE.util;

public class RoundItem {

	public int index;
	public float rate;
	
	public RoundItem(int i, float r) {
		index = i;
		rate = r;
	}

}
