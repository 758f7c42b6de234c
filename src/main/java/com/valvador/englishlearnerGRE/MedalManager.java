/*
 * Keeps the app's medal groups, loads their counts from the default shared preferences and records
 * new awards. get and getWhenNone pass a key to every group. Each group that reports an award
 * plays a sound if enabled, shows a toast naming the group and saves that group's counts at once.
 * The query methods report which groups and medals have a nonzero count. The groups live in one
 * static array, so every instance shares the same counts.
 */
package com.valvador.englishlearnerGRE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MedalManager {
    /**
     * Group names are the text shown in the award toast and the names isMedalGroupExisted compares
     * against. Medal keys double as preference keys, so renaming one loses its stored count.
     */
    public static String GROUP_COMBO = "连击";
    public static String MAX_COMBO_50 = "max_combo_50";
    public static String MAX_COMBO_100 = "max_combo_100";
    public static String MAX_COMBO_150 = "max_combo_150";
    public static String MAX_COMBO_200 = "max_combo_200";

    public static String GROUP_DAY_UP = "天天向上";
    public static String DAY_DAY_UP_3 = "day_day_up_3";
    public static String DAY_DAY_UP_10 = "day_day_up_10";
    public static String DAY_DAY_UP_30 = "day_day_up_30";
    public static String DAY_DAY_UP_100 = "day_day_up_100";
    public static String DAY_DAY_UP_300 = "day_day_up_300";

    public static String GROUP_TOTAL_SCORE = "累计总分";
    public static String TOTAL_SCORE_10K = "total_score_10k";
    public static String TOTAL_SCORE_30K = "total_score_30k";
    public static String TOTAL_SCORE_100K = "total_score_100k";
    public static String TOTAL_SCORE_300K = "total_score_300k";
    public static String TOTAL_SCORE_1M = "total_score_1m";
    
    public static String GROUP_BLESS = "祝福";
    public static String MEDAL_BLESS = "medal_bless";

    public static String GROUP_SPEED = "速度";
    public static String FAST_SPEED = "fast_speed";
    public static String LOW_SPEED = "low_speed";


    /**
     * The total-score and day-streak groups are unique and ordered, so at most one tier holds a
     * count after an award. The combo, bless and speed groups keep each medal's count on its own.
     */
    private static MedalGroup[] mMedalGroups = {
        new MedalGroup(GROUP_TOTAL_SCORE, true, true, new Medal[] {
                new Medal(TOTAL_SCORE_10K, R.drawable.totalscore_10k, "累计总分达到10000分"),
                new Medal(TOTAL_SCORE_30K, R.drawable.totalscore_30k, "累计总分达到30000分"),
                new Medal(TOTAL_SCORE_100K, R.drawable.totalscore_100k, "累计总分达到100000分"),
                new Medal(TOTAL_SCORE_300K, R.drawable.totalscore_300k, "累计总分达到300000分"),
                new Medal(TOTAL_SCORE_1M, R.drawable.totalscore_1m, "累计总分达到1000000分")
            }),
        new MedalGroup(GROUP_COMBO, false, false, new Medal[] {
                new Medal(MAX_COMBO_50, R.drawable.maxcombo_50, "获得50个连击"),
                new Medal(MAX_COMBO_100, R.drawable.maxcombo_100, "获得100个连击"),
                new Medal(MAX_COMBO_150, R.drawable.maxcombo_150, "获得150个连击"),
                new Medal(MAX_COMBO_200, R.drawable.maxcombo_200, "获得200个连击"),
            }),
        new MedalGroup(GROUP_DAY_UP, true, true, new Medal[] {
                new Medal(DAY_DAY_UP_3, R.drawable.dayup_3, "连续3天完成学习"),
                new Medal(DAY_DAY_UP_10, R.drawable.dayup_10, "连续10天完成学习"),
                new Medal(DAY_DAY_UP_30, R.drawable.dayup_30, "连续30天完成学习"),
                new Medal(DAY_DAY_UP_100, R.drawable.dayup_100, "连续100天完成学习"),
                new Medal(DAY_DAY_UP_300, R.drawable.dayup_300, "连续300天完成学习")
        }),
        new MedalGroup(GROUP_BLESS, false, false, new Medal[] {
              new Medal(MEDAL_BLESS, R.drawable.bless, "来自作者衷心的祝福与感谢")
        }),
        new MedalGroup(GROUP_SPEED, false, false, new Medal[] {
                new Medal(FAST_SPEED, R.drawable.fastest, "以极快速度完成学习"),
                new Medal(LOW_SPEED, R.drawable.lowest, "坚持不懈，持之以恒")
        })
    };

    private SharedPreferences mPreference;
    private Context mContext;

    /**
     * Reading the counts here overwrites the shared static counts with the stored values, so
     * unsaved changes made through another instance are lost.
     */
    public MedalManager(Context context) {
        mContext = context;
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        sync();
    }

    /**
     * The sound plays only when the pref_read_word setting is on (default true), and the player
     * releases itself when it finishes. The view work casts the context to Activity, so award
     * calls need an Activity context.
     */
    private void showMedal(String groupName) {
        if(mContext != null) {
            if(mPreference.getBoolean("pref_read_word", true)) {
                MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.get_medal);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
            
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View layout = inflater.inflate(R.layout.get_medal,
                    (ViewGroup) ((Activity) mContext).findViewById(R.id.get_medal_layout));
            TextView title = (TextView) layout.findViewById(R.id.get_medal_title);
            title.setText("获得新的勋章-" + groupName);
            Toast toast = new Toast(mContext);
            // The toast sits at the top centre, 80 pixels down, for the long duration.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Saves only this group's keys, with a synchronous commit, right after the toast is shown.
     */
    private void getMedal(MedalGroup medalGroup) {

        showMedal(medalGroup.getName());
        SharedPreferences.Editor editor = mPreference.edit();
        medalGroup.commit(editor);
        editor.commit();
    }

    /**
     * A key can reach several groups. Each group that contains it counts it, so every call awards
     * and announces again, even for a medal already held.
     */
    public void get(String key) {
        for(MedalGroup medalGroup: mMedalGroups) {
            if(medalGroup.get(key)) {
                getMedal(medalGroup);
            }
        }
    }
    
    /**
     * Announces and saves only the groups whose getWhenNone returns true, so repeat and lower-tier
     * awards stay silent.
     */
    public void getWhenNone(String key) {
        for(MedalGroup medalGroup: mMedalGroups) {
            if(medalGroup.getWhenNone(key)) {
                getMedal(medalGroup);
            }
        }
    }

    public void sync() {
        for(MedalGroup medalGroup: mMedalGroups) {
            medalGroup.sync(mPreference);
        }
    }

    /**
     * Writes every group's counts and returns whether the synchronous commit succeeded.
     */
    public boolean commit() {
        SharedPreferences.Editor editor = mPreference.edit();
        for(MedalGroup medalGroup: mMedalGroups) {
            medalGroup.commit(editor);
        }
        return editor.commit();
    }

    /**
     * Groups with at least one earned medal, in the static array's order.
     */
    public ArrayList<MedalGroup> getExistedMedalGroups() {
        ArrayList<MedalGroup> medalGroups = new ArrayList<MedalGroup>();
        for(MedalGroup medalGroup: mMedalGroups) {
            if(medalGroup.isExisted()) {
                medalGroups.add(medalGroup);
            }
        }
        return medalGroups;
    }

    /**
     * Matches on the display name, such as GROUP_COMBO, not on a medal key.
     */
    public boolean isMedalGroupExisted(String name) {
        boolean result = false;
        for(MedalGroup medalGroup: mMedalGroups) {
            if(medalGroup.getName().equals(name) && medalGroup.isExisted()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True once any group holds the key with a count above 0.
     */
    public boolean isMedalExisted(String key) {
        boolean result = false;
        for(MedalGroup medalGroup: mMedalGroups) {
            if(medalGroup.isExisted(key) && medalGroup.isExisted()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
