/*
 * Shows one word's details over a transparent theme: the title, the user's note, four mark flags
 * that can be toggled, a correct-rate badge and a web translation fetched on a background thread.
 * The word comes from the "word" intent extra, or from MainApp.widgetWord if that extra is absent,
 * and its row is loaded through DBAdapter into a WordItem that the mark, note and rate code all
 * read. The fetch thread passes its text to the UI thread through a Handler message. Pronunciation
 * goes either to the platform TextToSpeech or to the speech synthesizer player, chosen by the
 * pref_tts preference, and onDestroy writes the note and mark flags back before closing the
 * database.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.speech.SynthesizerPlayer;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.ZipUtil;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.util.WordItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SingleWordShow extends Activity implements TextToSpeech.OnInitListener {
	DBAdapter db;
	/**
	 * Loaded once in onCreate and stays null if the query finds no row; the mark, note and rate
	 * methods all read it.
	 */
	WordItem mWord;
	String strTitle = null;
	private TextToSpeech mTts = null;
	private SynthesizerPlayer mSynthesizerPlayer;
	/**
	 * True selects the platform TextToSpeech, false the synthesizer player; it is set from
	 * pref_tts in onCreate.
	 */
	private boolean isUseSVOX = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set before setContentView so the theme applies to the views inflated from the layout.
		this.setTheme(R.style.Transparent);
		this.setContentView(R.layout.singlewordshow);
		((ViewStub) findViewById(R.id.single_tab_viewstub)).inflate();

		// The adapter stays open for the whole life of the activity and is closed in onDestroy,
		// after the note and marks are saved.
		db = new DBAdapter(this, true);
		db.open();

		strTitle = this.getIntent().getStringExtra("word");
		if (strTitle == null) {
			strTitle = MainApp.widgetWord;
		}
		((TextView) findViewById(R.id.single_Title)).setText(strTitle);

		Cursor c = db.queryWord(strTitle);
		// A null or empty cursor leaves mWord null.
		if (c != null && c.getCount() > 0) {
			mWord = new WordItem(c);
		}
		if (c != null)
			c.close();

		findViewById(R.id.single_bk).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SingleWordShow.this.finish();
			}

		});

		findViewById(R.id.single_front).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}

		});

		// The fetch may go to the network, so it runs off the UI thread and reports back only
		// through handler.
		Thread initThread = new Thread() {
			@Override
			public void run() {
				super.run();
				FetchYoudaoInformation(getWord());
			}
		};
		initThread.start();

		// The default "1" selects the platform TTS; any other number in the preference selects the
		// synthesizer player.
		isUseSVOX = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_tts", "1")) == 1;
		// Passing this as listener means onInit is called later with the engine status, and the
		// language is set there.
		mTts = new TextToSpeech(this, this);

		mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(this,
				"appid=" + getString(R.string.msc_app_id));

		// Voice, speed and volume are fixed once here and apply to every later playText call.
		mSynthesizerPlayer.setVoiceName("xiaoyu");
		mSynthesizerPlayer.setSpeed(30);
		mSynthesizerPlayer.setVolume(150);

		findViewById(R.id.single_voice).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Say();
			}

		});

		findViewById(R.id.single_word_note_button).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showNote();
			}

		});

		initMarkControl();
		updateMarkControl();

		// An existing note is shown at once, and isInitContent is set so that saveNote updates
		// that row instead of inserting a second one.
		String note = db.queryNote(mWord.rowId);
		if (note != null) {
			((EditText) findViewById(R.id.single_word_note_text)).setText(note);
			((EditText) findViewById(R.id.single_word_note_text)).setVisibility(View.VISIBLE);
			isInitContent = true;
		}

	}

	@Override
	protected void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if (mSynthesizerPlayer != null) {
			mSynthesizerPlayer.cancel();
		}

		// Both saves write through db, so they must run before db.close below.
		saveNote();
		saveMark();

		db.close();
		db = null;
		super.onDestroy();
	}

	/**
	 * True when a note row existed at load time; saveNote uses it to choose update over insert.
	 */
	boolean isInitContent = false;

	/**
	 * A hidden field means the note was neither loaded nor opened, so nothing is written; an empty
	 * field deletes the stored note row.
	 */
	private void saveNote() {
		EditText txt = (EditText) findViewById(R.id.single_word_note_text);
		if (txt.getVisibility() != View.VISIBLE)
			return;
		String note = txt.getText().toString();
		if (note == null || note.length() == 0) {
			db.deleteNote(mWord.rowId);
			return;
		}
		if (isInitContent) {
			db.updateNote(mWord.rowId, note);
		} else {
			db.insertNote(mWord.rowId, note);
		}
	}

	/**
	 * Only the first call animates and shows the field; once it is visible, later calls do
	 * nothing.
	 */
	private void showNote() {
		EditText txt = (EditText) findViewById(R.id.single_word_note_text);
		if (txt.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(txt.getContext(), R.anim.leftflipin);
			txt.startAnimation(animation);
			txt.setVisibility(View.VISIBLE);
		}
	}

	private static final int HANDLE_FETCH_DONE = 1;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. It hides the progress view, shows the powerTrans text, and reveals the
	 * voice button unless the bundle carries failed=true.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_FETCH_DONE: {
				SingleWordShow.this.findViewById(R.id.single_progress).setVisibility(View.GONE);
				((TextView) SingleWordShow.this.findViewById(R.id.single_powerTrans)).setText(msg.getData().getString(
						"powerTrans"));
				SingleWordShow.this.findViewById(R.id.single_powerTrans).setVisibility(View.VISIBLE);
				if (!msg.getData().getBoolean("failed", false))
					SingleWordShow.this.findViewById(R.id.single_voice).setVisibility(View.VISIBLE);
			}
				break;
			}
			super.handleMessage(msg);
		}

	};

	private String getWord() {
		return strTitle;
	}

	/**
	 * Reads the page from the cached compressed blob in column 2 when one exists, otherwise
	 * downloads it, then tries several element paths for each section. Any exception on the way
	 * ends in the failure message, so the handler is always sent exactly one HANDLE_FETCH_DONE.
	 */
	private void FetchYoudaoInformation(String word) {
		try {
			Document doc;
			Cursor c = db.getWebTrans(word);
			if (c != null && c.getCount() > 0) {
				doc = Jsoup.parse(ZipUtil.decompressByte(c.getBlob(2)));
			} else
				doc = Jsoup.connect("http://dict.youdao.com/search?ue=utf8&q=" + word).userAgent("Mozilla/5.0 (Linux; X11)")
						.get();
			if (c != null)
				c.close();
			Element contentToggle = null;
			// getElementById returns null for a missing id, so the chained call throws; the empty
			// catch turns that into null and lets the next path be tried.
			try {
				contentToggle = doc.getElementById("transformToggle").getElementById("etcTrans");
			}catch(Exception e){}
			if (contentToggle == null) {
				try {
					contentToggle = doc.getElementById("phrsListTab").getElementsByClass("trans-container").get(0);
				}catch(Exception e){}
			}

			String strToggle = "";
			// If both paths failed, contentToggle is null here, and the exception goes to the
			// outer catch, which posts the failure message.
			Elements li = contentToggle.getElementsByTag("li");
			for (Element link : li) {
				strToggle += link.text() + "\n";
			}
			
			Element contentPowerTrans = null;

			// Tried in order powerTrans, tfdict/authDictTrans, authTrans/authDictTrans; the first
			// element found wins.
			try {
			contentPowerTrans = doc.getElementById("powerTrans");
			}catch(Exception e){}
			if (contentPowerTrans == null) {
				try {
					contentPowerTrans = doc.getElementById("tfdict").getElementById("authDictTrans");
				}catch(Exception e){}
				if (contentPowerTrans == null)
				{
					try {
						contentPowerTrans = doc.getElementById("authTrans").getElementById("authDictTrans");
					}catch(Exception e){}
				}
			}

			String strPowerTrans = "";
			Elements span = contentPowerTrans.getElementsByTag("span");
			// Each span's text becomes one line, so two spans "a" and "b" give "a\nb\n".
			for (Element link : span) {
				strPowerTrans += link.text() + "\n";
			}

			Element contentBilingual = doc.getElementById("bilingual");
			String strBilingual = "";
			// A page without examples keeps the translations parsed above.
			Elements p = contentBilingual == null ? new Elements() : contentBilingual.getElementsByTag("p");
			// Each paragraph becomes one line with its spans joined by spaces, e.g. spans "x" and
			// "y" give "x y \n".
			for (Element link : p) {
				Elements pSpans = link.getElementsByTag("span");
				for (Element pSpan : pSpans) {
					strBilingual += pSpan.text() + " ";
				}
				strBilingual += "\n";
			}

			Message msg = new Message();
			Bundle bl = new Bundle();
			msg.what = HANDLE_FETCH_DONE;
			bl.putString("word", word);
			bl.putString("Toggle", strToggle);
			bl.putString("powerTrans", strPowerTrans);
			bl.putString("bilingual", strBilingual);
			msg.setData(bl);
			handler.sendMessage(msg);

		} catch (IOException e) {
			Message msg = new Message();
			Bundle bl = new Bundle();
			msg.what = HANDLE_FETCH_DONE;
			bl.putString("powerTrans", "获取网络释义失败！");
			bl.putBoolean("failed", true);
			msg.setData(bl);
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			Bundle bl = new Bundle();
			msg.what = HANDLE_FETCH_DONE;
			bl.putString("powerTrans", "获取网络释义失败！");
			bl.putBoolean("failed", true);
			msg.setData(bl);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Each mark view toggles its own bit of mWord.mark (1 wrong, 2 funny, 4 haveto, 8 known) and
	 * paints itself in that bit's color; the rate badge is painted once here.
	 */
	private void initMarkControl() {
		final TextView markWrong = (TextView) findViewById(R.id.english_mark_aways_wrong);
		markWrong.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMark(markWrong, 1, Color.RED);
			}
		});

		final TextView markFunny = (TextView) findViewById(R.id.english_mark_funny);
		markFunny.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMark(markFunny, 2, Color.BLUE);
			}
		});

		final TextView markHaveto = (TextView) findViewById(R.id.english_mark_haveto);
		markHaveto.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMark(markHaveto, 4, Color.GREEN);
			}
		});

		final TextView markKnown = (TextView) findViewById(R.id.english_mark_known);
		markKnown.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMark(markKnown, 8, Color.YELLOW);
			}
		});

		UpdateTitleColor();
	}

	/**
	 * Paints all four views from the current mark value without changing it.
	 */
	private void updateMarkControl() {
		TextView markWrong = (TextView) findViewById(R.id.english_mark_aways_wrong);
		updateMark(markWrong, 1, Color.RED);

		TextView markFunny = (TextView) findViewById(R.id.english_mark_funny);
		updateMark(markFunny, 2, Color.BLUE);

		TextView markHaveto = (TextView) findViewById(R.id.english_mark_haveto);
		updateMark(markHaveto, 4, Color.GREEN);

		TextView markKnown = (TextView) findViewById(R.id.english_mark_known);
		updateMark(markKnown, 8, Color.YELLOW);
	}

	// Toggles the given mark flag on the word
	private void clickMark(TextView view, int flag, int color) {
		// Example: mark 5 (bits 1 and 4) and flag 2 gives 7; a second tap gives 5 again. The
		// change stays in memory until saveMark.
		if ((mWord.mark & flag) != 0)
			mWord.mark &= ~flag;
		else
			mWord.mark |= flag;

		updateMark(view, flag, color);
	}

	/**
	 * A set bit shows the mark's color with white text; a clear bit shows translucent grey with
	 * light grey text.
	 */
	private void updateMark(TextView view, int flag, int color) {
		if ((mWord.mark & flag) != 0)
		{
			view.setBackgroundColor(color);
			view.setTextColor(Color.WHITE);
		} else {
			view.setBackgroundColor(Color.argb(160, 208, 208, 208));
			view.setTextColor(Color.rgb(176, 176, 176));
		}
	}

	/**
	 * Writes the whole WordItem back, mark bits included.
	 */
	private void saveMark() {
		db.UpdateWord(mWord);
	}

	private void UpdateTitleColor() {
		// Example: 3 correct and 1 wrong give 0.75, so red is 63, blue is 191 and the text reads
		// "75%". With no answers the division gives NaN, which the next check replaces with 1, so
		// the badge is pure blue and reads "100%".
		float correctRate = (float) mWord.correct / (mWord.correct + mWord.wrong);
		if (mWord.correct + mWord.wrong == 0)
			correctRate = 1;
		int rateColor = Color.argb(255, (int) ((1 - correctRate) * 255.0F), 0, (int) (correctRate * 255.0F));
		((TextView) findViewById(R.id.english_correctRate)).setBackgroundColor(rateColor);
		DecimalFormat nf = new DecimalFormat("0%");
		((TextView) findViewById(R.id.english_correctRate)).setText(nf.format(correctRate));
	}

	private void Say() {
		sayText(strTitle, Locale.US);
	}

	/**
	 * With the platform engine, Chinese text is skipped and other text is queued after anything
	 * already speaking; otherwise the synthesizer player speaks it.
	 */
	private void sayText(String str, Locale locale) {
		if (isUseSVOX) {
			if (locale == Locale.CHINA)
				return;
			if (mTts != null)
				mTts.speak(str, TextToSpeech.QUEUE_ADD, null);
		} else {
			if (mSynthesizerPlayer != null) {
				mSynthesizerPlayer.playText(str, null, null);
			}
		}
	}

	/**
	 * The US language is set only after the engine reports success; before that, speak calls go to
	 * an engine that is not ready.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (mTts != null)
				mTts.setLanguage(Locale.US);
		}
	}
}
