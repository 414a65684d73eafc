/*
 * Starts a search for a tapped hot tag, recording it in search history and hiding the keyboard.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalratec.control.SearchHistory;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;

class HotTagItemClickListener implements AdapterView.OnItemClickListener {
    final SearchOutlineFragment fragment;

    HotTagItemClickListener(SearchOutlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tag = ((TextView) view.findViewById(R.id.textview_tag)).getText().toString();
        // History stores the normalized tag while the search that follows uses the raw text; both
        // use type 3.
        SearchHistory.getInstance().addEntry(StringUtils.normalize(tag), 3, true);
        ((SearchActivity) this.fragment.activity).startSearch(tag, 3);
        ((SearchActivity) this.fragment.activity).hideKeyboard();
    }
}
