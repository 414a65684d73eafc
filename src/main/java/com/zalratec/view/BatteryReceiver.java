/*
 * Broadcast receiver that passes the battery level from each battery intent to the footer drawing
 * helper of one HorizontalReaderView.
 */
package com.zalratec.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 监听电量变化，更新横向阅读页脚的电量显示
 */
class BatteryReceiver extends BroadcastReceiver {
    final HorizontalReaderView readerView;

    BatteryReceiver(HorizontalReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to -1 when the intent has no level extra.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Before the reader view has its drawing helper, the update is dropped.
        if (readerView.drawHelper != null) {
            readerView.drawHelper.setBatteryLevel(level);
        }
    }
}
