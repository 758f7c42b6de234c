/*
 * Lists search results from DBAdapter word queries, reading columns by index in the order
 * queryWord projects them: 1 word, 4 translation, 2 unit. newView inflates a row and fills it;
 * CursorAdapter then calls bindView with the same cursor row, so both must read the same columns,
 * and bindView alone updates recycled rows.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;

public class MySearchingCursorAdapter extends CursorAdapter {

	public MySearchingCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View layout, Context context, Cursor c) {
		TextView wordItem = (TextView) layout
				.findViewById(R.id.searching_listitem_english);
		wordItem.setText(c.getString(1));
		wordItem = (TextView) layout
				.findViewById(R.id.searching_listitem_chinese);
		wordItem.setText(c.getString(4));
		wordItem = (TextView) layout.findViewById(R.id.searching_listitem_unit);
		// The unit is an int, so it is turned into text before setText.
		wordItem.setText(c.getInt(2)+"");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only delegates to CursorAdapter, which moves the cursor and calls newView or bindView.
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.searching_listitem, parent, false);

		TextView wordItem = (TextView) layout
				.findViewById(R.id.searching_listitem_english);
		// Same filling as bindView, so a fresh row shows its data even before binding.
		wordItem.setText(c.getString(1));
		wordItem = (TextView) layout
				.findViewById(R.id.searching_listitem_chinese);
		wordItem.setText(c.getString(4));
		wordItem = (TextView) layout.findViewById(R.id.searching_listitem_unit);
		wordItem.setText(c.getInt(2)+"");
		
		return layout;
	}
}
