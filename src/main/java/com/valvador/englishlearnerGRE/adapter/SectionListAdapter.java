package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.ui.PinnedHeaderListView;

/**
 * Wraps the linked adapter row for row. A row shows its section in its header when the section
 * differs from the row above; as the list's scroll listener it keeps the pinned header of a
 * PinnedHeaderListView on the section of the first visible row.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	protected final BaseAdapter linkedAdapter;
	protected final Context mContext;
	protected final int mItemText;
	private final int mHeaderId;
	private final int mHeaderParent;

	/**
	 * The linked adapter must implement ISectionAdapterInterface and make rows that hold the
	 * headerParent and headerId views.
	 */
	public SectionListAdapter(Context context, LayoutInflater inflater, BaseAdapter linkedAdapter, int layoutRes, int headerId, int headerParent, int itemTextId) {
		this.mContext = context;
		this.linkedAdapter = linkedAdapter;
		this.mHeaderId = headerId;
		this.mHeaderParent = headerParent;
		this.mItemText = itemTextId;
	}

	private String getSection(int position) {
		return ((ISectionAdapterInterface) linkedAdapter).getSectionItem(position).section;
	}

	public int getCount() {
		return linkedAdapter.getCount();
	}

	public Object getItem(int position) {
		return linkedAdapter.getItem(position);
	}

	public long getItemId(int position) {
		return linkedAdapter.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = linkedAdapter.getView(position, convertView, parent);
		String section = getSection(position);
		boolean isFirst = position == 0 || !section.equals(getSection(position - 1));
		view.findViewById(mHeaderParent).setVisibility(isFirst ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(mHeaderId)).setText(section);
		return view;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		PinnedHeaderListView listView = (PinnedHeaderListView) view;
		View header = listView.getPinnedHeaderView();
		if (header == null || view.getChildCount() == 0) {
			return;
		}
		String section = getSection(firstVisibleItem);
		((TextView) header.findViewById(mHeaderId)).setText(section);
		// The first row of the next section pushes the pinned header up out of its way.
		int offset = 0;
		if (firstVisibleItem + 1 < getCount() && !section.equals(getSection(firstVisibleItem + 1))) {
			offset = Math.min(0, view.getChildAt(0).getBottom() - header.getHeight());
		}
		listView.setPinnedHeaderOffset(offset);
	}
}
