/*
 * Click handler for the menu's main layout. A tap there hides the menu while it is showing, which
 * starts the bars' exit animations.
 */
package com.zalratec.localreader;

import android.view.View;

class ContentClickListener implements View.OnClickListener {
    final LocalBookMenuDialog dialog;

    ContentClickListener(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.isShowing()) {
            this.dialog.hide();
        }
    }
}
