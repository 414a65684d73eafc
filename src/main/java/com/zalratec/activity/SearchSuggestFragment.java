/*
 * Holds suggestion results in two lists, and the adapter shows only the one at currentSlot. query
 * records the keyword in a short recent list, builds the suggest URL from the encoded keyword and
 * the user parameters, and hands it to NodeCache with a SuggestResultCallback tied to that
 * keyword. refreshSuggestions redraws the shown slot. Only the latest load task is kept, and
 * onDestroyView cancels it if it is still running.
 */
package com.zalratec.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.NodeCache;
import com.zalratec.control.UCManager;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.UrlConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索建议: words suggested for the text being typed. Answers are filled into the slot not on
 * screen and shown when they arrive; answers for words typed too long ago are dropped.
 */
public class SearchSuggestFragment extends Fragment {
	/**
	 * Upper bound on the keywords list; older entries are dropped from the front.
	 */
	private static final int MAX_KEYWORDS = 5;

	FragmentActivity activity;
	/**
	 * The last words asked for, newest last.
	 */
	final List<String> keywords = new LinkedList<String>();
	/**
	 * A raw array with an unchecked suppression is used because Java cannot create an array of a
	 * generic type.
	 */
	@SuppressWarnings("unchecked")
	final List<SuggestItem>[] results = new List[] { new ArrayList<SuggestItem>(), new ArrayList<SuggestItem>() };
	/**
	 * Starts at 0, so pickSlot first gives slot 1.
	 */
	int currentSlot = 0;
	private SuggestAdapter adapter;
	private LayoutInflater inflater;
	private AsyncTask loadTask;

	class SuggestItem {
		String word;
		String id;
		String category;
	}

	static class SuggestHolder {
		SearchSuggestFragment fragment;
		TextView wordText;
	}

	/**
	 * The slot that is not on screen.
	 */
	final int pickSlot() {
		// With two slots this turns 0 into 1 and 1 into 0.
		return (currentSlot + 1) % results.length;
	}

	final void refreshSuggestions() {
		// adapter is null until onCreateView has run, so a refresh before that is skipped.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for the suggestions of keyword.
	 */
	final void query(String keyword) {
		if (StringUtils.isEmpty(keyword)) {
			return;
		}
		// Removing and then adding moves a repeated keyword to the end instead of listing it
		// twice. For example, with a, b, c, d, e held, typing f drops a, and typing c again then
		// gives b, d, e, f, c.
		keywords.remove(keyword);
		keywords.add(keyword);
		while (keywords.size() > MAX_KEYWORDS) {
			keywords.remove(0);
		}
		String url = UrlConfig.getInstance().getFormattedUrl("SEARCH_SUGGEST_URL_SO", StringUtils.encode(keyword), UCManager.getUrlParam());
		// Each call replaces loadTask, so only the newest request can be cancelled. Earlier
		// callbacks still carry the keyword they were made for.
		loadTask = NodeCache.getInstance().loadString(url, new SuggestResultCallback(this, keyword), 3600);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_search_suggest, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.listview_suggest);
		adapter = new SuggestAdapter();
		listView.setAdapter(adapter);
		if (activity instanceof View.OnTouchListener) {
			listView.setOnTouchListener((View.OnTouchListener) activity);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (!DensityUtils.isTaskFinished(loadTask)) {
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	private class SuggestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return results[currentSlot].size();
		}

		@Override
		public Object getItem(int position) {
			return results[currentSlot].get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuggestHolder holder;
			if (convertView == null) {
				// inflater is the one saved in onCreateView, so rows can only be built once the
				// view exists.
				convertView = inflater.inflate(R.layout.listview_item_search_suggest, parent, false);
				holder = new SuggestHolder();
				holder.fragment = SearchSuggestFragment.this;
				holder.wordText = (TextView) convertView.findViewById(R.id.textview_suggest);
				convertView.setTag(holder);
			} else {
				holder = (SuggestHolder) convertView.getTag();
			}
			SuggestItem item = (SuggestItem) getItem(position);
			holder.wordText.setText(item.word);
			// A new listener is built on each bind so that it carries the word of the row now
			// shown.
			convertView.setOnClickListener(new SuggestItemClickListener(holder, item.word));
			return convertView;
		}
	}
}
