/*
 * Loads search suggestions for one keyword through NodeCache. parse turns the response into its
 * "result" JSON array. onSuccess then refills a slot of the fragment's results with at most six
 * items and shows that slot. Replies for a keyword no longer in the fragment's keyword list are
 * dropped.
 */
package com.zalratec.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalratec.control.NodeCache;

class SuggestResultCallback implements NodeCache.LoadCallback {

	final SearchSuggestFragment fragment;
	private final String keyword;
	SuggestResultCallback(SearchSuggestFragment fragment, String keyword) {
		this.fragment = fragment;
		this.keyword = keyword;
	}
	
	@Override
	public void onSuccess(Object result) {
	    JSONArray jsonArray = (JSONArray) result;
	    showSuggestions(jsonArray);
	}

	@Override
	public Object parse(String response) {
		return parseJson(response);
	}

	@Override
	public void onError(String result) {

	}
	
	public JSONArray parseJson(String content) {
	  	JSONArray jsonArray = null;
		// A null body, invalid JSON or a reply without a "result" array each yield null.
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				jsonArray = jsonObject.optJSONArray("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    return jsonArray;
	}
	
	public void showSuggestions(JSONArray jsonArray) {
		// 关键词已不在当前列表中时，舍弃这个数据
        if (fragment.keywords != null && !fragment.keywords.contains(keyword)) {
        	return;
        }
		
		// The chosen slot becomes current only if the refill below keeps at least one item.
		int slot = fragment.pickSlot();
		fragment.results[slot].clear();
        // The loop stops at six kept items or at the array's end. Nodes that are not objects or
        // lack "word" are skipped.
        for (int i = 0; i < jsonArray.length() && fragment.results[slot].size() < 6; i++) {
            JSONObject node = jsonArray.optJSONObject(i);
            if (node == null || !node.has("word")) {
            	continue;
            }
            
            SearchSuggestFragment.SuggestItem item = fragment.new SuggestItem();
            item.word = node.optString("word");
            item.id = node.optString("id");
            item.category = node.optString("category");
            // Items in category "all" are left out. optString returns "" for a missing key, so a
            // node without a category is still kept.
            if (keyword != null && item.category != null && !item.category.equals("all")) {
            	fragment.results[slot].add(item);
            }
        }
        
        if (fragment.results[slot].size() != 0) {
        	fragment.currentSlot = slot;
        	fragment.refreshSuggestions();
        }
	}
	
}
