/*
 * Shows study-log rows and, for a position, builds a section item from the log, a relative date
 * for its start time and its row id. mCursor mirrors the adapter's cursor through changeCursor so
 * the lookup always reads the current data.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.ui.SectionListItem;
import com.valvador.englishlearnerGRE.util.MyDateUtils;

public class LogSessionCursorAdapter extends SimpleCursorAdapter implements ISectionAdapterInterface {
	Cursor mCursor = null;
	Context mContext;
	
	public LogSessionCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mCursor = c;
		mContext = context;
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		// Kept before the super call so getSectionItem never reads a replaced cursor.
		mCursor = cursor;
		super.changeCursor(cursor);
	}

	@Override
	public SectionListItem getSectionItem(int position) {
		// Moves the shared cursor, which stays at this position afterwards.
		if (mCursor.getPosition() != position) {
			mCursor.moveToPosition(position);
		}
		SectionListItem item = new SectionListItem(
				LearnLog.fromCursor(mCursor),
				MyDateUtils.getSimpleRalativeString(mContext, mCursor
						.getLong(mCursor
								.getColumnIndex(DBAdapter.KEY_LOG_START_DATE))),
								mCursor.getString(mCursor.getColumnIndex(DBAdapter.KEY_ROWID)));

		return item;
	}
}
