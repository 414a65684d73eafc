package com.zalratec.view.callback;

import com.zalratec.control.ThemeManager;

/**
 * What a reader screen offers its views and dialogs: short messages and theme changes.
 */
public interface ReaderCallback {
    /**
     * resId names a string resource.
     */
    void showToast(int resId);

    void showToast(String message);

    boolean onThemeChange(ThemeManager.Theme theme);
}
