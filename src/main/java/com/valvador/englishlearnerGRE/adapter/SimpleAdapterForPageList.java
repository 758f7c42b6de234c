package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds the page numbers of the page strip (pageList), one view per page.
 */
public class SimpleAdapterForPageList extends SimpleAdapter {
	public SimpleAdapterForPageList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
