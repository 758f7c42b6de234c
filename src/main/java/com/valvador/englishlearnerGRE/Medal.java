/*
 * One medal: a preference key, a drawable resource id, a description and a count of times earned.
 * MedalGroup changes the count, stores it under the key and finds medals through match.
 */
package com.valvador.englishlearnerGRE;

public class Medal {
    private String description, key;
    private int count, resID;

    public Medal(String Key, int ResID, String Description) {
        key = Key;
        resID = ResID;
        description = Description;
    }

    public void Inch() {
        count ++;
    }

    public void setCount(int Count) {
        count = Count;
    }

    public int getCount() {
        return count;
    }

    public int getResId() {
        return resID;
    }

    public String getDesc() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public boolean match(String Key) {
        return key.equals(Key);
    }
}
