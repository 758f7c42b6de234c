/*
 * Shows a list of WordItem rows with one invisible spacer row before the words and, when there are
 * two or more words, one after them, so row position p shows word p-1. getView fills each word row
 * with its image, two texts, text colour, a background chosen by the background mode and a
 * highlight taken from marked. Spacer rows are given only a minimum height at the top or padding
 * at the bottom. The settings are held in fields and are read only by later getView calls, so
 * setting them does not redraw rows that are already on screen.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.util.WordItem;

import java.util.List;

public class MySimpleAdapter extends ArrayAdapter<WordItem> {

	Context mContext;
	LayoutInflater mInflater;
	int mResource;
	int mPaddingBottom = 0;
	/**
	 * Static, so a value set through any instance applies to the top spacer of every
	 * MySimpleAdapter.
	 */
	static int mPaddingTop = 0;
	int constHeight = -1;
	int posx = 0;
	int mDefaultTextColor = Color.BLACK;
	int mBgMode;

	// one extra invisible row above and below the words
	@Override
	public int getCount() {
		// For example, 3 words give 5 rows (spacers at 0 and 4), but a single word gives 2 rows
		// (spacer at 0, word at 1) and no bottom spacer.
		int base = super.getCount();
		if (base == 1) {
			return 2;
		}
		return super.getCount() + 2;
	}

	public MySimpleAdapter(Context context, int resource, List<WordItem> objects) {
		super(context, resource, objects);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mResource = resource;
		// Sized once from the list's length at construction; nothing in this class resizes it
		// later.
		marked = new boolean[objects.size()];
	}

	/**
	 * Indexed by word position (row position minus 1), one entry per word of the list given.
	 */
	public boolean marked[];

	/**
	 * Mode 5 also switches the text colour to white; getView then gives mode 5 a drawable
	 * background and mode 6 a transparent one, while other values leave the inner layout's
	 * background as it is.
	 */
	public void setBgMode(int fixBgMode) {
		switch (fixBgMode) {
			case 5:
				SetDefaultColor(Color.WHITE);
				break;
		}
		mBgMode = fixBgMode;
	}

	public void SetDefaultColor(int color) {
		this.mDefaultTextColor = color;
	}

	public void setPaddingBottom(int pt) {
		this.mPaddingBottom = pt;
	}

	public void setPaddingTop(int pt) {
		mPaddingTop = pt;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
		}

		// A recycled row may still carry padding from a spacer or from an earlier word row, so
		// both levels are reset before anything else is applied.
		convertView.setPadding(0, 0, 0, 0);
		convertView.findViewById(R.id.RelativeLayout01).setPadding(0, 0, 0, 0);

		// Word rows are positions 1 through the word count; every other position is a spacer.
		if (position > 0 && position < super.getCount() + 1) {
			if (mPaddingTop > 0) {
				// Clears a minimum height that this view may have received as the top spacer
				// before it was recycled.
				convertView.setMinimumHeight(0);
			}
			WordItem item = getItem(position - 1);
			((ImageView) convertView.findViewById(R.id.ItemImage)).setImageResource(item.typeRes);
			((TextView) convertView.findViewById(R.id.ItemTitle)).setText(item.chinese);
			((TextView) convertView.findViewById(R.id.ItemCorrect)).setText(item.english);

			((TextView) convertView.findViewById(R.id.ItemTitle)).setTextColor(mDefaultTextColor);
			((TextView) convertView.findViewById(R.id.ItemCorrect)).setTextColor(mDefaultTextColor);
			((TextView) convertView.findViewById(R.id.ItemCorrect)).setVisibility(item.showWord);

			if (mBgMode == 5) {
				convertView.findViewById(R.id.RelativeLayout01).setBackgroundResource(R.drawable.singleword);
				// Ten density-scaled pixels on every side, for example 20 px at a scale of 2.0.
				convertView.findViewById(R.id.RelativeLayout01).setPadding((int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity));
			} else if (mBgMode == 6) {
				convertView.findViewById(R.id.RelativeLayout01).setBackgroundColor(Color.TRANSPARENT);
				convertView.findViewById(R.id.RelativeLayout01).setPadding((int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity));
			} else {

				convertView.findViewById(R.id.RelativeLayout01).setPadding((int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity), (int) (10 * MainApp.fltScaleDensity));
			}

			convertView.setVisibility(View.VISIBLE);
			// Row positions are shifted by one, so position 1 reads marked[0].
			if (marked[position - 1]) {
				convertView.setBackgroundResource(R.drawable.slash_mark_repeat);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			// first or last one.
			if (position == 0) {
				if (mPaddingTop > 0) {
					convertView.setMinimumHeight(mPaddingTop);
				}
			} else {
				// The bottom spacer gets half of mPaddingBottom as top padding, for example 40
				// becomes 20.
				convertView.findViewById(R.id.RelativeLayout01).setPadding(0, mPaddingBottom / 2, 0, 0);
			}
			// Spacers stay invisible but still take up their height in the list.
			convertView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
