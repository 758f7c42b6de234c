package com.valvador.englishlearnerGRE;

/**
 * The six ratings an answer can get, from best to worst. When logs are regraded, Boo counts
 * against the word total.
 */
public enum Performance {
	Marvelous, Perfect, Great, Good, OK, Boo
	//魔法级、神级、厉害、不错、一般、一塌糊涂
}
