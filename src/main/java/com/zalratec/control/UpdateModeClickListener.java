package com.zalratec.control;

import android.view.View;

import com.zalratec.activity.ContentActivity;
import com.shuqi.cont1.R;

 class UpdateModeClickListener implements View.OnClickListener {
	final ContentManager manager;

     UpdateModeClickListener(ContentManager contentmanager) {
        manager = contentmanager;
    }

    /**
     * Leaves local mode, shows the update tip, refreshes the next chapter and restarts the reader.
     */
    public void onClick(View v) {
        manager.loader.updateLocalMode(false);
        manager.updateTips(manager.context.getString(R.string.in_update_mode));
        manager.loader.updateChapter(manager.chapterIndex + 1, "", "", "");
        ((ContentActivity) manager.context).reinitReader();
    }
}
