/*
 * Holds one vocabulary word and its study record, filled from a database cursor by column
 * position, with the part-of-speech string turned into a drawable resource.
 */
package com.valvador.englishlearnerGRE.util;

import android.database.Cursor;
import android.view.View;

import com.valvador.englishlearnerGRE.R;

import java.io.Serializable;

public class WordItem implements Serializable{
	public int rowId;
	public String english;		//	当前单词的 英文
	public int unitId;			//	当前单词对应的单元编号
	public int typeRes;			//	当前单词的 类别：nva等等
	public String chinese;		//	当前单词的  中文
	public int score;			//	当前单词的 累计分数
	public int mark;			//  当前单词的难度标记：生词，难词等等
	public int correct;			//	correct 表示答对的次数
	public int wrong;			//	wrong 表示答错的次数
	public long time;		//	上次背的时间

	public int showWord;		//	显示背单词：最初设为4
	
	public WordItem(){
	}
	
	/**
	 * Reads columns 0 to 9 by index, so the query must select them in exactly this order; showWord
	 * starts as View.INVISIBLE.
	 */
	public WordItem(Cursor c){
		rowId = c.getInt(0);
		english = c.getString(1);
		unitId = c.getInt(2);
		typeRes = typeToRes(c.getString(3));
		chinese = c.getString(4);
		score = c.getInt(5);
		mark = c.getInt(6);
		correct = c.getInt(7);
		wrong = c.getInt(8);
		time = c.getLong(9);
		showWord = View.INVISIBLE;
	}
	
	/**
	 * Order within combined tags does not matter, so vn and nv give the same icon; a matches adj,
	 * and any unknown tag gets the noun icon.
	 */
	private int typeToRes(String type){
		if(type.equals("n")) return R.drawable.n;
		else if(type.equals("v")) return R.drawable.v;
		else if(type.equals("adj")) return R.drawable.adj;
		else if(type.equals("vn") || type.equals("nv")) return R.drawable.nv;
		else if(type.equals("adjn") || type.equals("nadj")) return R.drawable.an;
		else if(type.equals("adjv") || type.equals("vadj")) return R.drawable.av;
		else if(type.equals("a")) return R.drawable.adj;
		else return R.drawable.n;
	}

}
