/*
 * Challenge-mode variant of SelectUnit that overrides its hooks: a different background and unit
 * adapter, a title showing only the total score, no review check, and the second options menu item
 * hidden. Choosing an unlocked unit starts AdmobAdActivity with mode "CM" and that unit's id, then
 * finishes this screen.
 */
package com.valvador.englishlearnerGRE.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.UnitAdapter;
import com.valvador.englishlearnerGRE.adapter.ChallengeModeUnitAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitCMActivity extends SelectUnit {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.select_unit_bk))
				.setImageResource(R.drawable.bk3);
	}

	@Override
	protected UnitAdapter getUnitAdapter(List<Unit> info) {
		return new ChallengeModeUnitAdapter(this, info);
	}

	@Override
	protected void ShowUnit(int pos) {
		ArrayList<Unit> unitData = getUnitData();
		boolean isLoadingUnit = isLoadingUnit();
		// Taps beyond the list or while units are still loading are ignored, and locked units do
		// nothing.
		if (pos < unitData.size() && !isLoadingUnit) {
			Unit unit = unitData.get(pos);
			if (!unit.isLocked) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				// The single unit id is passed twice, as an int array under "name" and as a string
				// array under "id".
				bd.putIntArray("name", new int[] { unit.id });
				bd.putStringArray("id", new String[] { unit.id + "" });
				bd.putString("mode", "CM");
				intent.putExtras(bd);
				intent.setClass(this, AdmobAdActivity.class);
				startActivity(intent);
				// Finishing removes the selection screen from the back stack once the challenge
				// starts.
				finish();
			}
		}
	}

	@Override
	protected void CheckReview() {

	}

	@Override
	protected boolean CheckTmpResume() {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Relies on the menu built by the superclass having at least two items; returning true
		// keeps the menu shown.
		menu.getItem(1).setVisible(false);
		return true;
	}

	@Override
	protected void initTitleBar() {
		Drawable myIcon = getResources().getDrawable(R.drawable.star);
		myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(),
				myIcon.getIntrinsicHeight());
		SpannableString text = new SpannableString("累计得分:"
				+ MainApp.intTotalScore);
		// titleBar is the superclass field, assigned here and given the score text.
		titleBar = (TextView) findViewById(R.id.UnitSel_TitleBar);
		titleBar.setText(text);
	}

}
