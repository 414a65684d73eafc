/*
 * Shows the recent-search list and a paged grid of hot search tags. History is loaded by
 * OutlineLoadTask into historyItems, which HistoryAdapter reads directly. Tags are requested
 * through NodeCache with HotQueryCallbackImpl and shown a page at a time from tagList, starting at
 * startIndex. startIndex survives recreation through the saved state, and both load tasks are
 * cancelled when the view is destroyed.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalratec.control.NodeCache;
import com.zalratec.control.SearchHistory;
import com.zalratec.control.UCManager;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.utils.DimensionUtils;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.UrlConfig;
import com.utils.log.Logger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 总纲（历史纪录和热门标签）
 */
public class SearchOutlineFragment extends Fragment implements View.OnClickListener {
	static final String TAG = SearchOutlineFragment.class.getName();
	// Bundle
	private final static String CUREENT_START = "CUREENT_START";

	// 标签列数
	private static int gridColumns = 8;

	// 每页标签数
	private static int pageSize = 16;
	
	// 当前页起始位置
	private int startIndex = 0;

	// history
	View hotQueryLayout;
	private View historyLayout;
	private ListView historyList;

	private GridView tagGrid;

	FragmentActivity activity;
	HistoryAdapter historyAdapter;
	SearchHistory.OutlineEntry[] historyItems = null;
	ArrayList<Map<String, Object>> tagList;
	AsyncTask historyTask = null;
	AsyncTask tagTask = null;
	private MessageDialog clearDialog;
	
	private LayoutInflater inflater = null;


	final void updateHistoryVisibility(){
		if(this.historyItems == null || this.historyItems.length == 0)
			this.historyLayout.setVisibility(View.GONE);
		else
			this.historyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示当前页标签
	 */
	final void showTagPage() {
		// Takes the smaller of pageSize and the tags left after startIndex, e.g. 20 tags with
		// pageSize 16 and startIndex 16 show tags 16 to 19. startIndex must not exceed
		// tagList.size(), or the count goes negative and subList throws.
		int remainFrames = tagList.size() - startIndex;
		// 显示一页标签
		int frames = tagList.size() >= startIndex + pageSize ? pageSize : remainFrames;
		tagGrid.setAdapter(new SimpleAdapter(this.activity, tagList.subList(startIndex, startIndex + frames), R.layout.gridview_item_search_tag, new String[] { "tag" }, new int[] { R.id.textview_tag }));
	}

	/**
	 * Updates visibility from the current items before loading. A new task starts only when no
	 * task is stored, and a failed launch clears the field so a later call can try again.
	 */
	private void refreshHistory(){
		this.updateHistoryVisibility();
		if(this.historyTask == null){
			try{
				this.historyTask = new OutlineLoadTask(this);
				DensityUtils.executeTask(this.historyTask);
			}catch(Exception ex){
				Logger.e(TAG, ex.getMessage());
				this.historyTask = null;
			}
		}
	}

	private void loadTags(){
		// Fetching happens only while no tags are held and no request is pending; otherwise the
		// current page is shown from tagList.
		if(this.tagList.isEmpty() && this.tagTask == null){
			String url = UrlConfig.getInstance().getFormattedUrl("SEARCH_TAG_URL", UCManager.getUrlParam());
			HotQueryCallbackImpl callback = new HotQueryCallbackImpl(this, url);
			this.tagTask = NodeCache.getInstance().loadString(url, callback, 86400);
		}
		else
			this.showTagPage();
	}

	@Override
	public void onClick(View view) {
		if (R.id.button_change == view.getId()) {
			// 标签分页交替显示
			if(tagList.size() > startIndex + pageSize){
				startIndex += pageSize;
			}else {
				startIndex = 0;
			}
			
			this.showTagPage();
		}
		else if(R.id.button_clear == view.getId()){
			// The confirm dialog is built on first use and reused afterwards.
			if(this.clearDialog == null){
				this.clearDialog = new MessageDialog(this.activity);
				this.clearDialog.setTitle(R.string.alert_title);
				this.clearDialog.setMessageResource(R.string.search_clear_history);
				this.clearDialog.setRechargeFinishButton(R.string.confirm, new OutlineClearClickListener(this));
				this.clearDialog.setSecondButton(R.string.cancel, null);
			}
			this.clearDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this.getActivity();
	    this.tagList = new ArrayList<>();
	    this.historyAdapter = new HistoryAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_search_outline, container, false);
		
		rootView.findViewById(R.id.button_change).setOnClickListener(this);
		rootView.findViewById(R.id.button_clear).setOnClickListener(this);
		// hot query
		// 热门搜索
		this.hotQueryLayout = rootView.findViewById(R.id.layout_hot_query);
		// grid标签
		this.tagGrid = ((GridView)rootView.findViewById(R.id.grid_view_search_tag));
		this.tagGrid.setOnItemClickListener(new HotTagItemClickListener(this));

		if (DimensionUtils.getScreenWidth() <= 800) {
			gridColumns = 6;
			pageSize = 12;
	    }
		
		// Landscape uses gridColumns (8, or 6 on narrow screens); portrait always uses 4 columns.
		if(DimensionUtils.isLandscape())
			this.tagGrid.setNumColumns(gridColumns);
		else 
			this.tagGrid.setNumColumns(4);
		
		// history
		// 最近搜索
		this.historyLayout = rootView.findViewById(R.id.layout_history);
		this.historyList = ((ListView)rootView.findViewById(R.id.listview_history));
		this.historyList.setAdapter(this.historyAdapter);

		// 加载数据
		// 加载最近搜索
		this.refreshHistory();
		// 加载热门搜索
		this.loadTags();
		
		// 触摸监听（隐藏或显示键盘）
		if(this.activity instanceof View.OnTouchListener){
			this.historyLayout.setOnTouchListener((View.OnTouchListener)this.activity);
			this.historyList.setOnTouchListener((View.OnTouchListener)this.activity);
		}
		this.historyList.setOnItemClickListener(new OutlineItemClickListener(this));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancels loads still running, so their results do not arrive after the view is gone.
		if(!DensityUtils.isTaskFinished(this.tagTask))
			this.tagTask.cancel(true);
		if(!DensityUtils.isTaskFinished(this.historyTask))
			this.historyTask.cancel(true);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads the history each time the fragment becomes visible again.
		if(!hidden)
			this.refreshHistory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CUREENT_START, startIndex);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null)
			this.startIndex = savedInstanceState.getInt(CUREENT_START, 0);
	}
	

	/**
	 * Reads historyItems live, so the list reflects whatever array the fragment holds when it is
	 * next drawn; a null array counts as empty.
	 */
	class HistoryAdapter extends BaseAdapter {
		final SearchOutlineFragment fragment = SearchOutlineFragment.this;

		@Override
		public Object getItem(int position) {
			return this.getItemAt(position);
		}

		@Override
		public int getCount() {
			return SearchOutlineFragment.this.historyItems == null ? 0 : SearchOutlineFragment.this.historyItems.length;
		}

		public SearchHistory.OutlineEntry getItemAt(int position){
			return SearchOutlineFragment.this.historyItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHistory.OutlineEntry item = this.getItemAt(position);
			if(convertView == null)
				convertView = SearchOutlineFragment.this.inflater.inflate(R.layout.listview_item_search_history, parent, false);

			((ImageView)convertView.findViewById(R.id.history_icon_left)).setImageResource(SearchActivity.getIconResource(item.type));
			((TextView)convertView.findViewById(R.id.textview_history)).setText(item.word);
			// The delete listener is replaced on every bind, so a recycled row acts on its current
			// entry and not the one it showed before.
			convertView.findViewById(R.id.imgview_add).setOnClickListener(new OutlineDeleteClickListener(this, item));
			convertView.setTag(item.word);
			return convertView;
		}
	}
}
