/*
 * Click on the dialog's main layout. It starts the animated hide, but only while the dialog is
 * showing.
 */
package com.zalratec.view;

import android.view.View;

class HideOnClickListener implements View.OnClickListener {
    final ReaderBarDialog dialog;

    HideOnClickListener(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.hide();
        }
    }
}
