/*
 * Records one-time flags as bits in the "disposable-res" preferences. A flag with the sign bit set
 * is a bitmask kept under "tmp-key" and wiped by clearTempFlags. Any other flag from 0 to 63 is a
 * bit index into "per-0" or "per-1". Methods are synchronized, so each read-modify-commit finishes
 * before the next starts.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.ReaderApplication;

public class DisposableResManager {
    private SharedPreferences prefs;
    private static DisposableResManager instance;

    public static DisposableResManager getInstance(){
        if(instance == null){
            instance = new DisposableResManager();
        }
        return instance;
    }

    public DisposableResManager() {
        prefs = ReaderApplication.getInstance().getSharedPreferences("disposable-res", Context.MODE_PRIVATE);
    }

    /**
     * True while the flag's bits are unset; non-negative flags of 64 and above report false.
     */
    public synchronized boolean isFlagClear(int flag){
        if(prefs == null){
            return false;
        }
        // the sign bit marks a temporary flag kept under "tmp-key"
        if((flag & 0x80000000) != 0){
            int val = (prefs.getInt("tmp-key", 0) & flag);
            return (val & 0x7fffffff) == 0;
        }
        // Example: flag 33 gives group 1, and Java shifts by 33 mod 32, so it tests bit 1 of
        // "per-1".
        int  dim2No = getGroupIndex(flag);
        if(dim2No >= 0){
            int val = prefs.getInt("per-" + dim2No, 0);
            return (val & (1 << flag)) == 0;
        }
        return false;
    }

    public synchronized void setFlag(int flag){
        if(prefs == null){
            return;
        }

        // Temp flags are written here and still pass through the group check below, which skips
        // them unless flag / 32 is 0.
        if((flag & 0x80000000) != 0){
            int val = prefs.getInt("tmp-key", 0);
            if((val & flag & 0x7fffffff) != 0) return;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tmp-key", val | flag);
            editor.commit();
        }

        int  dim2No = getGroupIndex(flag);
        if(dim2No >= 0){
            int val = prefs.getInt("per-" + dim2No, 0);
            if(((1 << flag) & val) ==0){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("per-" + dim2No, val | (1 << flag));
                editor.commit();
            }
        }
    }

    /**
     * Division by 32 picks the preference key, and only groups 0 and 1 exist.
     */
    private int getGroupIndex(int flag) {
        int dim2No = flag / 32;
        if(dim2No >= 2 || dim2No < 0){
            return -1;
        }
        return dim2No;
    }

    public synchronized void clearTempFlags(){
        if(prefs == null){
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("tmp-key");
        editor.commit();
    }
}
