/*
 * Shows AppConfig's tag items as a list of rows, each either a header title or a line of up to
 * four tag buttons, with ad views that an AdSlot may insert. The fragment copies AppConfig's tag
 * items into tagItems and records the config version; onResume reloads the copy once the live
 * version is newer. The adapter reads the fragment's tagItems directly by position, so both share
 * that one list. A button tap finds its row through the position stored in the button's tag and
 * its slot through the button id. It then opens the query as a web page if it starts with "http",
 * or starts BookTagsListActivity otherwise. setUserVisibleHint and onResume both reach
 * bindAdapter, and skipNextLoad keeps it to one call per visible resume.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.utils.StringUtils;
import com.zalratec.widget.AdSlot;
import com.shuqi.cont1.R;
import com.utils.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import proto.ReaderConfig;

public class BookTagFragment extends Fragment implements View.OnClickListener {
	
	private Activity activity;
	private View rootView;
	private ListView listView;
	/**
	 * Holds BookTagItem entries plus any ad View inserted by the adapter. Reloads replace the
	 * whole list rather than edit it.
	 */
	private List<Object> tagItems;
	/**
	 * Version of AppConfig that tagItems was copied from; onResume compares it with the live
	 * version to decide on a reload.
	 */
	private int configVersion;
	private BookTagAdapter adapter;
	
	// set when setUserVisibleHint already called bindAdapter(), so the next onResume skips it
	private boolean skipNextLoad = false;
	
	/**
	 * One list row: a header when isHeader is set, otherwise a line whose four slots map to the
	 * four buttons of the line layout; a null slot is shown as an invisible button.
	 */
	public static class BookTagItem {

		boolean isHeader;
		String title;
		
		ReaderConfig.Item[] items = new ReaderConfig.Item[4];
		
		public BookTagItem(boolean isHeader, String title, ReaderConfig.Item item1, ReaderConfig.Item item2,
				ReaderConfig.Item item3, ReaderConfig.Item item4) {
			this.isHeader = isHeader;
			this.title = title;
			items[0] = item1;
			items[1] = item2;
			items[2] = item3;
			items[3] = item4;
		}
	}
	
	/**
	 * Serves three view types from tagItems: headers, lines of tag buttons, and ad views returned
	 * unchanged.
	 */
	public class BookTagAdapter extends BaseAdapter implements AdSlot.AdCallback {

		private AdSlot adManager;
		
		private LayoutInflater mInflater;
		private Context mContext;
		
		private class LineHolder {
			TextView[] buttons = new TextView[4]; 
		}
		
		private class HeaderHolder {
			TextView titleView;
		}
		
		public BookTagAdapter(Context ctx, AdSlot adSlot) {
			this.mContext = ctx;
			this.mInflater = LayoutInflater.from(mContext);
			this.adManager = adSlot;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			Object obj = tagItems.get(position);
			// Maps an ad View to 2, a header to 0 and a line to 1. These must stay below
			// getViewTypeCount's 3 and match the holder that getView expects in a recycled
			// convertView.
			return (obj instanceof View ) ? 2 : (((BookTagItem) obj).isHeader ? 0 : 1);
		}

		@Override
		public int getCount() {
			return tagItems == null ? 0 : tagItems.size();
		}

		@Override
		public Object getItem(int position) {
			return tagItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Ad views (type 2) are shown as they are; every other entry is a BookTagItem.
			Object entry = getItem(position);
			if (entry instanceof View) {
				return (View) entry;
			}
			BookTagItem bti = (BookTagItem) entry;
			if (bti.isHeader) {
				
				HeaderHolder holder = null;
				if (convertView == null) {
					
					convertView = mInflater.inflate(R.layout.listview_item_book_tag_head, parent, false);
					
					holder = new HeaderHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.tag_list_text_list_type);
					
					convertView.setTag(holder);
				} else {
					holder = (HeaderHolder) convertView.getTag();
				}
				holder.titleView.setText(bti.title);
				
			} else {
			
				LineHolder holder = null;
				if (convertView == null) {
					
					convertView = mInflater.inflate(R.layout.listview_item_book_tag_line, parent, false);
					
					holder = new LineHolder();
					holder.buttons[0] = (TextView) convertView.findViewById(R.id.tag_grid_view_button1);
					holder.buttons[1] = (TextView) convertView.findViewById(R.id.tag_grid_view_button2);
					holder.buttons[2] = (TextView) convertView.findViewById(R.id.tag_grid_view_button3);
					holder.buttons[3] = (TextView) convertView.findViewById(R.id.tag_grid_view_button4);
					
					convertView.setTag(holder);
				} else {
					holder = (LineHolder) convertView.getTag();
				}
				for (int idx = 0; idx < holder.buttons.length; ++idx) {
					ReaderConfig.Item item = bti.items[idx];
					if (item != null) {
						holder.buttons[idx].setText(StringUtils.isEmpty(item.getName()) ? item.getQuery() : item.getName());
						holder.buttons[idx].setVisibility(View.VISIBLE);
						// The row position goes in the tag so onClick can fetch the BookTagItem;
						// the button's own id then picks the slot within the row.
						holder.buttons[idx].setTag(Integer.valueOf(position));
						holder.buttons[idx].setOnClickListener(BookTagFragment.this);
					} else {
						// A recycled line may still carry another row's text, tag and listener, so
						// an empty slot is cleared and hidden.
						holder.buttons[idx].setText(null);
						holder.buttons[idx].setVisibility(View.INVISIBLE);
						holder.buttons[idx].setTag(null);
						holder.buttons[idx].setOnClickListener(null);
					}
				}
			}
			
			return convertView;
		}
		
		public int getDataCount() {
			return tagItems.size();
		}
		
		/**
		 * Rebuilds tagItems from AppConfig, which drops every inserted ad view, and refreshes
		 * configVersion; it does not notify the list.
		 */
		public void clearADView() {
			
			AppConfig appConfig = AppConfig.getInstance();
			configVersion = appConfig.getVersion();
			tagItems = new ArrayList<Object>(appConfig.getTagItems());
		}

		public void addADViewToPosition(int position, View adView) {
			// Only positions inside the current list are accepted, so an ad cannot be appended at
			// the end; with 5 entries, position 5 is ignored. Later entries shift down by one.
			if (position >= 0 && position < tagItems.size()) {
				if (adView != null) {
					tagItems.add(position, adView);
				}
			}
		}

		public void removeADView(int position, View adView) {
			// Removes by index alone; the adView argument is not consulted.
			tagItems.remove(position);
			this.notifyDataSetChanged();
		}
		
		public void notifyUpdate() {
			this.notifyDataSetChanged();
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this.getActivity();
		
		configVersion = AppConfig.getInstance().getVersion();
		// Filled before onCreateView so the adapter has rows as soon as it is attached.
		tagItems = new ArrayList<Object>(AppConfig.getInstance().getTagItems());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
        if (getUserVisibleHint()) {
        	// Before the view exists, the flag is cleared so the coming onResume binds; afterwards
        	// it binds now and flags the next onResume to skip its own bind.
        	if (rootView == null) {
        		skipNextLoad = false;
        	} else {
        		skipNextLoad  = true;
            	bindAdapter();
        	}
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing here makes the next visible resume bind again.
		skipNextLoad = false;
	}

	/**
	 * Hands this fragment's adapter to the host's right slide panel, which requires the host
	 * activity to be a MainActivity.
	 */
	private void bindAdapter() {
		((MainActivity) activity).getRightSlidePanel()
				.cancelAd((MainActivity) activity, 10, this.adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A newer config version replaces the list, redraws it and asks the slide panel to prepare
		// again.
		if (configVersion < AppConfig.getInstance().getVersion()) {
			configVersion = AppConfig.getInstance().getVersion();
			tagItems = new ArrayList<Object>(AppConfig.getInstance().getTagItems());
			adapter.notifyDataSetChanged();
			
			((MainActivity) activity).getRightSlidePanel().prepare();
		}
        if (getUserVisibleHint()) {
        	if (skipNextLoad) {
        		skipNextLoad = false;
        	} else {
	        	bindAdapter();
        	}
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root view is built once and kept; on later calls it is detached from its old parent
		// first, since an Android view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_tag, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.list_view);
			
			adapter = new BookTagAdapter(activity, ((MainActivity) activity).getRightSlidePanel());
			listView.setAdapter(adapter);
		}
		else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
			return;
		}
		
		int idx = (Integer) v.getTag();
		// The position in the tag can be stale once tagItems has been replaced by a shorter list,
		// so it is checked against the current size.
		if (idx < 0 || idx >= tagItems.size()) {
			return;
		}
		
		Object obj = tagItems.get(idx);
		if (obj instanceof BookTagItem) {

			BookTagItem bti = (BookTagItem) obj;
			if (!bti.isHeader) {
				
				ReaderConfig.Item item = null;
				switch (v.getId()) {
				case R.id.tag_grid_view_button1:
					item = bti.items[0];
					break;
				case R.id.tag_grid_view_button2:
					item = bti.items[1];
					break;
				case R.id.tag_grid_view_button3:
					item = bti.items[2];
					break;
				case R.id.tag_grid_view_button4:
					item = bti.items[3];
					break;
		
				default:
					item = null;
					break;
				}
				
				if (item == null) {
					return;
				}
				
				// The prefix test also matches "https" queries.
				if (item.getQuery().startsWith("http")) {
					DiscoverWebViewActivity.openUrl(activity, item.getQuery());
				}
				else {
					BookTagsListActivity.start(activity, item);
				}
			}
		}
	}
}
