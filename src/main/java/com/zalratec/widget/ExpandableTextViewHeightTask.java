/*
 * Stores in extraHeight how much taller the owner is than its content view, for example 300 − 240
 * = 60 px.
 */
package com.zalratec.widget;

class ExpandableTextViewHeightTask implements Runnable {
    final ExpandableTextView owner;

    ExpandableTextViewHeightTask(ExpandableTextView view) {
        this.owner = view;
    }

    @Override
    public void run() {
        owner.extraHeight = owner.getHeight() - owner.contentView.getHeight();
    }
}
