package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valvador.englishlearnerGRE.adapter.SimpleAdapterForPageList;

// SHELL: to be written under issue 3.
public class pageList extends LinearLayout {
	public interface onItemClickListener { void onItemClick(int position, View fristView); }

	public pageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSimpleAdapter(SimpleAdapterForPageList adapter) {}
	public void setCheckPage(int page) {}
	public void setOnItemClick(onItemClickListener listener) {}
}
