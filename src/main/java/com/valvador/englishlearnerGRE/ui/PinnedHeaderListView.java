package com.valvador.englishlearnerGRE.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List that draws a pinned header view over its top. The header is shown once its scroll listener
 * has set it for the first visible row, moved up by the offset it gives.
 */
public class PinnedHeaderListView extends ListView {
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public View getPinnedHeaderView() {
		return mHeaderView;
	}

	/**
	 * Shows the pinned header with its top at offset (0 or less) from the top of the list.
	 */
	public void setPinnedHeaderOffset(int offset) {
		mHeaderVisible = true;
		mHeaderOffset = offset;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header is laid out first, since laying out the rows calls the scroll listener,
		// which reads the header's height.
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderOffset);
			drawChild(canvas, mHeaderView, getDrawingTime());
			canvas.restore();
		}
	}
}
