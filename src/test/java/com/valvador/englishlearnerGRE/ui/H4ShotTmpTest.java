package com.valvador.englishlearnerGRE.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.valvador.englishlearnerGRE.AppStart;
import com.valvador.englishlearnerGRE.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class H4ShotTmpTest {
	static void shot(View v, String f) throws Exception {
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
	}
	@Test
	public void shots() throws Exception {
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://com.valvador.englishlearnerGRE/" + R.raw.get_medal), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
		EnglishNMActivity a = EnglishNMActivityTest.session(AppStart.firstStart(), 4);
		EnglishNMActivityTest.tap(a, true);
		EnglishNMActivityTest.tap(a, false);
		SelectUnitTest.idle(1000);
		shot(a.getWindow().getDecorView(), "/tmp/h4-main.png");
		for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) EnglishNMActivityTest.tap(a, true);
		SelectUnitTest.idle(1000);
		shot(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), "/tmp/h4-score.png");
	}
}
