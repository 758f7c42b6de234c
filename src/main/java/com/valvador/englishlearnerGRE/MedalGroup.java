/*
 * Tracks the counts of a fixed array of medals and applies the group's award rules when a key
 * comes in. get counts every award, while getWhenNone awards a medal only while its count is zero.
 * In unique groups both reset the other medals to zero. sync loads the counts from preferences and
 * commit writes them to an editor, each under the medal's key.
 */
package com.valvador.englishlearnerGRE;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * A set of related medals shown and stored together. Unique means earning one clears the others'
 * counts; ordered means a tier below one already earned is not awarded.
 */
public class MedalGroup {
    private String name;
    private boolean isUnique, isOrdered;
    private Medal[] mMedals;
    public MedalGroup(String Name, boolean Unique, boolean Ordered, Medal[] medals) {
        name = Name;
        isUnique = Unique;
        isOrdered = Ordered;
        mMedals = medals;
    }

    public String getName() {
        return name;
    }

    public boolean contain(String key) {
        boolean result = false;
        for(Medal medal: mMedals) {
            if(medal.match(key)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true whenever the key belongs to this group, even on repeats: the matching medal's
     * count rises on each call, and in a unique group every other count drops to 0.
     */
    public boolean get(String key) {
        boolean result = false;
        if(contain(key)) {
            for(Medal medal: mMedals) {
                if(medal.match(key)) {
                    medal.Inch();
                } else if(isUnique){
                    medal.setCount(0);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Awards a medal only once. In an ordered group a tier below one already earned is not
     * awarded: it stays silent and leaves the higher tier's count alone.
     */
    public boolean getWhenNone(String key) {
        boolean result = false;
        int oldSelect = -1;
        if(contain(key)) {
            // Walks down from the highest tier to the key's own tier; the contain check guarantees
            // that a match stops the loop. For example, with counts [0,1,0] and the key for tier
            // 0, tier 2 reads 0 and tier 1 reads 1, so it returns false with nothing changed.
            for(int i = mMedals.length - 1; isOrdered && !mMedals[i].match(key); i --) {
                if(mMedals[i].getCount() > 0) {
                    return false;
                }
            }
            // Example in a unique, ordered group: counts [1,0,0] with the key for tier 1 reset
            // tier 0 to 0, raise tier 1 to 1 and return true, giving [0,1,0]. A medal whose count
            // is already above 0 leaves the result false.
            for(int i = 0; i < mMedals.length; i ++) {
                if(mMedals[i].match(key)) {
                    if(mMedals[i].getCount() == 0)
                    {
                        mMedals[i].Inch();
                        if(!isOrdered) {
                            result = true;
                        }
                        else if(oldSelect < 0 || oldSelect < i) {
                            result = true;
                        }
                    }
                } else if(isUnique){
                    mMedals[i].setCount(0);
                }
                if(isOrdered) {
                    if(mMedals[i].getCount() > 0) {
                        oldSelect = i;
                    }
                }
            }
        }
        return result;
    }

    public boolean isExisted() {
        boolean result = false;
        for(Medal medal: mMedals) {
            if(medal.getCount() > 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isExisted(String key) {
        boolean result = false;
        if(contain(key)) {
            for(Medal medal: mMedals) {
                if(medal.getKey().equals(key) && medal.getCount() > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<Medal> getExistedMedal() {
        ArrayList<Medal> medals = new ArrayList<Medal>();
        for(Medal medal: mMedals) {
            if(medal.getCount() > 0) {
                medals.add(medal);
            }
        }
        return medals;
    }

    public void sync(SharedPreferences preference) {
        for(Medal medal: mMedals) {
            medal.setCount(preference.getInt(medal.getKey(), 0));
        }
    }

    /**
     * Only fills the editor; the caller must commit it.
     */
    public void commit(SharedPreferences.Editor editor) {
        for(Medal medal: mMedals) {
            editor.putInt(medal.getKey(), medal.getCount());
        }
    }
}
