/*
 * Font download tracker built from a context and a font list. It passes each download update for a
 * font, with its status, to the owning font adapter's updateProgress.
 */
package com.zalratec.activity;

import android.content.Context;

import com.zalratec.control.FontManager;

import java.util.List;

/**
 * 字体下载状态跟踪
 */
class FontListAdapter extends FontManager.FontDownloadTracker {
    final FontSettingActivity.FontAdapter owner;

    FontListAdapter(FontSettingActivity.FontAdapter owner, Context context, List fonts) {
        super(context, fonts);
        this.owner = owner;
    }

    @Override
    public void onDownloadUpdate(FontManager.FontInfo font, FontManager.DownloadStatus status) {
        owner.updateProgress(font, status);
    }
}
