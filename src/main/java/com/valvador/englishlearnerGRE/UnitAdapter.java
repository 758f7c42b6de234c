/*
 * Binds a list of Unit records to list rows built from the unititem layout. Each row shows the
 * unit's id, a rating bar filled from its star value, and a marker when review is needed. getView
 * inflates a row only when the list offers no view to recycle. It caches the row's child views in
 * a viewHolder kept as the row's tag and rebinds those views on every call. Subclasses reuse the
 * list, the context and the click listener.
 */
package com.valvador.englishlearnerGRE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class UnitAdapter extends BaseAdapter
{	
	//List used to save information for unit items  
	protected List<Unit> mUnitList;
	
	//current context
	protected Context context;
		
	public UnitAdapter(Context context, List<Unit> info)
	{
		this.context = context;
		mUnitList = info;
	}
	
	@Override
	public int getCount() {
		return mUnitList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUnitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the unit.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		viewHolder holder = null;
		if(convertView == null)
		{
			holder = new viewHolder();
			convertView = inflater.inflate(R.layout.unititem, null);
			holder.unit_id = (TextView)convertView.findViewById(R.id.unitId);
			holder.unitRating = (RatingBar)convertView.findViewById(R.id.ratingBar1);
			holder.unit_need_review = (ImageView)convertView.findViewById(R.id.unitNeedReview);				
            convertView.setTag(holder);
		}
		else
		{
			holder = (viewHolder)convertView.getTag();
		}

		Unit node = mUnitList.get(position);
		holder.unit_id.setText(String.valueOf(node.id));
		// Progress is twice the star value, truncated by the cast: a star of 2.5 gives 5, and 1.75
		// gives 3.
		holder.unitRating.setProgress((int)(node.star*2));
		holder.unitRating.setSecondaryProgress(node.maxProgress);
		if(node.isReviewNeeded)
		{
			holder.unit_need_review.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			// The marker is hidden explicitly because a recycled row may still show it from an
			// earlier unit.
			holder.unit_need_review.setVisibility(ImageView.INVISIBLE);
		}
		
		convertView.setOnClickListener(new btnClickEvent(node));
		return convertView;
	}
	
	public class viewHolder
	{
		private TextView unit_id;
		private ImageView unit_need_review;
		private TextView unit_top_grade;
		private TextView unit_statues;
		private RatingBar unitRating;
		private AbsoluteLayout unitItemLayout;
	}
	
	public class btnClickEvent implements View.OnClickListener 
	{
		Unit mUnit;
		public btnClickEvent(Unit unit)
		{
			mUnit = unit;
		}
		@Override
		public void onClick(View v) {
		}
	}
}
