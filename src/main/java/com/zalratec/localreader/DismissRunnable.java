/*
 * Posted by the dialog's dismiss(), so that the real close, dismissNow(), runs 100 ms later.
 */
package com.zalratec.localreader;

class DismissRunnable implements Runnable {
    final LocalBookMenuDialog dialog;

    DismissRunnable(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.dismissNow();
    }
}
