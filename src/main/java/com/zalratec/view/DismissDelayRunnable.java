/*
 * Runs after the delay posted by the dialog's dismiss and closes the window immediately.
 */
package com.zalratec.view;

class DismissDelayRunnable implements Runnable {
    final ReaderBarDialog dialog;
    DismissDelayRunnable(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        dialog.dismissNow();
    }
}
