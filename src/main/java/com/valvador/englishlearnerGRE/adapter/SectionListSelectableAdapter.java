/*
 * Adds check boxes to a sectioned list. After the base row is built, the row's check box and item
 * text view are both tagged with the item's string key. The box is checked when the check list
 * contains that key, and the caller's listeners are attached to it. None of this binding happens
 * until setCheckList has been called. The listeners find the row's key through the view tag, and
 * this class never edits the check list itself, so callers update it through getCheckList.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valvador.englishlearnerGRE.ui.SectionListItem;

import java.util.ArrayList;
import java.util.List;

public class SectionListSelectableAdapter extends SectionListAdapter {
	int mItemTextId;
	List<String> mCheckList;
	int mCheckBoxId;
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	View.OnClickListener mOnClickListener;

	Object mSyncLock = new Object();

	public SectionListSelectableAdapter(Context context, LayoutInflater inflater, BaseAdapter linkedAdapter, int layoutRes, int headerId, int headerParent, int itemTextId) {
		super(context, inflater, linkedAdapter, layoutRes, headerId, headerParent, itemTextId);
		mItemTextId = itemTextId;
	}

	public void setCheckList(List<String> checkList, int checkBoxId) {
		this.mCheckList = checkList;
		this.mCheckBoxId = checkBoxId;
		// A null list is replaced by an empty one, so the rows are still bound and every box
		// starts unchecked.
		if (this.mCheckList == null) {
			this.mCheckList = new ArrayList<String>();
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	public List<String> getCheckList() {
		return mCheckList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		if (mCheckList != null) {
			CheckBox checkbox = (CheckBox) view.findViewById(mCheckBoxId);

			SectionListItem item = ((ISectionAdapterInterface) linkedAdapter).getSectionItem(position);
			// The key comes from toString and contains compares with equals, so two items with the
			// same text share one checked state.
			String key = item.item.toString();
			// The tag is set before setChecked because a recycled box still has the listener
			// attached from its last binding, and setChecked can call it. The listener then sees
			// this row's key together with the state taken from the list.
			checkbox.setTag(key);

			checkbox.setChecked(mCheckList.contains(key));
			checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);

			view.findViewById(mItemTextId).setTag(key);
			// A click on the text reports the same key through the tag, separately from the check
			// box.
			view.findViewById(mItemTextId).setOnClickListener(mOnClickListener);
		}

		return view;
	}

}
