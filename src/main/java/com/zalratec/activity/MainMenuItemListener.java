/*
 * Dispatches the main activity's more-menu choices by position: 0 toggles grid versus list shelf
 * layout, 1 to 3 open the cache, reading record and local book screens, 4 toggles the lock, 5
 * opens settings.
 */
package com.zalratec.activity;

import com.zalratec.control.MoreMenuManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.localreader.LocalBookBrowseActivity;
import com.zalratec.view.SelectContentDialog;
import com.utils.config.Config;

class MainMenuItemListener implements SelectContentDialog.ItemSelectListener {
    final MainActivity activity;

    MainMenuItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        switch (position) {
            case 0:
                // The new value is the inverse of Config.useGridView as it stands, so each tap
                // flips it.
                ReadSettings.setUseGridView(!Config.useGridView);
                this.activity.reloadShelfList();
                this.activity.moreMenuDialog.setItemText(0, this.activity.moreMenuItems[0]);
                return;
            case 1:
                this.activity.openActivity(CacheManagerActivity.class);
                return;
            case 2:
                this.activity.openActivity(ReadRecordActivity.class);
                return;
            case 3:
                this.activity.openActivity(LocalBookBrowseActivity.class);
                return;
            case 4:
                this.activity.toggleLock();
                return;
            case 5:
                // The "update_show_in_setting" mark is set only when item 5 is checked at the
                // moment of selection.
                if (this.activity.moreMenuDialog.isItemChecked(5)) {
                    MoreMenuManager.getInstance(this.activity).markShown("update_show_in_setting");
                }
                this.activity.openActivity(SettingActivity.class);
                return;
            // Positions outside 0 to 5 are ignored.
            default:
                return;
        }
    }
}
