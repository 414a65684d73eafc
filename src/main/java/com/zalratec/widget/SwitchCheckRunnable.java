/*
 * Captures a button and a checked state, and applies them through setChecked whenever the runnable
 * is run.
 */
package com.zalratec.widget;

class SwitchCheckRunnable implements Runnable {
    final SwitchButton button;
    private final boolean checked;

    SwitchCheckRunnable(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(checked);
    }
}
