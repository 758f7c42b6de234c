package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valvador.englishlearnerGRE.adapter.SimpleAdapterForPageList;

/**
 * Page strip: one view per page from the adapter, in a row; the current page is marked and a tap
 * on a page is passed on with its position.
 */
public class pageList extends LinearLayout {
	public interface onItemClickListener { void onItemClick(int position, View fristView); }

	private onItemClickListener mItemClickListener;

	public pageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSimpleAdapter(SimpleAdapterForPageList adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View view = adapter.getView(i, null, this);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(position, v);
					}
				}
			});
			addView(view);
		}
	}

	public void setCheckPage(int page) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.setSelected(i == page);
			view.setBackgroundColor(i == page ? 0x80FFFFFF : Color.TRANSPARENT);
		}
	}

	public void setOnItemClick(onItemClickListener listener) {
		mItemClickListener = listener;
	}
}
