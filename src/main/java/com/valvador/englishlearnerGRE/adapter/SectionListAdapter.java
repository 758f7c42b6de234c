package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

// SHELL: to be written under issue 6.
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	protected final BaseAdapter linkedAdapter;
	protected final Context mContext;
	protected final int mItemText;

	public SectionListAdapter(Context context, LayoutInflater inflater, BaseAdapter linkedAdapter, int layoutRes, int headerId, int headerParent, int itemTextId) {
		this.mContext = context;
		this.linkedAdapter = linkedAdapter;
		this.mItemText = itemTextId;
	}

	public int getCount() { return linkedAdapter.getCount(); }
	public Object getItem(int position) { return linkedAdapter.getItem(position); }
	public long getItemId(int position) { return linkedAdapter.getItemId(position); }
	public View getView(int position, View convertView, ViewGroup parent) { return linkedAdapter.getView(position, convertView, parent); }
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
