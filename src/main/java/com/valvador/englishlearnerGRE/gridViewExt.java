/*
 * Stacks horizontal rows of mColumnCount equal-width cells and rebuilds them whenever the adapter
 * or the column count changes. Because it intercepts every touch, cells never see events:
 * onTouchEvent maps the point to a row-major position (row times column count plus column), hands
 * the raw event to the touch listener and feeds the gesture detector, which turns taps and long
 * presses into position callbacks.
 */
package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Grid of the adapter's views in rows of ColumnCount cells. It takes every touch itself: each one
 * goes to the onTouchListener (SelectUnit turns pages from them), a tap on a cell to the
 * onItemClickListener and a long press to the onLongPressExt, with the cell's position.
 */
public class gridViewExt extends LinearLayout {
	public interface onItemClickListener { boolean onItemClick(int position, View fristView); }
	public interface onLongPressExt { boolean onLongPress(int position, View fristView); }
	public interface onTouchListener { boolean onTouch(int position, MotionEvent e, View view); }

	/**
	 * Stays 1 when the layout gives no ColumnCount attribute.
	 */
	private int mColumnCount = 1;
	private BaseAdapter mAdapter;
	private onItemClickListener mItemClickListener;
	private onLongPressExt mLongPressListener;
	private onTouchListener mTouchListener;
	private GestureDetector mGestureDetector;

	public gridViewExt(Context context) {
		this(context, null);
	}

	public gridViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewExt);
			mColumnCount = a.getInt(R.styleable.GridViewExt_ColumnCount, 1);
			a.recycle();
		}
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = pointToPosition(e.getX(), e.getY());
				if (position >= 0 && mItemClickListener != null) {
					mItemClickListener.onItemClick(position, getCell(position));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = pointToPosition(e.getX(), e.getY());
				if (position >= 0 && mLongPressListener != null) {
					mLongPressListener.onLongPress(position, getCell(position));
				}
			}
		});
	}

	public void setColumnCount(int count) {
		mColumnCount = count;
		fill();
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		fill();
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnLongPressListener(onLongPressExt listener) {
		mLongPressListener = listener;
	}

	public void setOnTouchListener(onTouchListener listener) {
		mTouchListener = listener;
	}

	private void fill() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		LinearLayout row = null;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A new row starts at every multiple of the column count; for example, 7 items in 3
			// columns give rows of 3, 3 and 1, and the last row keeps weightSum 3, so its one cell
			// stays a third wide.
			if (i % mColumnCount == 0) {
				row = new LinearLayout(getContext());
				row.setWeightSum(mColumnCount);
				addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Width 0 with weight 1 lets the weight sum split the row evenly; no convertView is
			// passed, so every view is made anew.
			row.addView(mAdapter.getView(i, null, row), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private View getCell(int position) {
		// Inverse of the row-major position: position 5 with 3 columns is row 1, column 2.
		return ((LinearLayout) getChildAt(position / mColumnCount)).getChildAt(position % mColumnCount);
	}

	/**
	 * The position of the cell under the point, or -1 where there is none.
	 */
	private int pointToPosition(float x, float y) {
		for (int r = 0; r < getChildCount(); r++) {
			LinearLayout row = (LinearLayout) getChildAt(r);
			if (y < row.getTop() || y >= row.getBottom()) {
				continue;
			}
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = row.getChildAt(c);
				// Cell bounds are relative to their row, so the row's left is added before
				// comparing them with the event's coordinates in this layout.
				if (x >= row.getLeft() + cell.getLeft() && x < row.getLeft() + cell.getRight()) {
					return r * mColumnCount + c;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event here keeps the cells from consuming taps, so the gesture detector
		// sees each whole sequence.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchListener != null) {
			// The position is -1 when the touch falls between or outside cells; the listener still
			// gets the event.
			mTouchListener.onTouch(pointToPosition(event.getX(), event.getY()), event, this);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
