/*
 * Binds the same unit list as UnitAdapter to challenge-mode rows from the unititem_cm layout. Each
 * row shows the unit's id, a lock icon for locked units, and a rating from 0 to 3 in half steps
 * taken from its top grade, plus a badge for BeyoundGod. Its own viewHolder shares the parent's
 * name and hides it, so rows built here carry this class's holder as their tag.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ScoreGrade;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.UnitAdapter;

import java.util.List;

public class ChallengeModeUnitAdapter extends UnitAdapter
{
	public ChallengeModeUnitAdapter(Context context, List<Unit> info) {
		super(context, info);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		viewHolder holder = null;
		if(convertView == null)
		{
			holder = new viewHolder();
			convertView = inflater.inflate(R.layout.unititem_cm, null);
			holder.unit_id = (TextView)convertView.findViewById(R.id.unitId);
			holder.unitRating = (RatingBar)convertView.findViewById(R.id.ratingBar1);
			holder.unit_lock = (ImageView)convertView.findViewById(R.id.unitlock);	
			holder.unit_super_god = (ImageView)convertView.findViewById(R.id.unitSuperGod);
            convertView.setTag(holder);
		}
		else
		{
			holder = (viewHolder)convertView.getTag();
		}

		Unit node = mUnitList.get(position);
		holder.unit_id.setText(String.valueOf(node.id));
		
		if(node.isLocked)
		{
			holder.unit_lock.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			holder.unit_lock.setVisibility(ImageView.INVISIBLE);
		}
		
		// Reset on every bind so a recycled row does not keep the badge from an earlier unit; only
		// BeyoundGod turns it back on.
		holder.unit_super_god.setVisibility(ImageView.INVISIBLE);
		
		// BeyoundGod shows the extra badge and then falls through to the top rating
		switch(node.topGrade)
		{
			case BeyoundGod:
			{
				holder.unit_super_god.setVisibility(ImageView.VISIBLE);
			}
			case God:
			case S_Plus:
			{
				holder.unitRating.setRating(3);
			}
			break;
			// Grades map in pairs or threes to half-star steps: S and S_Minus both give 2.5, while
			// B through C_Plus give 1.
			case S:
			case S_Minus:
			{
				holder.unitRating.setRating(2.5f);
			}
			break;
			case A_Plus:
			case A:
			{
				holder.unitRating.setRating(2);
			}
			break;
			case A_Minus:
			case B_Plus:
			{
				holder.unitRating.setRating(1.5f);
			}
			break;
			case B:
			case B_Minus:
			case C_Plus:
			{
				holder.unitRating.setRating(1);
			}
			break;
			case C_Minus:
			case C:
			{
				holder.unitRating.setRating(0.5f);
			}
			break;
			case D:
			case E:
			case F:
			{
				holder.unitRating.setRating(0);
			}
			break;
		}

		// A fresh listener per bind ties a recycled row to the unit now at this position.
		convertView.setOnClickListener(new btnClickEvent(node));
		return convertView;
	}
	
	public class viewHolder
	{
		private TextView unit_id;
		private RatingBar unitRating; 
		private ImageView unit_lock;
		private ImageView unit_super_god;
	}
}
