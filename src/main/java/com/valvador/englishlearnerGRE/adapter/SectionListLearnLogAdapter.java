/*
 * Renders learn-log entries in a sectioned list. The base class first builds or recycles the row,
 * and then the section item for that position is fetched from the linked adapter and its payload
 * is read as a LearnLog. Its units are written one per line into the item text, its grade goes
 * into the goal view and its duration, in minutes, goes into the duration view. Each view is
 * filled only when the layout contains it.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ui.SectionListItem;

public class SectionListLearnLogAdapter extends SectionListAdapter {

	public SectionListLearnLogAdapter(Context context, LayoutInflater inflater, BaseAdapter linkedAdapter, int layoutRes, int headerId, int headerParent, int itemTextId) {
		super(context, inflater, linkedAdapter, layoutRes, headerId, headerParent, itemTextId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class creates or recycles the row, so this method only fills in its views.
		View view = super.getView(position, convertView, parent);
		SectionListItem currentItem = ((ISectionAdapterInterface) linkedAdapter).getSectionItem(position);
		TextView textView = (TextView) view.findViewById(mItemText);
		// The linked adapter's items must carry LearnLog payloads, or this cast throws
		// ClassCastException.
		LearnLog l = (LearnLog) currentItem.item;
		if (textView != null) {
			String unitStr = "";
			// Lines are joined with newlines and nothing comes before the first one, so an empty
			// units array gives empty text.
			for (int i = 0; i < l.units.length; i++) {
				if (!TextUtils.isEmpty(unitStr)) {
					unitStr += "\n";
				}
				unitStr += mContext.getResources().getString(R.string.unit_index_string, l.units[i]);
			}
			textView.setText(unitStr);
			textView.setTag(currentItem.tag);
		}

		TextView textViewGoal = (TextView) view.findViewById(R.id.section_list_goal);
		if (textViewGoal != null) {
			textViewGoal.setText(MainApp.GradeToString(l.grade));
		}

		// Integer division drops the remainder, for example 150000 ms shows as 2.
		TextView textViewDur = (TextView) view.findViewById(R.id.section_list_dur);
		if (textViewDur != null) {
			// The duration is in milliseconds; whole minutes are shown.
			textViewDur.setText(l.duration / 60000 + "分钟");
		}

		return view;
	}
}
