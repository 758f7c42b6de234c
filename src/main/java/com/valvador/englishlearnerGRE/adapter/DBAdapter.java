/*
 * Stores the word list, notes, study logs and settings in one SQLite database, and per-word web
 * translations either in that same database or in a separate file found on external storage.
 * Callers build an adapter, call open() to get both handles, then query or write, and call close()
 * when done. Every word search goes through queryWord(selection, groupBy, limit, orderBy), which
 * returns a cursor already moved to its first row and left open for the caller. Schema creation
 * and upgrades run in the inner helper when the main database is opened.
 */
package com.valvador.englishlearnerGRE.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.valvador.englishlearnerGRE.LearnLog;
import com.valvador.englishlearnerGRE.R;
import com.valvador.englishlearnerGRE.util.WordItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库工具类
 *
 */
public class DBAdapter {
	private static final String TAG = "DBAdapter";  
	private static final String DATABASE_NAME = "englishlearnerGRE.db";
	private static final String DATABASE_WEB_NAME = "webtrans.db";
	/**
	 * Raising this makes the main helper run onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 9;
	/**
	 * The web-translation helper ignores upgrades, so raising this changes no schema.
	 */
	private static final int DATABASE_WEB_VERSION = 9;

	private static final String DATABASE_TABLE_NOTE = "note";
	private static final String DATABASE_TABLE_CONF = "conf";
	private static final String DATABASE_TABLE_STATIC = "static";
	private static final String DATABASE_TABLE_WEB_TRANS = "word_detail";
	private static final String DATABASE_TABLE_LOG = "log";

	public static final String KEY_WORD = "word";
	public static final String KEY_UNIT = "unit";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TRANS = "trans";
	public static final String KEY_SCORE = "score";
	public static final String KEY_MARK_STAR = "mark_star";
	public static final String KEY_CORRECT = "correct";
	public static final String KEY_WRONG = "wrong";
	public static final String KEY_TIME = "time";
	
	public static final String KEY_NOTE = "note";
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";
	public static final String KEY_ROWID = "_id";

	public static final String KEY_WEB_TRANS = "web_trans";

	public static final String KEY_LOG_UNIT = "unit";
	public static final String KEY_LOG_SCORE = "score";
	public static final String KEY_LOG_GRADE = "grade";
	public static final String KEY_LOG_START_DATE = "start_date";
	public static final String KEY_LOG_DURATION = "duration";
	public static final String KEY_LOG_MAX_COMBO = "max_combo";
	public static final String KEY_LOG_MARVELOUS = "marvelous";
	public static final String KEY_LOG_PERFECT = "perfect";
	public static final String KEY_LOG_GREAT = "great";
	public static final String KEY_LOG_GOOD = "good";
	public static final String KEY_LOG_OK = "ok";
	public static final String KEY_LOG_BOO = "boo";
	
	/**
	 * Helper for the main database file; db is its writable handle, set only by open().
	 */
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	/**
	 * Either the same helper as DBHelper or one for an external web-translation file; dbDetail is
	 * then the same handle as db or a second one.
	 */
	private DatabaseHelper DBHelperDetail;
	private SQLiteDatabase dbDetail;

	private final Context mContext;

	/**
	 * The word table; score, mark_star, correct, wrong and time start null and are filled in later
	 * by UpdateWord.
	 */
	private static final String DATABASE_CREATE_STATIC = " create table if not exists "
			+ DATABASE_TABLE_STATIC
			+ " (_id integer primary key autoincrement, "
			+ KEY_WORD
			+ " text not null,"
			+ KEY_UNIT
			+ " integer not null,"
			+ KEY_TYPE
			+ " text not null,"
			+ KEY_TRANS + " text not null," + KEY_SCORE + " integer, " 
			+ KEY_MARK_STAR+ " integer, " 
			+ KEY_CORRECT+ " integer,"
			+ KEY_WRONG+ " integer, " + KEY_TIME + " long" + " );";

	private static final String DATABASE_CREATE_WEB_TRANS = " create table if not exists "
			+ DATABASE_TABLE_WEB_TRANS
			+ " (_id integer primary key autoincrement, "
			+ KEY_WORD
			+ " text not null,"
			+ KEY_WEB_TRANS
			+ " blob"
			+ ");";
	
	private static final String DATABASE_CREATE_NOTE = " create table if not exists "
		+ DATABASE_TABLE_NOTE
		+ " ("
		+ KEY_ROWID
		+ " integer primary key, "
		+ KEY_NOTE
		+ " text not null"
		+ ");";

	private static final String DATABASE_CREATE_LOG = " create table if not exists "
		+ DATABASE_TABLE_LOG
		+ " ("
		+ KEY_ROWID
		+ " integer primary key, "
		+ KEY_LOG_UNIT
		+ " text not null, "
		+ KEY_LOG_SCORE
		+ " integer not null, "
		+ KEY_LOG_GRADE
		+ " text not null, "
		+ KEY_LOG_START_DATE
		+ " long, "
		+ KEY_LOG_DURATION
		+ " long, "
		+ KEY_LOG_MAX_COMBO
		+ " integer, "
		+ KEY_LOG_MARVELOUS + " integer,"
		+ KEY_LOG_PERFECT + " integer,"
		+ KEY_LOG_GREAT + " integer,"
		+ KEY_LOG_GOOD + " integer,"
		+ KEY_LOG_OK + " integer,"
		+ KEY_LOG_BOO + " integer"
		+ ");";
	
	private static final String DATABASE_CREATE_CONF = " create table if not exists "
		+ DATABASE_TABLE_CONF
		+ " ("
		+ KEY_ROWID
		+ " integer primary key autoincrement, "
		+ KEY_NAME
		+ " text not null,"
		+ KEY_VALUE
		+ " text"
		+ ");";
	
	public DBAdapter(Context ctx) {
		this(ctx, false);
	}

	/**
	 * With gre false, or when no external file is found, web translations live in the main
	 * database's word_detail table.
	 */
	public DBAdapter(Context ctx, boolean gre) {
		mContext = ctx.getApplicationContext();
		DBHelper = new DatabaseHelper(mContext);

		String webDBName = null;
		if (gre)
			webDBName = getWebDB();

		if (webDBName == null) {
			DBHelperDetail = DBHelper;
		} else {
			// The found path is passed as the database name, so this helper opens the external
			// file.
			DBHelperDetail = new DatabaseHelper(mContext, webDBName,
					DATABASE_WEB_VERSION);
		}
	}

	/**
	 * Always uses the given name for web translations, with no search of external storage.
	 */
	public DBAdapter(Context ctx, String webDBName) {
		mContext = ctx.getApplicationContext();
		DBHelper = new DatabaseHelper(mContext);

		DBHelperDetail = new DatabaseHelper(mContext, webDBName,
				DATABASE_WEB_VERSION);
	}

	/**
	 * Tries each root in order and, under each, prefers <root>/dtwords/<app_bref>/webtrans.db over
	 * <root>/dtwords/webtrans.db; the first existing file wins and null means none was found.
	 */
	private String getWebDB() {
		ArrayList<String> sdPaths = new ArrayList<String>();
		sdPaths.add(Environment.getExternalStorageDirectory().getPath());
		sdPaths.add("/sdcard");
		sdPaths.add("/sd");
		sdPaths.add("/sdcard-ext");
		sdPaths.add("/sd-ext");

		String webDBName = null;
		String appBref = mContext.getResources().getString(R.string.app_bref);
		for (String sdPath : sdPaths) {
			File filea = new File(sdPath + "/dtwords/" + appBref + "/"
					+ DATABASE_WEB_NAME);
			File fileb = new File(sdPath + "/dtwords/" + DATABASE_WEB_NAME);
			if (filea.exists()) {
				webDBName = sdPath + "/dtwords/" + appBref + "/"
						+ DATABASE_WEB_NAME;
			} else if (fileb.exists()) {
				webDBName = sdPath + "/dtwords/" + DATABASE_WEB_NAME;
			}

			if (webDBName != null)
				break;
		}
		return webDBName;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeQuote(String value) {
		// A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * One class serves both files; isWebTrans is true only for the external-file constructor, and
	 * it switches off the upgrade steps.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		boolean isWebTrans = false;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		DatabaseHelper(Context context, String dbName, int version) {
			super(context, dbName, null, version);
			isWebTrans = true;
		}

		/**
		 * Every statement uses "if not exists", so onUpgrade can rerun this to add only the
		 * missing tables; the web file gets all five tables too. An exception skips the statements
		 * after it and is only printed.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(DATABASE_CREATE_STATIC);
				db.execSQL(DATABASE_CREATE_WEB_TRANS);
				db.execSQL(DATABASE_CREATE_NOTE);
				db.execSQL(DATABASE_CREATE_LOG);
				db.execSQL(DATABASE_CREATE_CONF);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Examples with newVersion 9: from 3, the word and note tables are rebuilt, then log and
		 * the rest are added; from 5, the word table is dropped and recreated empty; from 7, no
		 * table is dropped and onCreate adds only missing ones.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (!isWebTrans) {
				Log
						.w(TAG, "Upgrading database from version " + oldVersion
								+ " to " + newVersion
								+ ", which will destroy all old data");
				boolean isUpdated = false;
				try {
					if (oldVersion <= 3 && newVersion >= 4) {
						updateVersion3to4(db);
						isUpdated = true;
					}

					if (oldVersion <= 4 && newVersion >= 5) {
						updateVersion4to5(db);
					}
					
					// A word table from before version 7 is dropped unless updateVersion3to4 has
					// just made it anew; onCreate then adds every table still missing.
					if (!isUpdated) {
						if (oldVersion <= 6) {
							db.execSQL("DROP TABLE IF EXISTS "
									+ DATABASE_TABLE_STATIC);
						}
					}
					onCreate(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void updateVersion3to4(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STATIC);
			db.execSQL(DATABASE_CREATE_NOTE);
			db.execSQL(DATABASE_CREATE_STATIC);
		}
		
		private void updateVersion4to5(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_LOG);
		}
	}

	
	/**
	 * Must run before any other query method, since db and dbDetail are null until here; when both
	 * helpers are the same, one handle serves both.
	 */
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		if (DBHelper == DBHelperDetail) {
			dbDetail = db;
		} else {
			dbDetail = DBHelperDetail.getWritableDatabase();
		}
		return this;
	}

	/**
	 * After this, open() must be called again before any further query.
	 */
	public void close() {
		DBHelper.close();
		DBHelperDetail.close();
	}
	
	/**
	 * Only valid after open(), because it dereferences both handles.
	 */
	public boolean isOpen() {
		return db.isOpen() && dbDetail.isOpen();
	}
	
	/**
	 * The transaction covers only the main database, not a separate web-translation file.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	public void endTransaction() {
		// The transaction is always marked successful first, so every change since
		// beginTransaction is committed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	/**
	 * Wraps every element in separators: {"1","2"} with "," gives ",1,2,"; a null or empty array
	 * gives "".
	 */
	public String ArrayToString(String[] array, String seprator) {
		String result = "";
		if (array!=null && array.length>0) {
			for (int i=0;i<array.length;i++) {
				result += seprator;
				result += array[i];
			}
			result += seprator;
		}
		return result;
	}
	
	/**
	 * Returns the first matching value, or null if the name is not stored.
	 */
	public String getConf(String name){
		String value = null;
		Cursor mCursor = db.query(false, DATABASE_TABLE_CONF, new String[] {KEY_VALUE},KEY_NAME + "=?", new String[]{name},
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		if (mCursor.getCount()>0) {
			value = mCursor.getString(0);
		}
		mCursor.close();
		return value;
	}
	
	/**
	 * update returns the number of changed rows, insert the new row id or -1, so the result means
	 * different things per branch. If several rows share the name, all are updated.
	 */
	public long setConf(String name, String value) { 
		
		Cursor c = db.rawQuery("SELECT * FROM " + DATABASE_TABLE_CONF+ " WHERE "+ KEY_NAME+ "=?", new String[]{name});
		final boolean exist = c.getCount() > 0;
		c.close();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_VALUE, value);
		
		if (exist) {
			return db.update(DATABASE_TABLE_CONF, initialValues, KEY_NAME+ "=?", new String[]{name});
		} else {
			return db.insert(DATABASE_TABLE_CONF, null, initialValues);
		}
	}
	
	/**
	 * grade is stored as its enum ordinal, so reordering that enum changes what stored rows mean;
	 * date must be non-null.
	 */
	public long insertLog(LearnLog log) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOG_UNIT, ArrayToString(log.units, ","));
		initialValues.put(KEY_LOG_SCORE, log.score);
		initialValues.put(KEY_LOG_GRADE, log.grade.ordinal());
		initialValues.put(KEY_LOG_START_DATE, log.date.getTime());
		initialValues.put(KEY_LOG_DURATION, log.duration);
		
		initialValues.put(KEY_LOG_MAX_COMBO, log.max_combo);
		initialValues.put(KEY_LOG_MARVELOUS, log.marvelous);
		initialValues.put(KEY_LOG_PERFECT, log.perfect);
		initialValues.put(KEY_LOG_GREAT, log.great);
		initialValues.put(KEY_LOG_GOOD, log.good);
		initialValues.put(KEY_LOG_OK, log.ok);
		initialValues.put(KEY_LOG_BOO, log.boo);

		return db.insert(DATABASE_TABLE_LOG, null, initialValues);
	}
	
	public long updateLog(LearnLog log) {
		// Matches the single row whose _id equals log.id.
		return updateLog(log, KEY_ROWID + "=?", new String[]{log.id + ""});
	}
	
	/**
	 * whereCause is raw SQL with ? placeholders filled from whereArg; every log field is
	 * overwritten.
	 */
	public long updateLog(LearnLog log, String whereCause, String[] whereArg) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOG_UNIT, ArrayToString(log.units, ","));
		initialValues.put(KEY_LOG_SCORE, log.score);
		initialValues.put(KEY_LOG_GRADE, log.grade.ordinal());
		initialValues.put(KEY_LOG_START_DATE, log.date.getTime());
		initialValues.put(KEY_LOG_DURATION, log.duration);
		
		initialValues.put(KEY_LOG_MAX_COMBO, log.max_combo);
		initialValues.put(KEY_LOG_MARVELOUS, log.marvelous);
		initialValues.put(KEY_LOG_PERFECT, log.perfect);
		initialValues.put(KEY_LOG_GREAT, log.great);
		initialValues.put(KEY_LOG_GOOD, log.good);
		initialValues.put(KEY_LOG_OK, log.ok);
		initialValues.put(KEY_LOG_BOO, log.boo);
		
		return db.update(DATABASE_TABLE_LOG, initialValues, whereCause, whereArg);
	}
	
	/**
	 * where is raw SQL with no arguments; null selects every row. The cursor comes back on its
	 * first row and must be closed by the caller.
	 */
	public Cursor queryLog(String where) {
		Cursor mCursor = db.query(false, DATABASE_TABLE_LOG, new String[] {
				KEY_ROWID,
				KEY_LOG_UNIT,
				KEY_LOG_SCORE,
				KEY_LOG_GRADE,
				KEY_LOG_START_DATE,
				KEY_LOG_DURATION,
				KEY_LOG_MAX_COMBO, 
				KEY_LOG_MARVELOUS,
				KEY_LOG_PERFECT, 
				KEY_LOG_GREAT, 
				KEY_LOG_GOOD, 
				KEY_LOG_OK,
				KEY_LOG_BOO
				}, where, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Same as queryLog(where), with orderBy passed as the SQL ORDER BY text.
	 */
	public Cursor queryLog(String where, String orderBy) {
		Cursor mCursor = db.query(false, DATABASE_TABLE_LOG, new String[] {
				KEY_ROWID,
				KEY_LOG_UNIT,
				KEY_LOG_SCORE,
				KEY_LOG_GRADE,
				KEY_LOG_START_DATE,
				KEY_LOG_DURATION,
				KEY_LOG_MAX_COMBO, 
				KEY_LOG_MARVELOUS,
				KEY_LOG_PERFECT, 
				KEY_LOG_GREAT, 
				KEY_LOG_GOOD, 
				KEY_LOG_OK,
				KEY_LOG_BOO
				}, where, null, null, null, orderBy, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public long clearLog() {
		return db.delete(DATABASE_TABLE_LOG, null, null);
	}
	
	/**
	 * The row id is chosen by the caller; an id already present makes the insert fail and return
	 * -1.
	 */
	public long insertNote(int rowId, String note) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, rowId);
		initialValues.put(KEY_NOTE, note);
		
		return db.insert(DATABASE_TABLE_NOTE, null, initialValues);
	}
	
	public long updateNote(int rowId, String note) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTE, note);

		return db.update(DATABASE_TABLE_NOTE, args, KEY_ROWID + "=" + rowId, null);
	}

	public long deleteNote(int rowId) {
		return db.delete(DATABASE_TABLE_NOTE, KEY_ROWID + "=" + rowId, null);
	}
	
	/**
	 * Returns null when no note has this id.
	 */
	public String queryNote(int rowId) {
		String note = null;
		Cursor mCursor = 
		db.query(false, DATABASE_TABLE_NOTE, new String[] { KEY_ROWID, KEY_NOTE },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if(mCursor!=null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
			note = mCursor.getString(1);
		}
		if (mCursor != null)
			mCursor.close();
		return note;
	}
	
	/**
	 * Moves one word row to another unit and returns the number of rows changed.
	 */
	public long setUnit(int rowId, int unit) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_UNIT, unit);
		
		return db.update(DATABASE_TABLE_STATIC, initialValues, KEY_ROWID + "=" + rowId, null);
	}
	
	public long clearWord() { 
		return db.delete(DATABASE_TABLE_STATIC, null, null);
	}
	
	/**
	 * Deletes only the words of one unit.
	 */
	public long clearWord(int unit) { 
		return db.delete(DATABASE_TABLE_STATIC, KEY_UNIT + " = " + unit, null);
	}
	
	/**
	 * 将一个单词插入到单词表中 word shouldn't be null;
	 * 
	 * @param word
	 * @param unit
	 * @param type
	 *            type of word
	 * @param trans
	 *            Chinese translation
	 * @return rowId if insert successfully, -1 otherwise
	 */
	public long insertWord(String word, int unit, String type, String trans) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WORD, word);
		initialValues.put(KEY_UNIT, unit);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_TRANS, trans);

		return db.insert(DATABASE_TABLE_STATIC, null, initialValues);
	}

	/**
	 * Writes the progress fields and unit of one row found by rowId; word, type and trans are left
	 * as they are.
	 */
	public long UpdateWord(WordItem item) {
		ContentValues args = new ContentValues();
		args.put(KEY_SCORE, item.score);
		args.put(KEY_MARK_STAR, item.mark);
		args.put(KEY_CORRECT, item.correct);
		args.put(KEY_WRONG, item.wrong);
		args.put(KEY_TIME, item.time);
		args.put(KEY_UNIT, item.unitId);

		return db.update(DATABASE_TABLE_STATIC, args, KEY_ROWID + "="
				+ item.rowId, null);
	}
	
	/**
	 * Every row with this exact word gets the new translation; the result is the count of changed
	 * rows.
	 */
	public long updateWordTrans(String word, String trans) {
		ContentValues args = new ContentValues();
		args.put(KEY_WORD, word);
		args.put(KEY_TRANS, trans);

		return db.update(DATABASE_TABLE_STATIC, args, KEY_WORD + "=?", new String[]{word});
	}

	/**
	 * A limit of zero or less means no limit; selection and groupBy are raw SQL. Column order here
	 * is what callers read by index: 0 _id, 1 word, 2 unit, 3 type, 4 trans.
	 */
	public Cursor queryWord(String selection, String groupBy, int limit, String orderBy) {
		Cursor mCursor = db.query(false, DATABASE_TABLE_STATIC, new String[] {
				KEY_ROWID, KEY_WORD, KEY_UNIT, KEY_TYPE, KEY_TRANS, KEY_SCORE, KEY_MARK_STAR, KEY_CORRECT, KEY_WRONG, KEY_TIME }, 
				selection, null, 
				groupBy, null, 
				orderBy, (limit <= 0)?null:(limit+""));

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 根据word查询
	 * @param word
	 * @return cursor;
	 */
	public Cursor queryWord(String word) {
		// For "don't" this builds "(word = 'don''t')"; at most one row is returned.
		String selection = "(word = '" + escapeQuote(word) + "')";
		return queryWord(selection, null, 1, null);
	}
	
	/**
	 * A mark of -1 skips the mark filter.
	 */
	public Cursor queryWord(String filter, int limit, String orderby) {
		return queryWord(filter, -1, limit, orderby);
	}
	
	/**
	 * Matches the filter as a substring of the word or the translation; a mark above zero also
	 * keeps only rows whose mark_star shares a bit with it, e.g. mark 8 keeps 9 but not 3.
	 */
	public Cursor queryWord(String filter, int mark, int limit, String orderby) {
		String escaped = escapeQuote(filter);
		String selection = "(word like '%" + escaped + "%') or (trans like '%" + escaped + "%')";
		if( mark > 0) {
			selection = "(" + selection + ") and (mark_star & " + mark + ")";
		}
		return queryWord(selection, null, limit, orderby);
	}
	
	/**
	 * units, when not null, must hold at least one element; {2,5} adds "unit = '2' or unit = '5'"
	 * to the search.
	 */
	public Cursor queryWord(String filter, int mark, int limit, String orderby, int[] units) {
		String escaped = escapeQuote(filter);
		String selection = "(word like '%" + escaped + "%') or (trans like '%" + escaped + "%')";
		if( mark > 0) {
			selection = "(" + selection + ") and (mark_star & " + mark + ")";
		}
		if (units != null) {
			String unitSelection = KEY_UNIT + " = '"+ units[0] +"'";
			for(int i=1;i<units.length;i++)
				unitSelection += " or " + KEY_UNIT + " = '"+ units[i] +"'";
			
			selection = "(" + selection + ") and (" + unitSelection + ")";
		}
		return queryWord(selection, null, limit, orderby);
	}
	
	public Cursor queryWordByUnit(int[] units) {
		return queryWordByUnit(units, false);
	}

	/**
	 * units must not be empty, since units[0] is read first.
	 */
	public Cursor queryWordByUnit(int[] units, boolean onlyUnlearned) {
		String selection = KEY_UNIT + " = '"+ units[0] +"'";
		for(int i=1;i<units.length;i++)
			selection += " or " + KEY_UNIT + " = '"+ units[i] +"'";
		
		if (onlyUnlearned) {
			// 8 is the "knew" bit of mark_star
			selection = "(" + selection + ") and ((" +KEY_MARK_STAR +" is null) or (not " +KEY_MARK_STAR +" & " + 8 +"))";
		}
		return queryWord(selection, null, 0, null);
	}
	

	public Cursor queryWordByMark() {
		// Any word with a nonzero mark, whatever its bits.
		String selection = KEY_MARK_STAR + " > 0" ;
		return queryWord(selection, null, 0, null);
	}
	
	public Cursor queryWordByWrongRate(int limit) {
		// SQLite divides integers to an integer, so 3 wrong and 2 correct sort as 1; a zero or
		// null correct count gives null, which sorts last in descending order.
		String orderBy = "("+KEY_WRONG+"/"+KEY_CORRECT+")";
		orderBy += " desc";
		String selection = KEY_WRONG + " > 0" ;
		return queryWord(selection, null, limit, orderBy);
	}
	
	public int queryWronglyWordCount() {
		String selection = KEY_WRONG + " > 0" ;
		return queryWordCount(selection);
	}
	
	/**
	 * count(*) always yields one row, so the cursor is read without checking its size; selection
	 * is raw SQL and null counts every word.
	 */
	public int queryWordCount(String selection) {
		int count = 0;

		Cursor mCursor = db.query(false, DATABASE_TABLE_STATIC, new String[] {
				"count(*)" }, 
				selection, null, 
				null, null, 
				null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			count = mCursor.getInt(0);
			mCursor.close();
		}
		return count;
	}
	
	public Cursor queryAutoCompleteSuggestion(String input,int Maximum_Count) {
		// Prefix match: input "ab" finds every word starting with "ab"; a count of zero or less
		// means no limit.
		String selection = KEY_WORD + " like '" + escapeQuote(input) + "%'";
		
		return queryWord(selection, null, Maximum_Count, null);
	}

	/**
	 * 将一个网络英汉翻译插入到单词详情表中
	 * 
	 * @param word
	 * @param strItems
	 * @return rowId if insert successfully, -1 otherwise
	 */
	public long insertWebTrans(String word, byte[] strItems) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WORD, word);
		initialValues.put(KEY_WEB_TRANS, strItems);

		// Goes to dbDetail, so the entry lands in the external file when one was found.
		return dbDetail.insert(DATABASE_TABLE_WEB_TRANS, null, initialValues);
	}

	/**
	 * Return a Cursor over the web translation entries of the given word
	 * 
	 * @return Cursor over the matching entries
	 * @throws SQLException
	 *             if the entries could not be retrieved
	 */
	public Cursor getWebTrans(String word) throws SQLException {

		// Returns every entry stored for the word, not just one, with the cursor on its first row.
		Cursor mCursor = dbDetail.query(false, DATABASE_TABLE_WEB_TRANS,
				new String[] { KEY_ROWID, KEY_WORD, KEY_WEB_TRANS },
				KEY_WORD + "='" + escapeQuote(word) + "'", null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

}
