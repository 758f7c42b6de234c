/*
 * Serves as the app-wide Application object, holding the unit list parsed from the assets file
 * index.xml plus static totals, and turning stored learn logs into per-unit progress. getUnitData
 * must fill the unit list before ReadLearnLogsDB runs, because logs are attached to units by
 * position (unit number n goes to index n-1) and out-of-range numbers are dropped; ReadLearnLogsDB
 * then calls ComputeUnitGoal to derive goal, review need, stars and lock state. Static helpers
 * persist an unfinished session by Java serialization, cache widget words in a text file, and map
 * grades and statuses to display text. Other methods import a legacy text log, reassign words to
 * units in order or shuffled, and load and show an interstitial ad.
 */
package com.valvador.englishlearnerGRE;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.valvador.englishlearnerGRE.adapter.DBAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainApp extends Application {
	/**
	 * How many units with no learn logs ComputeUnitGoal unlocks, taken in list order; units that
	 * have logs are unlocked regardless.
	 */
	private static final int INIT_UNLOCKED_UNIT = 4;

	public static final String TMP_JPG_FLODER = "/sdcard/englishlearnerGRE/";

	public static int intPageNum = 0;

	public static boolean isLogLoaded = false;
	public static boolean booIsWebTransOpen = true;
	public static float fltScaleDensity = 0;
	/**
	 * Static totals shared across the process; ComputeUnitGoal resets and rebuilds both, and
	 * ClearUnitData zeroes them.
	 */
	public static int intTotalScore;
	public static float fltTotalStar;
	/**
	 * Default data path, replaced in onCreate by the real data directory; every static file helper
	 * here builds its path from this value.
	 */
	public static String STRAPPPATH = "/data/data/com.valvador.englishlearnerGRE";
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static String widgetWord;

	public SharedPreferences settings;

	/**
	 * Units in index.xml order; the code treats position i as unit number i+1 when attaching logs,
	 * scoring and assigning words.
	 */
	ArrayList<Unit> unitData = new ArrayList<Unit>();
	
    /**
     * Loads lazily: an empty list means not yet read, so it is cleared (zeroing the totals) and
     * refilled from index.xml. If parsing fails and nothing is added, the next call tries again.
     */
    public ArrayList<Unit> getUnitData()
    {
       
        if(this.unitData.size()==0) // unit数据还未初始化
        {
        	ClearUnitData();
        	ReadUnitIndex("index.xml", unitData); // 载入index.xml的内容
        }
        
        return this.unitData;
    }
    
	public boolean isReadyAskResume = false;
	/**
	 * Consecutive-day streak rebuilt by ReadLearnLogsDB; lastLogDate is the midnight of the newest
	 * log it counted.
	 */
	public int DayDayUp = 0;

	public Date lastLogDate;
	@Override
	public void onCreate() {
		super.onCreate();
	
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Replaces the hard-coded default so the file helpers point at the app's actual data
		// directory.
		STRAPPPATH = getApplicationInfo().dataDir;
	}

	/**
	 * Dropping the units also drops the learn logs attached to them; isLogLoaded is left as is, so
	 * ReadLearnLogsDB will not refill logs until that flag is cleared.
	 */
	public void ClearUnitData() {
		unitData.clear();
		intTotalScore = 0;
		fltTotalStar = 0;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	
	/**
	 * Returns the stored "version" int, or 0 when setPrevVersion has never written one.
	 */
	public int getPrevVersion(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt("version", 0);
	}

	
	private DomobInterstitialAd mInterstitialAd;
	/**
	 * Creates the ad once and caches it, starting a load at once; later calls return the same
	 * object and ignore their context argument. The listener only logs when an ad is ready.
	 */
	public DomobInterstitialAd getInterstitialAd(Context context) {
		
		if (mInterstitialAd==null) {
			mInterstitialAd = new DomobInterstitialAd(context, "YOUR_DOMOB_PUBLISHER_ID", "300x250"); // 创建范例
			mInterstitialAd.loadInterstitialAd();
			
			mInterstitialAd.setInterstitialAdListener(new DomobInterstitialAdListener() { // 设置插屏广告监听器

				@Override
				public void onInterstitialAdDismiss() {
				}

				@Override
				public void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode) {
				}

				@Override
				public void onInterstitialAdLeaveApplication() {
				}

				@Override
				public void onInterstitialAdPresent() {
				}

				@Override
				public void onInterstitialAdReady() {
					// 插屏广告已经取回
					Log.d("domob", "read");
				}

				@Override
				public void onLandingPageClose() {
				}

				@Override
				public void onLandingPageOpen() {
				}	
			});
		}
		
		return mInterstitialAd;
	}
	
	/**
	 * Shows the ad only if a load has finished; otherwise it asks for another load, so a later
	 * call can show it.
	 */
	public void showInterstitialAd(Context context) {
		

		DomobInterstitialAd interAd=getInterstitialAd(context);
		if(interAd.isInterstitialAdReady()){
			interAd.showInterstitialAd(context);
		}
		else {
			interAd.loadInterstitialAd();
		}
					
	}
	
	public void setPrevVersion(Context context, int ver) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", ver);
		editor.commit();
	}

	/**
	 * True after genRandomUnit and false after genNormalUnit; false when never set.
	 */
	public boolean getWordOrder(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_make_disorted_order", false);
	}

	public void setWordOrder(Context context, boolean booIsDistorted) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pref_make_disorted_order", booIsDistorted);
		editor.commit();
	}

	/**
	 * An existing learnlog.tmp marks a session saved by SaveUnfinishLog and not yet taken by
	 * LoadUnfinishLog.
	 */
	public static boolean CheckUnfinishLog() {
		String strFileName = STRAPPPATH + "/learnlog.tmp";
		File file = new File(strFileName);
		return (file.exists());
	}

	public static void DropUnfinishLog() {
		String strFileName = STRAPPPATH + "/learnlog.tmp";
		File file = new File(strFileName);
		if (file.exists())
			file.delete();
	}

	/**
	 * Replaces any earlier file with the serialized object, so UnfinishLearnLog and its
	 * non-transient fields must be serializable; errors are only printed, and by then the old file
	 * is already deleted.
	 */
	public static void SaveUnfinishLog(UnfinishLearnLog learnLog) {

		String strFileName = STRAPPPATH + "/learnlog.tmp";

		File file = new File(strFileName);
		if (file.exists())
			file.delete();

		// 序列化UnfinishLearnLog
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(file);
			ObjectOutputStream encoder = new ObjectOutputStream(outputStream);
			encoder.writeObject(learnLog);
			encoder.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-shot read: the file is deleted after any read attempt, successful or not, so a second
	 * call returns null. Null is also returned when the file is missing or cannot be deserialized.
	 */
	public static UnfinishLearnLog LoadUnfinishLog() {
		String strFileName = STRAPPPATH + "/learnlog.tmp";

		UnfinishLearnLog learnLog = null;
		File file = new File(strFileName);
		if (file.exists()) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(is);
				learnLog = (UnfinishLearnLog) ois.readObject();

				ois.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
			file.delete();
		}

		return learnLog;
	}

	/**
	 * Builds one Unit per "u" element from its id, path and count attributes. It walks siblings
	 * from the first match and steps two at a time, which relies on exactly one text node between
	 * consecutive elements; units parsed before an error stay in the list.
	 */
	private void ReadUnitIndex(String filename,
			ArrayList<Unit> data) {
		Unit unit;
		AssetManager assetManager = this.getAssets();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(assetManager.open(filename));
			Element rootroot = document.getDocumentElement();
			NodeList childrenitems = rootroot.getElementsByTagName("u");

			Node itemnode = childrenitems.item(0);
			do {
				unit = new Unit();
				unit.id = Integer.parseInt(itemnode.getAttributes()
						.getNamedItem("id").getNodeValue());
				unit.path = itemnode.getAttributes().getNamedItem("path")
						.getNodeValue();
				unit.count = Integer.parseInt(itemnode.getAttributes()
						.getNamedItem("count").getNodeValue());
				data.add(unit);

				// 跳过元素之间的文本节点
				itemnode = itemnode.getNextSibling().getNextSibling();
			} while (itemnode != null);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inverse of GradeToString, used by the legacy log import; text that matches no grade returns
	 * null.
	 */
	public static ScoreGrade StringToGrade(String strGrade) 
	{
		ScoreGrade grade = null;
		if(strGrade.equals("超神")){
			grade = ScoreGrade.BeyoundGod;
		}
		else if(strGrade.equals("神")){
			grade = ScoreGrade.God;
		}
		else if(strGrade.equals("S+")){
			grade = ScoreGrade.S_Plus;
		}
		else if(strGrade.equals("S")){
			grade = ScoreGrade.S;
		}
		else if(strGrade.equals("S-")){
			grade = ScoreGrade.S_Minus;
		}
		else if(strGrade.equals("A+")){
			grade = ScoreGrade.A_Plus;
		}
		else if(strGrade.equals("A")){
			grade = ScoreGrade.A;
		}
		else if(strGrade.equals("A-")){
			grade = ScoreGrade.A_Minus;
		}
		else if(strGrade.equals("B+")){
			grade = ScoreGrade.B_Plus;
		}
		else if(strGrade.equals("B")){
			grade = ScoreGrade.B;
		}
		else if(strGrade.equals("B-")){
			grade = ScoreGrade.B_Minus;
		}
		else if(strGrade.equals("C+")){
			grade = ScoreGrade.C_Plus;
		}
		else if(strGrade.equals("C")){
			grade = ScoreGrade.C;
		}
		else if(strGrade.equals("C-")){
			grade = ScoreGrade.C_Minus;
		}
		else if(strGrade.equals("D")){
			grade = ScoreGrade.D;
		}
		else if(strGrade.equals("E")){
			grade = ScoreGrade.E;
		}
		else if(strGrade.equals("F")){
			grade = ScoreGrade.F;
		}
		return grade;
	}
	
	/**
	 * Display text for each grade, read back by StringToGrade; any value without a case yields
	 * null.
	 */
	public static String GradeToString(ScoreGrade grade){
		String strGrade = null;
		switch(grade){
		case BeyoundGod:
		{
			strGrade = "超神";
			break;
		}
		case God:
		{
			strGrade = "神";	
			break;	
		}
		case S_Plus:
		{
			strGrade = "S+";
			break;
		}
		case S:
		{
			strGrade = "S";
			break;
		}
		case S_Minus:
		{
			strGrade = "S-";
			break;	
		}
		case A_Plus:
		{
			strGrade = "A+";
			break;
		}
		case A:
		{
			strGrade = "A";
			break;
		}
		case A_Minus:
		{
			strGrade = "A-";
			break;	
		}
		case B_Plus:
		{
			strGrade = "B+";
			break;
		}
		case B:
		{
			strGrade = "B";
			break;
		}
		case B_Minus:
		{
			strGrade = "B-";
			break;	
		}
		case C_Plus:
		{
			strGrade = "C+";
			break;
		}
		case C:
		{
			strGrade = "C";
			break;
		}
		case C_Minus:
		{
			strGrade = "C-";
			break;	
		}
		case D:
		{
			strGrade = "D";
			break;	
		}
		case E:
		{
			strGrade = "E";
			break;	
		}
		case F:
		{
			strGrade = "F";
			break;	
		}
		default:
			break;
		}
		
		return strGrade;
	}
	
	/**
	 * Chinese display label for each unit status; a value without a case yields null.
	 */
	public static String StatuesToString(UnitStatues statues) 
	{
		String strStatus = null;
		switch(statues){
		case NotLearn:
		{
			strStatus = "没学过";
			break;
		}
		case ABit:
		{
			strStatus = "会一点";
			break;	
		}
		case NotBad:
		{
			strStatus = "不错";
			break;	
		}
		case PrettyGood:
		{
			strStatus = "挺好";
			break;	
		}
		case Nice:
		{
			strStatus = "很好";
			break;
		}
		case Great:
		{
			strStatus = "真棒";
			break;	
		}
		case Expert:
		{
			strStatus = "专家级";
			break;	
		}
		default:
			break;
		}
		
		return strStatus;
	}
		
	/**
	 * Reads one row at the cursor's current position without moving it, using fixed column indexes
	 * 0 to 12. The units column loses its first and last characters and is split on commas, so a
	 * value like "[3,5]" becomes {"3","5"}. The date column is epoch milliseconds.
	 */
	public static LearnLog getLogFromCursor(Cursor cr) {
		LearnLog log = new LearnLog();
		log.id = cr.getInt(0);
		log.units = cr.getString(1).substring(1, cr.getString(1).length() - 1)
				.split(",");

		log.score = cr.getInt(2);
		// Grades are stored as enum ordinals, so reordering ScoreGrade would change the meaning of
		// existing rows.
		log.grade = ScoreGrade.values()[cr.getInt(3)];
		log.date = new Date(cr.getLong(4));

		log.duration = cr.getLong(5);
		log.max_combo = cr.getInt(6);

		log.marvelous = cr.getInt(7);
		log.perfect = cr.getInt(8);
		log.great = cr.getInt(9);
		log.good = cr.getInt(10);
		log.ok = cr.getInt(11);
		log.boo = cr.getInt(12);

		return log;
	}

	/**
	 * Cuts a date to local midnight so two logs from the same day compare equal.
	 */
	private static Date getDate(Date orig) {
		return new Date(orig.getYear(), orig.getMonth(), orig.getDate());
	}

	private void clearLearnLogs() {
		for (Unit u : this.unitData) {
			u.learnLogs = null;
		}
	}

	/**
	 * Attaches each stored log to the units it lists and rebuilds the day streak, then lets
	 * ComputeUnitGoal derive per-unit stats. Logs go into unitData as it stands, so getUnitData
	 * must have filled it first.
	 */
	public void ReadLearnLogsDB() {
		// The static flag makes the load run only once per process until onTrimMemory clears it.
		// A reload counts the streak again from the first log.
		if (isLogLoaded == true)
			return;

		isLogLoaded = true;
		clearLearnLogs();
		DayDayUp = 0;
		lastLogDate = null;

		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cr = db.queryLog(null);

		if ((cr != null) && (cr.getCount() > 0)) 
		{
			do 
			{
				LearnLog log = getLogFromCursor(cr);

				// ComputeUnitGoal resets this total and sums it again per unit, so only that later
				// sum survives.
				intTotalScore += log.score;

				// A unit number outside 1..unitData.size() is skipped for this log; the log is
				// still attached to its other listed units.
				for (String unit : log.units)
				{
					int index = Integer.parseInt(unit) - 1;
					if ((index >= 0) && (index < this.unitData.size()))
					{
						if (this.unitData.get(index).learnLogs == null)
							this.unitData.get(index).learnLogs = new ArrayList<LearnLog>();
						this.unitData.get(index).learnLogs.add(log);
					}
				}

				// 计算完成日期连击
				int intTmp;
				Date logdate = getDate(log.date);
				// Only a log on a later day than the last one counted changes the streak, so
				// same-day logs add nothing and the cursor must return logs oldest first for every
				// day to count. Each new day adds one, less one per skipped day: logs on days 1, 2
				// and 5 give 1, then 2, then 2 + (1 - 2) = 1.
				if ((lastLogDate == null) || (lastLogDate.before(logdate))) 
				{
					intTmp = 1;
					if (lastLogDate != null) 
					{
						// Day count is milliseconds / 24h, rounded: both dates are cut to midnight,
						// and a daylight-saving shift makes a day 23h or 25h long.
						int inter = (int) Math.round((logdate.getTime() - lastLogDate
								.getTime()) / 3600000.0 / 24);
						intTmp = intTmp - (inter - 1);

					}
					DayDayUp += intTmp;
					if (DayDayUp < 0)
						DayDayUp = 0;
					lastLogDate = logdate;
				}
			} while (cr.moveToNext());

			// After the last log, every full day up to today is subtracted, yesterday included: a
			// streak of 3 whose last log was two days ago drops to 1, and a log today subtracts
			// nothing.
			Date today = getDate(new Date());
			if ((lastLogDate != null) && lastLogDate.before(today)) 
			{
				int inter = (int) Math.round((today.getTime() - lastLogDate.getTime())
						/ 3600000.0 / 24);
				DayDayUp -= inter;
				if (DayDayUp < 0)
					DayDayUp = 0;
			}
		}

		ComputeUnitGoal(this.unitData);
		cr.close();
		db.close();

	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// unitData and its logs stay in memory; only the next ReadLearnLogsDB call is made to
		// rebuild them.
		isLogLoaded = false;
	}

	/**
	 * Same reset as clearLearnLogs, but for any unit list passed in.
	 */
	public void clearCachedLearnLog(ArrayList<Unit> data) {
		for (Unit u : data) {
			u.learnLogs = null;
		}
	}

	

	/**
	 * Imports a legacy text log into the database, one row per well-formed line. Scores computed
	 * from grades index unitData, so the unit list must be loaded first; lines with fewer than
	 * three fields are skipped. The database is closed in the finally block whatever the outcome.
	 */
	public void ReadLearnLogs(File file) {
		if (file.exists()) 
		{
			DBAdapter db = new DBAdapter(this);
			db.open();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String temp = reader.readLine();
				ArrayList<Integer> unit = new ArrayList<Integer>();
				while (temp != null) {
					String[] logitems = temp.split(",");
					// Each legacy line is "unit,yyyy-MM-dd,grade[,score]". When the score is
					// missing it is computed from the grade. A line that fails to parse ends the
					// whole import through the catch.
					if (logitems.length >= 3) {
						LearnLog log = new LearnLog();
						log.units = new String[] { logitems[0] };
						log.date = dateFormat.parse(logitems[1]);
						log.grade = StringToGrade(logitems[2]);
						if (logitems.length >= 4) {
							log.score = Integer.parseInt(logitems[3]);
						} else {
							// The unit list holds the units of the lines read so far, so the
							// first line of a unit is its first learn.
							log.score = GradeToScore(
									Integer.parseInt(logitems[0]) - 1,
									log.grade,
									!unit.contains(Integer
											.parseInt(logitems[0]) - 1));
						}
						// Recorded only after scoring, so a line never counts as its own earlier
						// learn.
						unit.add(Integer.parseInt(logitems[0]) - 1);

						db.insertLog(log);					
					}
					temp = reader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
				}
				db.close();
			}
		}

	}

	// 得分规则。标准分＝组数*17，首学x3，然后根据每次成绩乘以相应系数，即为该次得分。
	private int GradeToScore(int unitIndex, ScoreGrade grade, boolean isFirstLearn) {
		// Base score is count*17, tripled on a first learn. Every `score *=` with a double
		// truncates back to int; for example, count 10, first learn and grade S give 510*1.3 =
		// 663. F gives 0.
		int score = unitData.get(unitIndex).count * 17;
		score *= (isFirstLearn ? 3 : 1);
		switch (grade) {
		case BeyoundGod:
			score *= 1.6;
			break;
		case God:
			score *= 1.5;
			break;
		case S_Plus:
			score *= 1.4;
			break;
		case S:
			score *= 1.3;
			break;
		case S_Minus:
			score *= 1.2;
			break;
		case A_Plus:
			score *= 1.1;
			break;
		case A:
			score *= 1.0;
			break;
		case A_Minus:
			score *= 0.9;
			break;
		case B_Plus:
			score *= 0.8;
			break;
		case B:
			score *= 0.7;
			break;
		case B_Minus:
			score *= 0.6;
			break;
		case C_Plus:
			score *= 0.5;
			break;
		case C:
			score *= 0.4;
			break;
		case C_Minus:
			score *= 0.3;
			break;
		case D:
			score *= 0.2;
			break;
		case E:
			score *= 0.1;
			break;
		case F:
			score = 0;
			break;
		default:
			break;
		}
		return score;
	}

	/**
	 * Writes one "english#chinese" line per word, replacing the old file; an empty list leaves any
	 * earlier file in place. The file is deleted first, so append mode writes into an empty file.
	 */
	public static void SaveWordForWidget(ArrayList<HashMap<String, String>> words) {
		if (words.size() > 0) {

			String strFileName = STRAPPPATH + "/forwidget";

			File file = new File(strFileName);
			if (file.exists())
				file.delete();

			try {
				file.createNewFile();
				FileWriter writer = new FileWriter(file, true);
				for (int i = 0; i < words.size(); i++)
					writer.append(words.get(i).get("english") + "#"
							+ words.get(i).get("chinese") + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the widget file back under the keys ItemTitle and ItemText. Lines without "#" are
	 * skipped, a line with more than one "#" keeps only its first two parts, and a missing file
	 * gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> LoadWordForWidget() {
		String strFileName = STRAPPPATH + "/forwidget";
		File file = new File(strFileName);
		ArrayList<HashMap<String, String>> wordList = new ArrayList<HashMap<String, String>>();
		try {
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String temp = reader.readLine();
				while (temp != null) {
					String[] worditems = temp.split("#");
					if (worditems.length >= 2) {
						HashMap<String, String> word = new HashMap<String, String>();
						word.put("ItemTitle", worditems[0]);
						word.put("ItemText", worditems[1]);
						wordList.add(word);
					}
					temp = reader.readLine();
				}
				reader.close();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return wordList;
	}

	/**
	 * Derives each unit's goal, review flag, status and stars from its logs, in list order, and
	 * rebuilds the static score and star totals.
	 */
	public static void ComputeUnitGoal(ArrayList<Unit> data) {
		int intTmp;
		int intDelta;
		int inter;
		Date lastDate = getDate(new Date());
		Date today = getDate(new Date());
		fltTotalStar = 0;
		intTotalScore = 0;

		int unlockedUnit = INIT_UNLOCKED_UNIT;
		
		for (Unit unit : data) {

			// Units without logs are unlocked only while the INIT_UNLOCKED_UNIT allowance lasts;
			// this method never sets isLocked to true.
			if (unit.learnLogs == null) {

				if(unlockedUnit>0){
					unit.isLocked = false;
					unlockedUnit--;
				}
				continue;
			}
			int goal = 0;
			unit.isLearned = true;
			unit.isLocked = false;

			intDelta = 0;

			for (LearnLog log : unit.learnLogs) {

				Date logDate = getDate(log.date);

				if (goal == 0)
					goal = 1;
				else {
					inter = (int) Math.round((logDate.getTime() - lastDate.getTime())
							/ 3600000.0 / 24);

					// intTmp is the gap between the ideal wait (goal+1)/2 and the days actually
					// waited. Reviews after 1, 2 and 4 days make goal 1, 3, 7, 15, since a gap of
					// 0 adds goal+1; a late review loses one per day overdue (goal 3 after 5 days:
					// gap -3, so goal 3 + 1 = 4). A gap above 1 is too early: intDelta grows by
					// the days waited and is reused.
					intTmp = (goal + 1) / 2 - inter;

					if (intTmp <= 1) {
						intTmp = Math.abs(intTmp);
						intDelta = (goal + 1) - intTmp;
					} else
						intDelta += inter; // 依据上次时间间隔匹配本次因子

					goal = goal + intDelta;
					// Needed because a review overdue by more than goal+1 days makes intDelta
					// negative.
					if (goal <= 1)
						goal = 1;

				}

				if (goal > unit.maxGoal)
					unit.maxGoal = goal;

				// lastDate carries over between units, but each unit's first log resets goal and
				// never reads it.
				lastDate = (Date) logDate.clone();

				// Keeps the grade with the smallest ordinal seen as the unit's top grade.
				if (log.grade.ordinal() < unit.topGrade.ordinal())
					unit.topGrade = log.grade;

				// Each unit adds its logs' scores, so a log listed under several units counts once
				// per unit.
				intTotalScore += log.score;
			}

			// 距上次学习至今的天数
			inter = (int) Math.round((today.getTime() - lastDate.getTime()) / 3600000.0 / 24);

			// Before the ideal next review the goal stays and no review is due; from the day the
			// gap reaches 0 a review is due and the goal drops by the days past it, not below 0.
			// Goal 7 last reviewed 6 days ago gives 4 - 6 = -2, so goal 5.
			intTmp = (goal + 1) / 2 - inter;
			if (intTmp > 0) {
				intTmp = 0;
				unit.isReviewNeeded = false;
			} else {
				unit.isReviewNeeded = true;
			}

			goal = goal + intTmp;
			if (goal < 0)
				goal = 0;

			unit.goal = goal;

			unit.statues = GoalToStatues(goal, unit.maxGoal);

			// Stars are log2(goal+1)/2, capped at 3: goal 7 gives 1.5, goal 63 gives 3.
			// maxProgress doubles the star value of maxGoal, truncated and capped at 6, so maxGoal
			// 7 gives 3.
			unit.star = GoalToStar(goal);
			unit.star = unit.star > 3 ? 3 : unit.star;

			unit.maxProgress = (int) (2 * GoalToStar(unit.maxGoal));
			unit.maxProgress = unit.maxProgress > 6 ? 6 : unit.maxProgress;

			fltTotalStar += unit.star;
		}
	}

	/**
	 * Thresholds 1, 3, 7, 15, 31, 63 are the goals reached by on-time reviews; goal 0 stays
	 * NotLearn.
	 */
	private static UnitStatues GoalToStatues(int goal, int maxGoal) {
		UnitStatues statues = UnitStatues.NotLearn;
		if (goal >= 63) {
			statues = UnitStatues.Expert;
		} else if (goal >= 31) {
			statues = UnitStatues.Great;
		} else if (goal >= 15) {
			statues = UnitStatues.Nice;
		} else if (goal >= 7) {
			statues = UnitStatues.PrettyGood;
		} else if (goal >= 3) {
			statues = UnitStatues.NotBad;
		} else if (goal >= 1) {
			statues = UnitStatues.ABit;
		}

		return statues;
	}

	private static double GoalToStar(int goal) {
		return log(goal + 1, 2) / 2;
	}

	/**
	 * Change of base; a value of 0 gives negative infinity, which GoalToStar never passes because
	 * goals here are at least 0.
	 */
	public static double log(double value, double base) {
		return Math.log(value) / Math.log(base);
	}

	/**
	 * Assigns word ids 1..count to units in order, filling each unit up to its count before moving
	 * on: unit counts 3 and 3 put words 1-3 in unit 1 and 4-6 in unit 2. Learn logs are cleared
	 * inside the same transaction.
	 */
	public void genNormalUnit(Context context){
		ProgressDialog mpDialog =  showProgressDialog(context);
		DBAdapter db = new DBAdapter(context);
		db.open();
		int count = db.queryWordCount(null);

		Unit unit = null;
		unitData = getUnitData();
		int curUnit = 1;
		int num = 0;
		unit = unitData.get(0);
		
		db.beginTransaction();
		for (int i = 0; i < count; i++) {
			if(num >= unit.count){
				curUnit ++;
				unit = unitData.get(curUnit - 1);
				num = 0;
			}
			db.setUnit(i + 1, curUnit);
			num++;
		}
		db.clearLog();
		db.endTransaction();
		db.close();
		
		setWordOrder(this, false);
		mpDialog.dismiss();
	
	}
	
	/**
	 * Same split as genNormalUnit, but the word ids are first shuffled by swapping each position
	 * with a random one anywhere in the array, and the word order flag is set to true.
	 */
	public void genRandomUnit(Context context) {
		ProgressDialog mpDialog =  showProgressDialog(context);

		DBAdapter db = new DBAdapter(context);
		db.open();
		int count = db.queryWordCount(null);

		int[] order = new int[count];
		for (int i = 0; i < count; i++) {
			order[i] = i + 1;
		}

		// 打乱单词顺序
		for (int i = 0; i < count; i++) {
			int tmp = order[i];
			int s = (int) (Math.random() * count);
			order[i] = order[s];
			order[s] = tmp;
		}

		Unit unit = null;
		unitData = getUnitData();
		int curUnit = 1;
		int num = 0;
		unit = unitData.get(0);
		db.beginTransaction();
		for (int i = 0; i < count; i++) {
			if(num >= unit.count){
				curUnit ++;
				unit = unitData.get(curUnit - 1);
				num = 0;
			}
			db.setUnit(order[i], curUnit);
			num++;
		}
		db.clearLog();
		db.endTransaction();
		order = null;
		db.close();
		setWordOrder(this, true);
		mpDialog.dismiss();
	}
	
	/**
	 * Shows a spinner the user cannot cancel; the caller owns it and must dismiss it.
	 */
	public ProgressDialog showProgressDialog(Context context){
		ProgressDialog mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		mpDialog.show();
		return mpDialog;
	}
	
}
