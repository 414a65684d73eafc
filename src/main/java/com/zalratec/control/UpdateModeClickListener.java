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
     * Leaves local mode, shows the update tip, moves the record to the start of the next chapter and restarts the reader.
     */
    public void onClick(View v) {
        manager.loader.updateLocalMode(false);
        manager.updateTips(manager.context.getString(R.string.in_update_mode));
        manager.loader.updateChapter(manager.chapterIndex + 1, "", "", "");
        manager.loader.updatePage(0);
        ((ContentActivity) manager.context).reinitReader();
    }
}
