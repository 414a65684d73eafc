/*
 * Reading-history screen that lists BookshelfManager's read records, each joined with its cached
 * book metadata. Records load page by page in a background RecordLoadTask, which appends to the
 * shared records list and advances offset. onResume and pull-to-refresh both go through onRefresh,
 * which starts a load unless the end has been reached. Tapping a row opens the book's intro page,
 * and a long press opens a delete dialog whose data is the row position.
 */
package com.zalratec.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.BookshelfManager.BookItem;
import com.zalratec.control.ReadSettings;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.utils.ImageOptions;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.SelectDialog;
import com.zalratec.widget.SimpleActionBar;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReadRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FitSystemWindowsLinearLayout.FitSystemWindowsListener, UpdateListView.RefreshListener
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);
		setContentLayout(R.layout.activity_readrecord, false);
		FitSystemWindowsLinearLayout windowView = findViewById(R.id.main_layout);
		windowView.setFitsListener(this);
		// This is the same list the adapter reads, so new rows appear through the load task's
		// addAll followed by notifyDataSetChanged.
		records = new ArrayList<BookItem>();
		adapter = new RecordAdapter(this, records);
		listView = findViewById(R.id.listView_book);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The clear action and the delete dialog's selection are handled by listener classes that
		// are given this activity.
		actionBar.setRightButton(R.drawable.ic_delete_selector, 
				new ClearRecordClickListener(this));
		((TextView) actionBar.findViewById(R.id.actionbar_right)).setText(R.string.search_clear);
		
		deleteDialog = new SelectDialog(this, null, menuItems);		
		deleteDialog.setOnItemSelectListener(new RecordDeleteListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// The position is checked against the adapter's count, and a row without a record id opens
		// nothing.
		if(adapter != null && position >= 0 && position < adapter.getCount())
		{	
			DBReadRecord record = ((BookItem)adapter.getItem(position)).record;
			if(record != null && !StringUtils.isEmpty((CharSequence)record.getId()))
			{
				BookIntroPage.openBookIntro(this, record.getId(), record.getSrcInfo());
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so onItemClick is not also triggered; the
		// position is stored as the dialog's data for the delete listener.
		if(records != null && position >= 0 && position < records.size())
		{
			String name = records.get(position).meta.getName();
			if(deleteDialog != null)
			{
				deleteDialog.setHeader(name);
				deleteDialog.setData(Integer.valueOf(position));
				deleteDialog.show();
			}
		}
		return true;
	}

	/**
	 * offset, endReached and records are not reset here, so each resume continues from the last
	 * offset and appends rather than reloading from the start.
	 */
	public void onResume()
	{
		super.onResume();
		onRefresh();
	}
	
	@AutoFind(id = R.id.actionbar_head)
	SimpleActionBar actionBar;
	UpdateListView listView;
	BaseAdapter adapter;
	List<BookItem> records;
	SelectDialog deleteDialog = null;
	private static final String[] menuItems = new String[]{"删除"};			
	private AsyncTask loadTask;
	/**
	 * Offset of the next read-record query; the background task advances it in steps of 30.
	 */
	public int offset = 0;
	/**
	 * Set once a query returns no rows; from then on onRefresh only completes the refresh.
	 */
	public boolean endReached = false;

	private class RecordLoadTask extends AsyncTask<Object, Object, List<BookItem>> {
		ReadRecordActivity owner;

		@Override
		protected List<BookItem> doInBackground(Object... params) {
			return loadRecords(params);
		}

		@Override
		protected void onPostExecute(List<BookItem> result) {
			onRecordsLoaded(result);
		}

		RecordLoadTask(ReadRecordActivity owner) {
			this.owner = owner;
		}

		/**
		 * Runs on a background thread. It pulls pages of 30 records until at least 10 usable items
		 * are collected or a page comes back empty, dropping records that lack an id or cached
		 * metadata. Example: from offset 0, a page yielding 6 items and then one yielding 5 stops
		 * with 11 items and offset 60. An empty first page returns nothing and sets endReached.
		 */
		protected List<BookItem> loadRecords(Object... params) {
			ArrayList<BookItem> items = new ArrayList<BookItem>();
			for (; ; ) {
				// ReadSettings.isSecretHidden() is passed to the query on every page.
				List<DBReadRecord> records = BookshelfManager.getInstance().queryRecords(owner.offset, 30, ReadSettings.isSecretHidden());
				if (records == null || records.size() == 0) {
					owner.endReached = true;
					break;
				}
				for (DBReadRecord r : records) {
					if (r.getId() == null)
						continue;
					DBBookMeta meta = BookCacheManager.getInstance().getBookMeta(r.getId());
					if (meta == null)
						continue;
					BookItem item = new BookItem();
					item.meta = meta;
					item.record = r;
					items.add(item);
				}
				owner.offset += 30;
				if (items.size() >= 10)
					break;
			}
			return items;
		}

		protected void onRecordsLoaded(List<BookItem> newRecords) {
			// Results that arrive after the activity is finishing or destroyed are dropped.
			if(owner.isFinishing() || owner.destroyed)
				return;
			// The refresh indicator is completed here only once the end has been reached.
			if(owner.listView != null && owner.endReached)
				owner.listView.onRefreshComplete();
			if ( owner.records != null && newRecords != null) {
				owner.records.addAll(newRecords);
			}
			owner.adapter.notifyDataSetChanged();
		}

		@Override
		public void onCancelled() {
			// On cancellation the refresh indicator is always completed, unless the activity is
			// finishing or destroyed.
			if(owner.isFinishing() || owner.destroyed)
				return;
			if(owner.listView != null)
				owner.listView.onRefreshComplete();
			owner.adapter.notifyDataSetChanged();
		}
	}

	class RecordAdapter extends BaseAdapter {
		private List<BookItem> records;
		private LayoutInflater inflater;
		private Context context;

		@Override
		public Object getItem(int position)
		{
			return getRecord(position);
		}
		
		RecordAdapter(Context context, List<BookItem> recods) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.records = recods;
		}

		public BookItem getRecord(int position)
		{
			// Out-of-range positions return null, and getView then leaves the row's contents
			// unchanged.
			return position >= 0 && position < getCount() ? records.get(position) : null;
		}
		
		@Override
		public int getCount() {
			return records == null ? 0 : records.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled through the ViewHolder stored in the tag, and the fields are set
			// again below for each non-null item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_readrecord, parent, false);
				vh = new ViewHolder();
				vh.coverView = (ImageView) convertView.findViewById(R.id.imageView_book_cover);
				vh.nameView = (TextView) convertView.findViewById(R.id.textView_bookname);
				vh.infoView = (TextView) convertView.findViewById(R.id.textView_info);
				vh.readToView = (TextView) convertView.findViewById(R.id.textView_readto);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final BookItem r = getRecord(position);
			if (r != null) {
				vh.nameView.setText(r.meta.getName());
				// Status 1 shows the finished label with the chapter total; any other value shows
				// the ongoing label.
				String status = r.meta.getStatus() == 1 ? "完本共" : "连载中";
				vh.infoView.setText(String.format(Locale.CHINA, "%s | %s%d章", r.meta.getAuthor(), status, r.meta.getSiteChn()));
				// The stored chapter index is zero-based: 4 is shown as chapter 5, and -1 becomes
				// 0, meaning reading has not started.
				int cidx = r.record.getCidx() + 1;
				if(cidx == 0)
				{
					vh.readToView.setText(String.format(Locale.CHINA, "还没开始阅读"));
				}
				else
				{
					vh.readToView.setText(String.format(Locale.CHINA, "阅读至 | 第%d章 %s", cidx, r.record.getCname()));
				}
				// Without a cover URL, a placeholder is chosen by whether the book came from the
				// web; otherwise ImageLoader loads the cover asynchronously.
				if (StringUtils.isEmpty(r.meta.getCover())) {
					vh.coverView.setImageResource(r.meta.isFromWeb() ? R.drawable.bookcover_web : R.drawable.no_cover);
				} else {
					ImageLoader.getInstance().displayImage(r.meta.getCover(), vh.coverView, ImageOptions.coverOptions);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView coverView;
			public TextView nameView;
			public TextView infoView;
			public TextView readToView;
		}
	}

	@AutoFind(id = R.id.view_status)
	private View statusView;

	@Override
	public boolean applyInsets(Rect insets) {
		if (statusView != null) {
			ViewGroup.LayoutParams lp = statusView.getLayoutParams();
			if (lp != null) {
				lp.height = insets.top;
				statusView.setLayoutParams(lp);
			}
		}
		return true;
	}

	@Override
	public void onRefresh() 
	{
		// Once endReached is set no more tasks start; otherwise a new RecordLoadTask starts only
		// when DensityUtils.isIdle accepts the current loadTask.
		if (endReached) {
			listView.onRefreshComplete();
		} else if (DensityUtils.isIdle(loadTask)) {
			loadTask = new RecordLoadTask(this);
			DensityUtils.executeTask(loadTask);
		}
	}
}
