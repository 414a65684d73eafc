package com.zalratec.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtils {

    public static Map<String, String> getStringMap(SharedPreferences sp, String key, Map<String, String> def) {
        Map<String, String> mss = new LinkedHashMap<String, String>();
        String[] ms = sp.getString(key, "").split("\u2642");
        for (int i = 0; i < ms.length; i++) {
            String[] s = ms[i].split("#", 2);
            // "#".split("#", 2) yields two empty strings, so this catches a bare separator as well as an
            // empty key.
            if (!(s.length < 1 || s[0].equals(""))) {
                if (s.length == 1) {
                    mss.put(s[0], "");
                } else {
                    mss.put(s[0], s[1]);
                }
            }
        }
        // A missing key, an empty string and a string with no usable entries all fall back to def.
        if (mss.size() > 0) {
            return mss;
        }
        return def;
    }

    /**
     * Skips empty keys and writes null values as empty strings. It commits right away and returns
     * false only when the editor, the key or the map is null.
     */
    public static boolean putStringMap(SharedPreferences.Editor editor, String key, Map<String, String> value) {
        if (editor != null && key != null && value != null) {
            String s = "";
            for (String k : value.keySet()) {
                String v = value.get(k);
                if (k.equals("")) {
                    continue;
                }
                s += k + "#";
                if (v != null) {
                    s += v + "\u2642";
                } else {
                    s += "" + "\u2642";
                }
            }
            editor.putString(key, s);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * Each entry is split at "=" and its second piece parsed as a JSONObject. An entry that fails
     * to parse is skipped after its stack trace is printed.
     */
    public static Map<String, JSONObject> getJsonMap(SharedPreferences sp, String key, Map<String, JSONObject> def) {
        Map<String, JSONObject> ms = new LinkedHashMap<String, JSONObject>();
        String[] ss = sp.getString(key, "").split(";");
        for (int i = 0; i < ss.length; i++) {
            String[] s = ss[i].split("=");
            try {
                if (!(s.length <= 1 || s[0].equals(""))) {
                    JSONObject jsonObject = new JSONObject(s[1]);
                    ms.put(s[0], jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ms.size() > 0) {
            return ms;
        }
        return def;
    }

    /**
     * The result starts as def. When def is non-null, the parsed items are added into that same
     * set object rather than into a new one.
     */
    public static Set<String> getStringSet(SharedPreferences sp, String key, Set<String> def) {
        Set<String> set = def;

        String str = null;
        try {
            str = sp.getString(key, "");
        } catch (RuntimeException ex) {
            // A value stored as a real string set makes getString throw a ClassCastException. With
            // this exact message the key is removed, and str stays null, so def is returned. Any
            // other exception also returns def.
            if (ex.getMessage().equals("java.util.HashSet cannot be cast to java.lang.String")) {
                sp.edit().remove(key).commit();
            } else {
                return def;
            }
        }
        if (str == null || str.length() == 0) {
            return def;
        }
        String[] ms = str.split(";");
        if (set == null) {
            set = new HashSet<String>();
        }
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].length() != 0) {
                set.add(ms[i]);
            }
        }
        return set;
    }

    /**
     * Boolean, Integer, Long, Float, String and Set values are written and then committed, and the
     * method returns true. A Map goes to putJsonMap, which commits on its own. Any other type
     * returns false without writing.
     */
    public static boolean putValue(SharedPreferences.Editor editor, String key, Object value) {
        boolean b = false;
        if (editor != null && key != null && value != null) {
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // putStringSet does not commit, so the commit below is what saves it. Its return
                // value is not used here.
                putStringSet(editor, key, (Set<?>) value);
            } else {
                if (value instanceof Map) {
                    b = putJsonMap(editor, key, (Map<String, JSONObject>) value);
                }
                return b;
            }
            editor.commit();
            b = true;
        }
        return b;
    }

    /**
     * Joins each element's toString with a trailing ";". For example, {"a","b"} may become "a;b;",
     * in the set's iteration order. An empty set writes nothing and returns false, and this method
     * never commits.
     */
    public static boolean putStringSet(SharedPreferences.Editor editor, String key, Set<?> value) {
        boolean b = false;
        if (editor != null && key != null && value != null && !value.isEmpty()) {
            String str = "";
            Object[] obj = value.toArray();
            for (int i = 0; i < obj.length; i++) {
                str += obj[i].toString() + ";";
            }
            editor.putString(key, str);
            b = true;
        }
        return b;
    }

    /**
     * Writes each non-empty key as key=json;, using each JSONObject's toString, then commits.
     */
    public static boolean putJsonMap(SharedPreferences.Editor editor, String key, Map<String, JSONObject> value) {
        if (editor != null && key != null && value != null) {
            String s = "";
            for (String k : value.keySet()) {
                String v = value.get(k).toString();
                if (k.equals("")) {
                    continue;
                }
                s += k + "=" + v + ";";
            }
            editor.putString(key, s);
            editor.commit();
            return true;
        }
        return false;
    }
}
