/*
 * Locks the content drawer closed whenever it closes and unlocks it while it is open. A swipe
 * therefore cannot reopen it, but the user can still close it once it is open.
 */
package com.zalratec.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * 抽屉锁定监听
 */
class DrawerLockListener extends DrawerLayout.SimpleDrawerListener {
    final ContentActivity activity;

    DrawerLockListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
