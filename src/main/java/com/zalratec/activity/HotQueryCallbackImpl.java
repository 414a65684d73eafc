/*
 * Turns a hot-query response into tag rows for SearchOutlineFragment; on a network error it toasts
 * and drops the keyword's cache entry instead.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.Toast;

import com.zalratec.control.NodeCache;
import com.shuqi.cont1.R;
import com.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HotQueryCallbackImpl extends NodeCache.SimpleLoadCallback {
    final SearchOutlineFragment fragment;
    private final String keyword;

    HotQueryCallbackImpl(SearchOutlineFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(String result) {
        if (result != null) {
            try {
                JSONArray tagArray = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < tagArray.length(); i++) {
                    // Each tag becomes a one-entry map under "tag", appended to tagList without
                    // clearing it first; for example {"data":["a","b"]} adds {tag=a} and {tag=b}.
                    Map<String, Object> map = new HashMap();
                    map.put("tag", tagArray.getString(i));
                    this.fragment.tagList.add(map);
                }
                this.fragment.hotQueryLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                Logger.e(SearchOutlineFragment.TAG, "load hot query fail:" + e.toString());
                // A parse failure, such as a missing "data" array, clears the whole list, rows
                // added before the failure included, and hides the hot-query area.
                this.fragment.tagList.clear();
                this.fragment.hotQueryLayout.setVisibility(View.GONE);
            }
        }
        // A null result skips parsing, yet the tag page is still shown.
        this.fragment.tagTask = null;
        this.fragment.showTagPage();
    }

    @Override
    public void onError(String errmsg) {
        // A duration of 0 is Toast.LENGTH_SHORT; unlike success, this path does not call
        // showTagPage.
        Toast.makeText(this.fragment.activity, this.fragment.getString(R.string.err_net), 0).show();
        NodeCache.getInstance().remove(this.keyword);
        this.fragment.tagTask = null;
    }
}
