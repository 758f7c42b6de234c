/*
 * Holds the results of one recorded study session. fromCursor fills it from the cursor's current
 * row, looking up each column by name, so the row must carry every column read here.
 */
package com.valvador.englishlearnerGRE;

import android.database.Cursor;

import java.util.Date;

public class LearnLog {
    public int id;
    public String[] units;
    public Date date;
    public int max_combo;
    public int marvelous, perfect, great, good, ok, boo;
    public ScoreGrade grade;
    public int score;
    public long duration;

    public static LearnLog fromCursor(Cursor cur) {
        LearnLog log = new LearnLog();
        log.id = cur.getInt(cur.getColumnIndex("_id"));
        String units = cur.getString(cur.getColumnIndex("unit"));
        // The unit column holds a bracketed, comma-separated list; dropping the first and last
        // characters and then splitting turns "[3,7]" into {"3","7"}; any spaces stay in the
        // parts.
        log.units = units.substring(1, units.length() - 1).split(",");
        log.score = cur.getInt(cur.getColumnIndex("score"));
        // The grade is stored as an ordinal, so reordering ScoreGrade changes how stored rows
        // read.
        log.grade = ScoreGrade.values()[cur.getInt(cur.getColumnIndex("grade"))];
        log.date = new Date(cur.getLong(cur.getColumnIndex("start_date")));
        log.duration = cur.getLong(cur.getColumnIndex("duration"));
        log.max_combo = cur.getInt(cur.getColumnIndex("max_combo"));
        log.marvelous = cur.getInt(cur.getColumnIndex("marvelous"));
        log.perfect = cur.getInt(cur.getColumnIndex("perfect"));
        log.great = cur.getInt(cur.getColumnIndex("great"));
        log.good = cur.getInt(cur.getColumnIndex("good"));
        log.ok = cur.getInt(cur.getColumnIndex("ok"));
        log.boo = cur.getInt(cur.getColumnIndex("boo"));
        return log;
    }
}
