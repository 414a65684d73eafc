/*
 * Maps ReadSetting's night-mode flag to a reader style, DAY or NIGHT, each carrying its style
 * resource id.
 */
package com.zalratec.control;

import com.zalratec.setting.ReadSetting;
import com.shuqi.cont1.R;

/**
 * 阅读界面的日间/夜间主题，跟随 ReadSetting 的夜间模式。
 */
public class ThemeManager {

    public enum Theme {
        DAY(R.style.ReaderTheme), NIGHT(R.style.ReaderTheme_Night);

        public final int styleId;

        Theme(int styleId) {
            this.styleId = styleId;
        }
    }

    private static ThemeManager instance = null;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Keeps no state; the theme is recomputed from ReadSetting on each call, so a changed setting
     * shows on the next call.
     */
    public Theme getCurTheme() {
        return ReadSetting.getInstance().isNightTheme() ? Theme.NIGHT : Theme.DAY;
    }
}
