/*
 * Runs a multiple-choice vocabulary drill over the chosen units. A wrong pick crosses that choice
 * out, and a right pick reveals every choice and advances after a delay. Rounds repeat over the
 * words missed in the round just ended until one ends with no miss (or, with forceReview, until
 * TIMEOFSTUDY rounds); then the log and word statistics are written and a score dialog appears.
 * All progress lives in l, which onPause saves; handler messages 0 and 4 step between
 * showRoundAnimation, showWord and nextWord.
 */
package com.valvador.englishlearnerGRE.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.MainApp;
import com.valvador.englishlearnerGRE.MedalManager;
import com.valvador.englishlearnerGRE.Migration;
import com.valvador.englishlearnerGRE.MyAnimation;
import com.valvador.englishlearnerGRE.Performance;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.UnfinishLearnLog;
import com.valvador.englishlearnerGRE.Unit;
import com.valvador.englishlearnerGRE.adapter.DBAdapter;
import com.valvador.englishlearnerGRE.adapter.MySimpleAdapter;
import com.valvador.englishlearnerGRE.util.RoundItem;
import com.valvador.englishlearnerGRE.util.WordItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * EnglishNMActivity
 * <li>功能：按单元背单词（日常模式），每个单词给出 l.int_SelCount 个中文选项</li>
 * <li>答错的单词在下一轮再出现，全部答对后保存记录并显示成绩</li>
 * <li>全部状态保存在 l 中，中途离开时保存为未完成的学习</li>
 */
public class EnglishNMActivity extends Activity implements TextToSpeech.OnInitListener {
	protected boolean forceReview = false;			///**强制进行轮回复习：每轮都是全部单词*/
	protected boolean checkUnfinishLog = true;		///**是否保存/恢复未完成Log*/
	/**
	 * The activity that backToSource starts on leaving, and the one reopened beneath the
	 * failed-word list.
	 */
	protected Class<?> sourceClass = SelectUnit.class;
	/**
	 * Holds the whole session (words, round, position, counters, score) and is replaced by the
	 * saved copy when resuming.
	 */
	protected UnfinishLearnLog l = new UnfinishLearnLog();
	protected ArrayList<Unit> unitData;
	protected DBAdapter db;
	/**
	 * Set once SaveLog has written the session; after that, answers are ignored and onPause no
	 * longer saves an unfinished log.
	 */
	protected boolean bSaveLog = false;
	protected MedalManager mMedalManager;
	/** 强制复习时至少学习的轮数 */
	protected int TIMEOFSTUDY = 2;

	/** 各评价的得分与提示，顺序同 Performance */
	static final int[] PERF_SCORE = { 30, 25, 20, 15, 10, -10 };
	/**
	 * Indexed by Performance.ordinal(), so the order here must match that enum's order.
	 */
	static final int[] PERF_TEXT = { R.string.perfMar, R.string.perfPer, R.string.perfGreat,
			R.string.perfGood, R.string.perfOK, R.string.perfBoo };

	ListView list;
	MySimpleAdapter adapter;
	TextToSpeech mTts;
	int bgMode;
	/**
	 * showTime marks when the current question appeared, for judging answer speed; resumeTime
	 * starts the current foreground span, for the duration.
	 */
	long showTime, resumeTime;
	/**
	 * Filled by saveProgress; when it is non-empty, the score dialog gets its failed-word button.
	 */
	ArrayList<HashMap<String, String>> failedWords = new ArrayList<HashMap<String, String>>();

	/** 0：轮次动画结束，开始出题；4：答对后进入下一个单词 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.round_interval_layout).setVisibility(View.GONE);
				showWord();
				break;
			case 4:
				nextWord();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		db = new DBAdapter(this);
		db.open();
		unitData = ((MainApp) getApplicationContext()).getUnitData();
		mMedalManager = new MedalManager(this);
		mTts = new TextToSpeech(this, this);
		// The background preference is stored as text, is parsed to an int with default 0 and is
		// passed to each new adapter.
		bgMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_background", "0"));

		Bundle b = getIntent().getExtras();
		// Resuming replaces l wholesale with the saved session and sets bContinue, so the saved
		// question is redrawn instead of starting round one.
		if (checkUnfinishLog && b.getBoolean("resume")) {
			l = MainApp.LoadUnfinishLog();
			l.bContinue = true;
		} else {
			int mode = b.getInt("mode");
			// A positive mode selects words by condition through the overload a subclass fills;
			// otherwise the intent names the units whose words are read.
			if (mode > 0) {
				ReadWords(mode);
			} else {
				l.intUnitIDArray = b.getStringArray("id");
				l.isReview = b.getBoolean("review");
				ReadWords(b.getIntArray("name"));
			}
			// startDate is set only for a new session, so a resumed one keeps its first start.
			l.startDate = new Date();
		}
		l.isSlientMode = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_read_word", true);
		((TextView) findViewById(R.id.english_title)).setText((l.isReview ? "复习 " : "") + StringArrayToString(l.intUnitIDArray));

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one; answer rejects any index outside the
				// choices, so position 0 does nothing.
				answer(position - 1);
			}
		});
		findViewById(R.id.btnSpeach).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speak();
			}
		});
		findViewById(R.id.english_note).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WordItem w = l.loadWordList.get(l.intCurrentIndex);
				Intent intent = new Intent(EnglishNMActivity.this, NoteActivity.class);
				intent.putExtra("rowId", w.rowId);
				intent.putExtra("title", w.english);
				startActivity(intent);
			}
		});
		updateStatus();
		// A resumed session redraws its saved question directly; a new one starts round one with
		// its animation.
		if (l.bContinue) {
			showQuestion();
		} else {
			nextRound();
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.US);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Time is banked and the session saved on every pause, so leaving mid-round keeps
		// progress.
		countDuration();
		SaveUnfinishLog();
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages keeps a delayed showWord or nextWord from running on a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		mTts.shutdown();
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the source activity rather than only finishing; key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToSource();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void backToSource() {
		startActivity(new Intent(this, sourceClass));
		finish();
	}

	void countDuration() {
		long now = SystemClock.uptimeMillis();
		// Adds the time since the last resume or count, then restarts the span, so a second call
		// does not count the same time again.
		l.duration += now - resumeTime;
		resumeTime = now;
	}

	/** 读入这些单元的单词 */
	protected void ReadWords(int[] unitIds) {
		Cursor cursor = db.queryWordByUnit(unitIds);
		// The loop reads the row the cursor is on before moving, so it relies on the query leaving
		// the cursor on its first row.
		if (cursor.getCount() > 0) {
			do {
				l.loadWordList.add(new WordItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		l.wordShow = new int[l.loadWordList.size()];
		initRateStatic();
	}

	/** 按条件选词，由 EnglishTagActivity 实现 */
	protected void ReadWords(int modeTag) {
	}

	/** 要学的单词就是已读入的单词；其后加入的只作干扰项 */
	protected void initRateStatic() {
		l.int_AllWordCount = l.loadWordList.size();
		updateRate();
	}

	void updateRate() {
		int correct = 0, all = 0;
		for (int i = 0; i < l.int_AllWordCount; i++) {
			WordItem w = l.loadWordList.get(i);
			correct += w.correct;
			all += w.correct + w.wrong;
		}
		// The rate covers all answers to learned words and is 0 before any; for example, 6 right
		// and 2 wrong give 0.75.
		l.fltCorrectRate = all == 0 ? 0 : (float) correct / all;
	}

	protected String StringArrayToString(String[] input) {
		StringBuilder sb = new StringBuilder();
		for (String s : input) {
			sb.append(sb.length() > 0 ? "," : "").append(s);
		}
		return "第" + sb + "单元";
	}

	/** 第一轮是全部单词，之后是上一轮答错的单词 */
	protected void initWordsRoundList() {
		ArrayList<Integer> round = new ArrayList<Integer>();
		for (int i = 0; i < l.int_AllWordCount; i++) {
			// Round 0 takes every learned word; later rounds take only words missed in the round
			// just ended (wordShow 1), not older misses (-1).
			if (l.round == 0 || l.wordShow[i] > 0) {
				round.add(i);
			}
		}
		l.round++;
		l.wordRound = round;
	}

	/** wordShow：1 本轮答错，-1 之前的轮次答错 */
	void nextRound() {
		initWordsRoundList();
		// This runs after the list is built, so this round's misses are picked first and then
		// demoted to -1; a new miss sets 1 again.
		for (int i = 0; i < l.wordShow.length; i++) {
			if (l.wordShow[i] > 0) {
				l.wordShow[i] = -1;
			}
		}
		l.curProgress = 0;
		showRoundAnimation();
	}

	protected void showRoundAnimation() {
		findViewById(R.id.round_interval_layout).setVisibility(View.VISIBLE);
		TextView round = (TextView) findViewById(R.id.round_interval_round);
		round.setText("第" + l.round + "轮");
		round.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoomin));
		// Message 0 hides the overlay and shows the first word after the 1.5 s animation.
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	/** 打乱顺序 */
	protected RoundItem[] getDisSequence(RoundItem[] items) {
		RoundItem[] result = items.clone();
		// Fisher-Yates shuffle on a copy, leaving the input array in its order.
		for (int i = result.length - 1; i > 0; i--) {
			int j = (int) (Math.random() * (i + 1));
			RoundItem tmp = result[i];
			result[i] = result[j];
			result[j] = tmp;
		}
		return result;
	}

	/** 按正确率从低到高排序；没学过的单词（NaN）算作 0 */
	protected void quickSort2(RoundItem[] items, int low, int high) {
		if (low >= high) {
			return;
		}
		// Partitions around the middle item's rate; when the loop ends j is below i, and the two
		// sides recurse separately.
		float pivot = rateOf(items[(low + high) / 2]);
		int i = low, j = high;
		while (i <= j) {
			while (rateOf(items[i]) < pivot) i++;
			while (rateOf(items[j]) > pivot) j--;
			if (i <= j) {
				RoundItem tmp = items[i];
				items[i++] = items[j];
				items[j--] = tmp;
			}
		}
		quickSort2(items, low, j);
		quickSort2(items, i, high);
	}

	static float rateOf(RoundItem item) {
		return Float.isNaN(item.rate) ? 0 : item.rate;
	}

	/** 出题：当前单词加上随机的其它单词作为选项 */
	void showWord() {
		l.intCurrentIndex = l.wordRound.get(l.curProgress);
		WordItem word = l.loadWordList.get(l.intCurrentIndex);
		l.wrongTimeOfCurrent = 0;
		ArrayList<WordItem> choices = new ArrayList<WordItem>();
		choices.add(word);
		// The choice count is capped at the number of loaded words, so enough distinct words exist
		// for the random draw below; a distractor may be any loaded word.
		int count = Math.min(l.int_SelCount, l.loadWordList.size());
		while (choices.size() < count) {
			WordItem w = l.loadWordList.get((int) (Math.random() * l.loadWordList.size()));
			if (!choices.contains(w)) {
				choices.add(w);
			}
		}
		Collections.shuffle(choices);
		for (WordItem w : choices) {
			// Every choice starts with its English hidden; a wrong pick or the right answer
			// reveals it.
			w.showWord = View.INVISIBLE;
		}
		l.listItem = choices;
		// Records where the word landed after the shuffle; answer compares the picked index with
		// it.
		l.intCurrentAnswer = choices.indexOf(word);
		showQuestion();
	}

	/** 显示 l 中的题目；恢复未完成的学习时，已答错的选项仍划掉 */
	void showQuestion() {
		WordItem word = l.loadWordList.get(l.intCurrentIndex);
		((TextView) findViewById(R.id.title)).setText(word.english);
		((TextView) findViewById(R.id.english_word_count)).setText((l.curProgress + 1) + "/" + l.wordRound.size());
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress_horizontal);
		progress.setMax(l.wordRound.size());
		progress.setProgress(l.curProgress);
		adapter = new MySimpleAdapter(this, R.layout.listitem, l.listItem);
		adapter.setBgMode(bgMode);
		for (int i = 0; i < l.listItem.size(); i++) {
			// On resume, revealed choices other than the answer are the ones already picked wrong,
			// so they stay crossed out.
			adapter.marked[i] = i != l.intCurrentAnswer && l.listItem.get(i).showWord == View.VISIBLE;
		}
		list.setAdapter(adapter);
		MyAnimation turn = new MyAnimation();
		turn.setOriental(MyAnimation.ANIM_STATUS.RIGHT_IN);
		list.startAnimation(turn);
		if (!l.isSlientMode) {
			speak();
		}
		showTime = SystemClock.uptimeMillis();
	}

	void speak() {
		mTts.speak(l.loadWordList.get(l.intCurrentIndex).english, TextToSpeech.QUEUE_FLUSH, null);
	}

	/** 按答对所用的时间评价 */
	static Performance judge(long ms) {
		// For example, a right first pick after 3200 ms is Great; 6000 ms or more is OK.
		if (ms < 1500) return Performance.Marvelous;
		if (ms < 2500) return Performance.Perfect;
		if (ms < 4000) return Performance.Great;
		if (ms < 6000) return Performance.Good;
		return Performance.OK;
	}

	void addPerformance(Performance p) {
		switch (p) {
		case Marvelous: l.intMarvelous++; break;
		case Perfect: l.intPerfect++; break;
		case Great: l.intGreat++; break;
		case Good: l.intGood++; break;
		case OK: l.intOK++; break;
		case Boo: l.intBoo++; break;
		}
		// The score does not drop below 0: at 5 points, a Boo's -10 leaves 0.
		l.intScore = Math.max(0, l.intScore + PERF_SCORE[p.ordinal()]);
		((TextView) findViewById(R.id.PerfNotic)).setText(PERF_TEXT[p.ordinal()]);
	}

	/** 点选第 choice 个选项；答错的划掉，答对后显示全部英文并进入下一个单词 */
	void answer(int choice) {
		// Ignored after saving, outside the choices, while the move to the next word is pending,
		// or on a choice already crossed out; the pending check blocks repeated taps on the right
		// answer.
		if (bSaveLog || choice < 0 || choice >= l.listItem.size() || handler.hasMessages(4) || adapter.marked[choice]) {
			return;
		}
		WordItem word = l.loadWordList.get(l.intCurrentIndex);
		l.intClickCount++;
		word.time = System.currentTimeMillis();
		if (choice == l.intCurrentAnswer) {
			// Only a first-try right answer scores, counts as correct and extends the combo; after
			// any miss it only reveals the choices and moves on.
			if (l.wrongTimeOfCurrent == 0) {
				addPerformance(judge(SystemClock.uptimeMillis() - showTime));
				word.correct++;
				l.intCorrectCount++;
				l.intComboCount++;
				l.intMaxCombo = Math.max(l.intMaxCombo, l.intComboCount);
			}
			for (WordItem w : l.listItem) {
				w.showWord = View.VISIBLE;
			}
			// The 800 ms pause lets the revealed choices be seen before nextWord runs.
			handler.sendEmptyMessageDelayed(4, 800);
		} else {
			addPerformance(Performance.Boo);
			word.wrong++;
			l.wrongTimeOfCurrent++;
			// Marks the word as missed this round, so the next round repeats it.
			l.wordShow[l.intCurrentIndex] = 1;
			l.intComboCount = 0;
			adapter.marked[choice] = true;
			l.listItem.get(choice).showWord = View.VISIBLE;
		}
		adapter.notifyDataSetChanged();
		updateRate();
		updateStatus();
	}

	void updateStatus() {
		((TextView) findViewById(R.id.english_total_score)).setText("得分：" + l.intScore);
		((TextView) findViewById(R.id.combo)).setText(l.intComboCount > 1 ? l.intComboCount + " 连击" : "");
		((TextView) findViewById(R.id.persentage)).setText("正确率：" + (int) (l.fltCorrectRate * 100) + "%");
	}

	/** 本轮结束后：有答错的或强制复习未满轮数就再来一轮，否则结束 */
	void nextWord() {
		l.curProgress++;
		// Within a round, the next word is drawn; at the round's end, any wordShow of 1 decides
		// whether another round runs.
		if (l.curProgress < l.wordRound.size()) {
			showWord();
			return;
		}
		boolean wrong = false;
		for (int w : l.wordShow) {
			wrong |= w > 0;
		}
		if (wrong || (forceReview && l.round < TIMEOFSTUDY)) {
			nextRound();
		} else {
			// Time is banked before saving, so the log's duration includes the last span.
			countDuration();
			l.datUpdateTime = new Date();
			SaveLog(l.datUpdateTime);
			showScore();
		}
	}

	protected void SaveLog(Date endTime) {
		if (bSaveLog) {
			return;
		}
		MobclickAgent.onEvent(getApplicationContext(), "完成一个单元");
		// The log insert and every loaded word's update are bracketed by one transaction.
		db.beginTransaction();
		db.insertLog(toLearnLog());
		for (WordItem item : l.loadWordList) {
			db.UpdateWord(item);
		}
		db.endTransaction();
		saveProgress();
		if (checkUnfinishLog) {
			// The saved unfinished session is dropped once the full log is written.
			MainApp.DropUnfinishLog();
		}
		// 重新读入学习记录，星级和总分包含本次
		MainApp.isLogLoaded = false;
		((MainApp) getApplicationContext()).ReadLearnLogsDB();

		// 奖章系统
		if (l.intMaxCombo >= 200) {
			mMedalManager.get(MedalManager.MAX_COMBO_200);
		} else if (l.intMaxCombo >= 150) {
			mMedalManager.get(MedalManager.MAX_COMBO_150);
		} else if (l.intMaxCombo >= 100) {
			mMedalManager.get(MedalManager.MAX_COMBO_100);
		} else if (l.intMaxCombo >= 50) {
			mMedalManager.get(MedalManager.MAX_COMBO_50);
		}
		// Average time per studied word: for example, 20 words in 90000 ms give 4500 ms, which
		// earns FAST_SPEED.
		long aveDuration = l.duration / (l.int_AllWordCount * (forceReview ? TIMEOFSTUDY : 1));
		if (aveDuration <= 5000) {
			mMedalManager.get(MedalManager.FAST_SPEED);
		} else if (aveDuration >= 30000) {
			mMedalManager.get(MedalManager.LOW_SPEED);
		}
		if (MainApp.intTotalScore >= 1000000) {
			mMedalManager.getWhenNone(MedalManager.TOTAL_SCORE_1M);
		} else if (MainApp.intTotalScore >= 300000) {
			mMedalManager.getWhenNone(MedalManager.TOTAL_SCORE_300K);
		} else if (MainApp.intTotalScore >= 100000) {
			mMedalManager.getWhenNone(MedalManager.TOTAL_SCORE_100K);
		} else if (MainApp.intTotalScore >= 30000) {
			mMedalManager.getWhenNone(MedalManager.TOTAL_SCORE_30K);
		} else if (MainApp.intTotalScore >= 10000) {
			mMedalManager.getWhenNone(MedalManager.TOTAL_SCORE_10K);
		}

		// Set last, after the medals, with the pending next-word message cleared, so no later
		// answer, save or step acts on the finished session.
		bSaveLog = true;
		handler.removeMessages(4);
	}

	/** 保存本次答错的单词，供错词列表和桌面小部件使用 */
	protected void saveProgress() {
		failedWords.clear();
		for (int i = 0; i < l.int_AllWordCount; i++) {
			// Any nonzero flag counts, so a word missed in any round is listed, not only one
			// missed in the last round.
			if (l.wordShow[i] != 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("english", l.loadWordList.get(i).english);
				map.put("chinese", l.loadWordList.get(i).chinese);
				failedWords.add(map);
			}
		}
		MainApp.SaveWordForWidget(failedWords);
	}

	protected void SaveUnfinishLog() {
		if (!bSaveLog) {
			MainApp.SaveUnfinishLog(l);
		}
	}

	/** 本次学习的记录，也是成绩页显示的内容 */
	LearnLog toLearnLog() {
		LearnLog log = new LearnLog();
		log.units = l.intUnitIDArray;
		log.score = l.intScore;
		log.grade = Migration.GetScoreGrade(l.intScore, l.int_AllWordCount);
		log.date = l.startDate;
		log.duration = l.duration;
		log.max_combo = l.intMaxCombo;
		log.marvelous = l.intMarvelous;
		log.perfect = l.intPerfect;
		log.great = l.intGreat;
		log.good = l.intGood;
		log.ok = l.intOK;
		log.boo = l.intBoo;
		return log;
	}

	void showScore() {
		View layout = LearnRecordActivity.scoreView(this, toLearnLog());
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setView(layout)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					backToSource();
				}
			});
		// The failed-word button appears only when saveProgress found misses.
		if (failedWords.size() > 0) {
			builder.setNeutralButton("错词", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The source activity is started first, so going back from the failed-word
					// list lands on it.
					startActivity(new Intent(EnglishNMActivity.this, sourceClass));
					startActivity(new Intent(EnglishNMActivity.this, FailedWordsActivity.class).putExtra("data", failedWords));
					finish();
				}
			});
		}
		builder.show();
	}
}
