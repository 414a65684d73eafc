/*
 * Shows one list in two parts: cache jobs from CacheManager first, then shelf books that have no
 * queued job. reloadList rebuilds both lists, the header summary and the empty state. Every action
 * that changes job state through CacheManager is followed by reloadList and notifyDataSetChanged,
 * so the adapter sees the new lists. In JobAdapter, each job row picks a render method from its
 * status, and that method also picks the button's text and click listener. The broadcast receiver
 * is registered only between onResume and onPause.
 */
package com.zalratec.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBCacheJob;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.SimpleActionBar;
import com.shuqi.cont1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存管理：缓存队列中的任务（暂停、继续、重试）与已缓存完成的书（删除离线内容）
 */
public class CacheManagerActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitSystemWindowsListener {

	static class JobEntry {
		DBCacheJob job;
		/** 书名，重新读取列表时查一次 */
		final String name;

		JobEntry(DBCacheJob job) {
			this.job = job;
			this.name = bookName(job.getKey());
		}
	}

	static class JobViewHolder {
		TextView titleView;
		TextView statusView;
		TextView actionView;
		ProgressBar progressBar;
	}

	@BaseActivity.AutoFind(id = R.id.view_status) private View statusView;
	@BaseActivity.AutoFind(id = R.id.textview_empty) private View emptyView;
	/**
	 * The list carries a header holding the summary and the pause-all and resume-all buttons.
	 * JobAdapter's positions start after that header.
	 */
	@BaseActivity.AutoFind(id = R.id.listview_cache_jobs) ListView listView;

	/** 缓存队列中的任务 */
	final List<JobEntry> items = new ArrayList<JobEntry>();
	/** 已缓存完成的书 */
	final List<BookshelfManager.BookItem> jobRows = new ArrayList<BookshelfManager.BookItem>();
	JobAdapter adapter;
	private TextView summaryView;
	private CacheJobReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_cache_manager, false);
		((FitSystemWindowsLinearLayout) findViewById(R.id.main_layout)).setFitsListener(this);
		((SimpleActionBar) findViewById(R.id.actionbar_head)).setText(getString(R.string.cache_manager_title));

		View header = LayoutInflater.from(this).inflate(R.layout.listview_item_cache_manager_actions, listView, false);
		summaryView = (TextView) header.findViewById(R.id.textview_cache_manager_header);
		// The header is added as not selectable, so only the click listeners on its own views
		// react to taps.
		listView.addHeaderView(header, null, false);
		adapter = new JobAdapter();
		header.findViewById(R.id.textview_cache_manager_pause_all).setOnClickListener(new PauseAllClickListener(adapter));
		header.findViewById(R.id.textview_cache_manager_resume_all).setOnClickListener(new ResumeAllClickListener(adapter));
		summaryView.setOnClickListener(new ManagerToggleClickListener(this));
		emptyView.setOnClickListener(new ManagerRefreshClickListener(this));
		listView.setAdapter(adapter);
		// The receiver is created once here, but it is registered in onResume and unregistered in
		// onPause, so it only hears broadcasts while the screen is resumed.
		receiver = new CacheJobReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadList();
		adapter.notifyDataSetChanged();
		registerReceiver(receiver, com.zalratec.control.DownloadReceiver.getIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onFitSystemWindows(Rect insets) {
		// Sizes the status spacer to the top system inset. For example, an inset of 72 px makes
		// the spacer 72 px tall. requestLayout is needed because changing LayoutParams alone does
		// not re-measure the view.
		statusView.getLayoutParams().height = insets.top;
		statusView.requestLayout();
		return true;
	}

	/**
	 * 重新读取缓存队列与已缓存的书
	 */
	void reloadList() {
		// Both lists are cleared and refilled in place because the adapter reads these same list
		// objects.
		items.clear();
		for (DBCacheJob job : CacheManager.getInstance().getAllJobs()) {
			items.add(new JobEntry(job));
		}
		jobRows.clear();
		for (BookshelfManager.BookItem item : BookshelfManager.getInstance().getShelfItems(ReadSettings.isSecretHidden())) {
			// A shelf book goes into jobRows only when CacheManager has no job for its record id,
			// so books with a queued job appear only in the first part.
			if (!CacheManager.getInstance().containsJob(item.record.getId())) {
				jobRows.add(item);
			}
		}
		updateSummary();
		// The empty view replaces the list only when both parts are empty. One job or one book is
		// enough to keep the list and its header visible.
		if (items.isEmpty() && jobRows.isEmpty()) {
			showEmptyState();
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	void updateSummary() {
		summaryView.setText(getString(R.string.cache_manager_summary, items.size(), jobRows.size()));
	}

	void showEmptyState() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 继续或重试一个任务，网络不允许时先询问
	 */
	void openJob(JobViewHolder holder, DBCacheJob job) {
		CacheJob.Status status = job.getStatus();
		// A running or waiting job is left alone, so a second tap cannot start it again. Any other
		// status goes to startJob with a callback that gets this holder and job.
		if (status == CacheJob.Status.RUNNING || status == CacheJob.Status.WAITING) {
			return;
		}
		CacheManager.getInstance().startJob(this, job, new JobDeleteConfirmCallback(this, holder, job));
	}

	/**
	 * 打开已缓存的书
	 */
	void selectSlot(int position, String name) {
		// position is an index into jobRows, not an adapter position. Out-of-range indexes, such
		// as those left after a reload shrank the list, are ignored. getView passes the book's
		// record id as name, and it is used as the content id.
		if (position >= 0 && position < jobRows.size()) {
			ContentActivity.start(this, name, jobRows.get(position).record.getSrcInfo());
		}
	}

	void pauseAll() {
		// Pause-all and resume-all touch only jobs in the matching states and then rebuild the
		// lists, because those states have changed.
		for (JobEntry entry : items) {
			CacheJob.Status status = entry.job.getStatus();
			if (status == CacheJob.Status.RUNNING || status == CacheJob.Status.WAITING) {
				CacheManager.getInstance().pauseJob(entry.job);
			}
		}
		reloadList();
		adapter.notifyDataSetChanged();
	}

	void resumeAll() {
		for (JobEntry entry : items) {
			CacheJob.Status status = entry.job.getStatus();
			// REFRESH is the status getView shows as failed with a retry button, so resume-all
			// also retries failed jobs.
			if (status == CacheJob.Status.PAUSE || status == CacheJob.Status.REFRESH) {
				CacheManager.getInstance().resumeJob(entry.job);
			}
		}
		reloadList();
		adapter.notifyDataSetChanged();
	}

	/** 有任务在下载或等待时全部暂停，否则全部开始 */
	private boolean toggleAll() {
		// active becomes true if at least one job is running or waiting. For example, PAUSE,
		// RUNNING, REFRESH gives true and pauses all, while PAUSE, REFRESH gives false and resumes
		// all. The return value says which branch ran.
		boolean active = false;
		for (JobEntry entry : items) {
			CacheJob.Status status = entry.job.getStatus();
			active |= status == CacheJob.Status.RUNNING || status == CacheJob.Status.WAITING;
		}
		if (active) {
			pauseAll();
		} else {
			resumeAll();
		}
		return active;
	}

	private boolean refresh(boolean notify) {
		reloadList();
		if (notify) {
			adapter.notifyDataSetChanged();
		}
		return !items.isEmpty();
	}

	/**
	 * Static entry points through which the helper listeners reach the private toggleAll and
	 * refresh. toggleAll notifies the adapter itself through pauseAll or resumeAll.
	 */
	static boolean toggleAllJobs(CacheManagerActivity activity, boolean notify) {
		return activity.toggleAll();
	}

	static boolean refreshJobs(CacheManagerActivity activity, boolean notify) {
		return activity.refresh(notify);
	}

	/**
	 * The status text is the state label, two spaces, then the percent. For example, progress 42
	 * shows the label followed by "  42%". The action listener is replaced on every bind because
	 * recycled rows move between jobs.
	 */
	private void render(JobViewHolder holder, DBCacheJob job, int statusText, int actionText, View.OnClickListener action) {
		holder.progressBar.setProgress(job.getProgress());
		holder.statusView.setText(getString(statusText) + "  " + job.getProgress() + "%");
		holder.actionView.setText(actionText);
		holder.actionView.setOnClickListener(action);
	}

	/**
	 * Running and waiting both show pause, but through different listener classes. Paused shows
	 * resume and failed shows retry, and both go through JobOpenClickListener.
	 */
	void renderRunning(JobViewHolder holder, DBCacheJob job) {
		render(holder, job, R.string.book_downloading, R.string.cache_manager_pause, new JobPauseClickListener(this, job, holder));
	}

	void renderWaiting(JobViewHolder holder, DBCacheJob job) {
		render(holder, job, R.string.book_waiting, R.string.cache_manager_pause, new JobPauseAltClickListener(this, job, holder));
	}

	void renderPaused(JobViewHolder holder, DBCacheJob job) {
		render(holder, job, R.string.book_paused, R.string.cache_manager_resume, new JobOpenClickListener(this, holder, job));
	}

	void renderRefresh(JobViewHolder holder, DBCacheJob job) {
		render(holder, job, R.string.download_book_failed, R.string.cache_manager_retry, new JobOpenClickListener(this, holder, job));
	}

	/**
	 * Falls back to the raw id when no meta is cached or the meta has no name.
	 */
	private static String bookName(String bookId) {
		DBBookMeta meta = BookCacheManager.getInstance().getBookMeta(bookId);
		return meta != null && meta.getName() != null ? meta.getName() : bookId;
	}

	class JobAdapter extends BaseAdapter {
		final CacheManagerActivity activity = CacheManagerActivity.this;

		@Override
		public int getCount() {
			// Positions below items.size() are jobs and the rest are books. For example, 2 jobs
			// and 3 books give 5 rows, and position 3 maps to jobRows index 1.
			return items.size() + jobRows.size();
		}

		@Override
		public Object getItem(int position) {
			return position < items.size() ? items.get(position) : jobRows.get(position - items.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types stop ListView from handing a job row's recycled view to a book row,
			// or the reverse. getItemViewType must split positions the same way getItem does.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < items.size() ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				JobViewHolder holder;
				if (view == null) {
					view = LayoutInflater.from(activity).inflate(R.layout.listview_item_cache_job, parent, false);
					holder = new JobViewHolder();
					holder.titleView = (TextView) view.findViewById(R.id.title);
					holder.statusView = (TextView) view.findViewById(R.id.subtitle);
					holder.actionView = (TextView) view.findViewById(R.id.textview_cache_job_action);
					holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_book_downloading);
					view.setTag(holder);
				} else {
					holder = (JobViewHolder) view.getTag();
				}
				DBCacheJob job = items.get(position).job;
				holder.titleView.setText(items.get(position).name);
				view.setOnClickListener(new JobRowClickListener(activity, holder, job));
				CacheJob.Status status = job.getStatus();
				if (status == CacheJob.Status.RUNNING) {
					renderRunning(holder, job);
				} else if (status == CacheJob.Status.WAITING) {
					renderWaiting(holder, job);
				} else if (status == CacheJob.Status.PAUSE) {
					renderPaused(holder, job);
				} else {
					renderRefresh(holder, job);
				}
			} else {
				if (view == null) {
					view = LayoutInflater.from(activity).inflate(R.layout.listview_item_discover, parent, false);
				}
				// row indexes jobRows, and both click listeners receive it instead of the adapter
				// position.
				int row = position - items.size();
				BookshelfManager.BookItem book = jobRows.get(row);
				String bookId = book.record.getId();
				((TextView) view.findViewById(R.id.title)).setText(book.meta.getName());
				((TextView) view.findViewById(R.id.subtitle)).setText(R.string.cache_manager_cached);
				view.findViewById(R.id.icon).setVisibility(View.GONE);
				view.setOnClickListener(new ManagerSlotClickListener(this, row, bookId));
				view.findViewById(R.id.delete).setOnClickListener(new JobRemoveClickListener(activity, bookId, row));
			}
			return view;
		}
	}
}
