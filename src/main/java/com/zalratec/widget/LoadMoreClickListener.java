/*
 * Handles a tap on the list footer: it switches the footer to its loading look and then calls
 * setAutoAndRefresh(true) on the list.
 */
package com.zalratec.widget;

import android.util.TypedValue;
import android.view.View;

import com.shuqi.cont1.R;

class LoadMoreClickListener implements View.OnClickListener {
    final UpdateV2ListView listView;

    LoadMoreClickListener(UpdateV2ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.loadingView.setVisibility(View.VISIBLE);
        listView.footerTextView.setText(listView.context.getString(R.string.label_source_loading));
        listView.footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listView.getResources().getDimension(R.dimen.micro_text_size));
        listView.footerTextView.setPadding(listView.footerPadding, listView.footerPadding, listView.footerPadding, listView.footerPadding);
        // With its click listener cleared, the footer ignores further taps and cannot run this
        // again until a listener is set anew.
        listView.footerView.setOnClickListener(null);
        listView.setAutoAndRefresh(true);
    }
}
