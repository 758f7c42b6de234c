package com.valvador.englishlearnerGRE.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

// SHELL: to be written under issue 6.
public class PinnedHeaderListView extends ListView {
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {}
}
