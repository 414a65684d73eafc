/*
 * Stores in extraHeight how much taller the owner is than its content view, for example 300 − 240
 * = 60 px.
 */
package com.zalratec.widget;

class ExpandableTextViewV2HeightTask implements Runnable {
    final ExpandableTextViewV2 owner;

    ExpandableTextViewV2HeightTask(ExpandableTextViewV2 view) {
        this.owner = view;
    }

    @Override
    public void run() {
        owner.extraHeight = owner.getHeight() - owner.contentView.getHeight();
    }
}
