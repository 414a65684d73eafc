/*
 * Opens the tag book list for one fixed tag name, wrapped in a ReaderConfig.Item built anew on
 * each click.
 */
package com.zalratec.activity;

import android.view.View;

import proto.ReaderConfig;

class NetInfoTagClickListener implements View.OnClickListener {
    final NetInfoActivity activity;

    NetInfoTagClickListener(NetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BookTagsListActivity.start(this.activity, ReaderConfig.Item.newBuilder().setName("玄幻").build());
    }
}
