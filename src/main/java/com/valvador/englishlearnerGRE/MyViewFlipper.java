package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.util.AttributeSet;

// SHELL: to be written under issue 3.
public class MyViewFlipper extends android.widget.ViewFlipper {
	public int intCurrentPage = 0;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
