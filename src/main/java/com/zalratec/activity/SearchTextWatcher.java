/*
 * Drives SearchActivity from the search box. Each change is normalized first. An empty result
 * hides the clear button and shows the outline view. Any other text shows the clear button and the
 * suggestion view, and queries suggestions for the normalized text rather than the raw input.
 */
package com.zalratec.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zalratec.utils.StringUtils;

/**
 * Empty input shows the history and hot tags; any text shows the suggestions for it.
 */
class SearchTextWatcher implements TextWatcher {
	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = StringUtils.normalize(s.toString());
		if (StringUtils.isEmpty(text)) {
			activity.clearButton.setVisibility(View.GONE);
			activity.showOutline();
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
			activity.showSuggest();
			activity.suggestFragment.query(text);
		}
	}
}
