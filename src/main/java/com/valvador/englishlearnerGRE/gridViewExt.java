package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

// SHELL: to be written under issue 3.
public class gridViewExt extends LinearLayout {
	public interface onItemClickListener { boolean onItemClick(int position, View fristView); }
	public interface onLongPressExt { boolean onLongPress(int position, View fristView); }
	public interface onTouchListener { boolean onTouch(int position, MotionEvent e, View view); }

	public gridViewExt(Context context) {
		super(context);
	}

	public void setColumnCount(int count) {}
	public void setAdapter(BaseAdapter adapter) {}
	public void setOnItemClickListener(onItemClickListener listener) {}
	public void setOnLongPressListener(onLongPressExt listener) {}
	public void setOnTouchListener(onTouchListener listener) {}
}
