/*
 * A bottom-anchored dialog that offers other sources for the book being read, with one page per
 * title in a string array. Page 0 lists results of a static SourceSearchTask shared across dialog
 * instances, and DialogHandler updates it when that task posts messages 101, 102 or 103. Later
 * pages use plain lists. loadSources compares the requested book and chapter with the cached ones
 * to pick request type 9, 7, 8 or 0, then either shows the dialog at once or loads the built URL
 * through NodeCache behind a loading dialog. SourceFilter trims a loaded result down to entries
 * that differ from the current chapter and keyword.
 */
package com.zalratec.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.activity.LoadingDialog;
import com.zalratec.control.NodeCache;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.session.ReaderSession;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.TabIndicator;
import com.zalratec.widget.UpdateV2ListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.TimeUtils;
import com.utils.extract.BookInfoFetcher;
import com.utils.extract.search.SourceSearchTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SourceListDialog extends Dialog {
	/**
	 * Null means the other-sources list is not current; loadSources counts the book as unchanged
	 * only when this is non-null.
	 */
	ArrayList<SourceSite> sites = null;
	/**
	 * A null value forces loadSources to treat the chapter as changed even when the book id and
	 * chapter index match.
	 */
	ArrayList<ChapterSource> chapterSources = null;
	/**
	 * Source names taken from the book meta, which seed a new shared search task; null when the
	 * meta has none, or has only the keyword.
	 */
	List<String> sourceNames = null;
	SourceCallback listener = null;
	private String bookId = null;
	String chapterId = null;
	String chapterIndex = null;
	private String chapterTitle = null;
	private String host = null;
	String pendingKeyword = null;
	private AsyncTask<Object, Object, Boolean> loadTask = null;
	LoadingDialog loadingDialog = null;
	/**
	 * Static, so a search started in one dialog keeps its results for the next one; the handler
	 * drops every message while this is null.
	 */
	public static SourceSearchTask sharedTask = null;
	Context context;
	int highlightColor;

	private ViewPager viewPager;
	private TabIndicator tabIndicator;
	private String[] titles;
	private PagerAdapter pagerAdapter;
	LayoutInflater	inflater;
	private DialogHandler handler = new DialogHandler(this);

	SourceResultview[] resultViews;

	/**
	 * Holds the dialog only weakly, so messages still queued after the dialog is gone do not keep
	 * it in memory.
	 */
	private static class DialogHandler extends Handler {
		WeakReference<SourceListDialog> dialogRef;
		DialogHandler(SourceListDialog thiz) {
			this.dialogRef = new WeakReference<>(thiz);
		}
		@Override
		public void handleMessage(Message msg) {
			SourceListDialog thiz = dialogRef.get();
			// Also ignores late messages once releaseSharedTask has set the task to null.
			if (thiz != null && thiz.getContext() != null && sharedTask != null) {
				switch (msg.what) {
				case 101:
					// 没有结果
					Toast.makeText(thiz.getContext().getApplicationContext(),
							thiz.getContext().getString(R.string.empty_book_list), Toast.LENGTH_SHORT).show();
					thiz.resultViews[0].setLoading(false);
					// The empty message replaces the list only when sites, sourceNames and shared
					// results together hold nothing; with three sites the list stays visible after
					// the toast.
					if (thiz.countSources() == 0){
						thiz.resultViews[0].showMessage(thiz.getContext().getString(R.string.change_source_no_more));
					}
					break;
				case 102:
					// 网络错误
					Toast.makeText(thiz.getContext().getApplicationContext(),
							thiz.getContext().getString(R.string.err_net), Toast.LENGTH_SHORT).show();
					thiz.resultViews[0].setLoading(false);
					if (thiz.countSources() == 0){
						thiz.resultViews[0].showMessage(thiz.getContext().getString(R.string.network_error_and_refresh));
					}
					break;
				case 103:
					// 结果已更新
					thiz.resultViews[0].refresh();
					thiz.resultViews[0].setLoading(true);
					break;
				}
			}
		}
	}

	public SourceListDialog(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Window features must be requested before setContentView; Android rejects the request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_source);

		loadingDialog = new LoadingDialog(context);
		viewPager = findViewById(R.id.viewPager);
		tabIndicator = findViewById(R.id.tabindicator);
		// Needs viewPager and tabIndicator, so it must run after both are looked up.
		initTabs();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		onWindowAttributesChanged(params);
		getWindow().setBackgroundDrawable(null);
		getWindow().setWindowAnimations(R.style.BottomPopupAnimation);

		this.setCanceledOnTouchOutside(true);
		final TypedValue highlightColorValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.sourcelist_highlight_textColor, highlightColorValue, true);
		// Keeps the resource id that the attribute points to, not a resolved color int.
		highlightColor = highlightColorValue.resourceId;
	}

	private void initSharedTab() {
		resultViews[0].setAdapter(new SourceListAdapter(this));
		resultViews[0].setOnItemClickListener(new SourceItemClickListener(this));
	}

	private void initSiteTab() {
		resultViews[1].setAdapter(new ChapterListAdapter(this));
		resultViews[1].setOnItemClickListener(new ChapterItemClickListener(this));
	}

	private void initTabs() {
		titles = context.getResources().getStringArray(R.array.change_source_title_name);
		// Index 0 gets the refreshable view and every other index a plain list view; initSiteTab
		// writes to index 1, so the array needs at least two titles.
		resultViews = new SourceResultview[titles.length];
		ArrayList<TabIndicator.TabItem> localTabItems = new ArrayList<>();
		for (int i = 0; i < titles.length; ++i) {
			localTabItems.add(new TabIndicator.TabItem(titles[i]));
			if(i == 0){
				resultViews[i] = new RefreshResultView(context);
			}else{
				resultViews[i] = new ListResultView(context);
			}
		}

		initSiteTab();
		initSharedTab();
		pagerAdapter = new SourcePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setTitle(localTabItems);
		viewPager.addOnPageChangeListener(tabIndicator);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// loadTask is still null if no load has reached NodeCache yet.
		DensityUtils.cancelTask(loadTask);
	}

	public void setListener(SourceCallback listener) {
		this.listener = listener;
	}
	/**
	 * The argument is used as a page index; a negative value keeps the current page.
	 */
	public void showTab(int keepKeyword) {
	    // Skips showing while the host Activity is finishing, because its window is being torn
	    // down.
	    if(context == null || (context instanceof Activity && ((Activity)context).isFinishing())){
	        return;
        }
		if (keepKeyword >= 0 && viewPager != null) {
			viewPager.setCurrentItem(keepKeyword);
		}
		super.show();
	}

	/**
	 * Returns without doing anything when bookId or meta is null. Otherwise the request covers
	 * only the parts whose cached state no longer matches.
	 */
	public void loadSources(String bookId, String bookName, String keyword, Book.ChapterMeta meta, int keepKeyword) {
		if (bookId == null || meta == null){
			return;
		}

		boolean sameChapter;
		// An empty meta.title counts as the same chapter. Otherwise a different book id or chapter
		// index, or no cached chapter sources, marks it changed.
		if (!StringUtils.isEmpty(meta.title) && (StringUtils.isEmpty(this.bookId) || !this.bookId.equals(bookId)
				|| StringUtils.isEmpty(chapterIndex) || !chapterIndex.equals(meta.cidx) || chapterSources == null)) {
			sameChapter = false;
		} else {
			sameChapter = true;
		}
		boolean sameBook;
		if (StringUtils.isEmpty(this.bookId) || !this.bookId.equals(bookId)) {
			sameBook = false;
		} else {
			// Same book id but sites never loaded still counts as a different book, so the
			// other-sources list is requested.
			sameBook = sites != null;
		}
		int requestType;
		// Example: opening a new book whose chapter has a title gives both flags false, so type 9.
		// Same book with a new chapter index gives 7.
		if (!sameChapter && !sameBook) {
			// 其他来源和章节都要刷新
			requestType = 9;
		} else if (!sameChapter) {
			// 只刷新章节来源
			requestType = 7;
		} else if (!sameBook) {
			// 只刷新其他来源
			requestType = 8;
		} else {
			// 都不刷新
			requestType = 0;
		}

		// The cached fields are overwritten before the request, so the next call compares against
		// the book and chapter just asked for.
		pendingKeyword = keyword;
		this.bookId = bookId;
		chapterId = meta.id;
		chapterIndex = meta.cidx;
		chapterTitle = meta.title;
		host = meta.getHost();
		if (requestType == 0) {
			showTab(keepKeyword);
		}else{
			String url = BookInfoFetcher.buildSourceUrl(this.bookId, bookName, requestType, chapterIndex, chapterTitle, host);
			// No URL: both lists are cleared, page 0 rebuilds from book meta with force true, page
			// 1 shows the no-more text, and the dialog opens without a network load.
			if(StringUtils.isEmpty(url)){

				this.sites = null;
				resultViews[0].refreshSources(true,this.pendingKeyword);

				this.chapterSources = null;
				resultViews[1].refresh();
				resultViews[1].showMessage(getContext().getResources().getString(R.string.change_source_no_more));


				showTab(keepKeyword);
				return;
			}
			// The request type and page index go with the callback. The loading dialog is shown
			// before the load starts.
			SourceListCallback sourceCallback = new SourceListCallback(this, requestType, url, keepKeyword);
			loadingDialog.show();
			loadTask = NodeCache.getInstance().loadNode(url, sourceCallback,
					BookInfoFetcher.buildSourceKey(bookName, requestType), 300);
		}
	}
	

	/**
	 * Confirm runs the given listener. Cancel has no listener.
	 */
	final void showErrorDialog(int resId, View.OnClickListener listener) {
		MessageDialog dialog = new MessageDialog(getContext());
		dialog.setTitle(getContext().getString(R.string.alert_title));
		dialog.setMessage(getContext().getString(resId));
		dialog.setRechargeFinishButton(R.string.confirm, listener);
		dialog.setSecondButton(getContext().getString(R.string.cancel), null);
		dialog.show();
	}

	/**
	 * Sums sites, sourceNames and shared-task results; zero is what decides whether page 0 shows
	 * an empty or error message.
	 */
	private int countSources() {
		int size = 0;
		if (sites != null) {
			size += sites.size();
		}
		if (sourceNames != null) {
			size += sourceNames.size();
		}
		if(sharedTask != null){
			size += sharedTask.results.size();
		}
		return size;
	}
	public void releaseSharedTask(){
		// A task still running with some results is kept for the next dialog. Only finished or
		// empty tasks are cancelled and dropped.
		if(sharedTask != null && (sharedTask.isFinished() || sharedTask.results.size() == 0)){
			sharedTask.cancel();
			sharedTask = null;
		}
	}
	public static class ChapterSource {
		private String mCid;
		private String mCidx;
		// 站点名称
		String mSiteName;
		String mTitle;
		private String mUrl;

		public ChapterSource(String cid, String cidx, String siteName, String title, String url) {
			mCid = cid;
			mCidx = cidx;
			mSiteName = siteName;
			mTitle = title;
			mUrl = url;
		}

		public String getCid() {
			return mCid;
		}

		public String getUrl() {
			return mUrl;
		}

		private boolean isNotEmpty(String text) {
			return text != null && text.length() != 0;
		}

		/**
		 * Valid only when all five fields are non-null and non-empty.
		 */
		public boolean isValid() {
			return isNotEmpty(mCid) && isNotEmpty(mCidx) && isNotEmpty(mUrl) && isNotEmpty(mSiteName)
					&& isNotEmpty(mTitle);
		}

		@Override
		public String toString() {
			return "mCid:" + mCid + ",mCidx:" + mCidx + ",mSiteName:" + mSiteName + ",mTitle:" + mTitle + ",mUrl:"
					+ mUrl;
		}
	}

	public static class SourceSite {
		private String sourceId;
		private String siteName;
		private String url;
		private int priority;
		private int type;

		public SourceSite(String sourceId, String siteName, String url, int priority, int type) {
			this.sourceId = sourceId;
			this.siteName = siteName;
			this.url = url;
			this.priority = priority;
			this.type = type;
		}

		public String getSourceId() {
			return sourceId;
		}

		public String getSiteName() {
			// A blank site name is shown as the default label instead.
			return StringUtils.isEmpty(siteName) ? "云端最优" : siteName;
		}

		public String getUrl() {
			return url;
		}

		public int getPriority() {
			return priority;
		}

		public String getTypeLabel(Context context) {
			// The int type is turned into text by TimeUtils.format with the given context.
			return TimeUtils.format(type, context);
		}

		public boolean hasPriority() {
			return priority > 0;
		}
	}

	/**
	 * Page view for indexes 1 and up; loading state and source refresh are no-ops because this
	 * list has no incremental search.
	 */
	class ListResultView extends SourceResultview {
		ListView listView;
		public ListResultView(Context context) {
			super(context);
			listView = new ListView(context);
			listView.setDivider(null);
			addView(listView);
		}

		public void setAdapter(ListAdapter adapter) {
			listView.setAdapter(adapter);
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			listView.setOnItemClickListener(listener);
		}

		public void showMessage(String mMessage) {
			messageView.setText(mMessage);
			listView.setVisibility(GONE);
			messageView.setVisibility(VISIBLE);
		}

		@Override
		public void showContent() {
			listView.setVisibility(VISIBLE);
			messageView.setVisibility(GONE);
		}

		public void refresh(){
			ListAdapter mAdapter = listView.getAdapter();
			// A HeaderViewListAdapter appears when header or footer views are added; its wrapped
			// adapter, cast to BaseAdapter, is the one notified.
			if (mAdapter instanceof BaseAdapter) {
				((BaseAdapter) mAdapter).notifyDataSetChanged();
			} else if (mAdapter instanceof HeaderViewListAdapter) {
				((BaseAdapter) ((HeaderViewListAdapter) mAdapter).getWrappedAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		public void setLoading(boolean b) {
		}

		@Override
		public void refreshSources(boolean b, String mKeyword) {

		}
	}

	class RefreshResultView extends SourceResultview implements UpdateV2ListView.OnRefreshListener {
		UpdateV2ListView listView;
		/**
		 * Set when the book's only source equals the keyword. It then seeds a new search task in
		 * place of sourceNames.
		 */
		String fallbackSource;
		String bookName;
		public RefreshResultView(Context context) {
			super(context);
			listView = new UpdateV2ListView(context);
			listView.setOnRefreshListener(this);
			listView.setDivider(null);
			addView(listView);
		}

		public void setAdapter(ListAdapter adapter) {
			listView.setAdapter(adapter);
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			listView.setOnItemClickListener(listener);
		}

		public void showMessage(String mMessage) {
			messageView.setText(mMessage);
			listView.setVisibility(GONE);
			messageView.setVisibility(VISIBLE);
		}
		public void showContent(){
			listView.setVisibility(VISIBLE);
			messageView.setVisibility(GONE);
		}
		public void refresh(){
			if (sharedTask != null) {
				sharedTask.syncResults();
			}
			ListAdapter mAdapter = listView.getAdapter();
			if (mAdapter instanceof BaseAdapter) {
				((BaseAdapter) mAdapter).notifyDataSetChanged();
			} else if (mAdapter instanceof HeaderViewListAdapter) {
				((BaseAdapter) ((HeaderViewListAdapter) mAdapter).getWrappedAdapter()).notifyDataSetChanged();
			}
		}
		@Override
		public void onRefresh() {
			// The task is created lazily on the first refresh callback. It needs bookName from
			// refreshSources, else nothing happens.
			if (sharedTask == null) {
				if (bookName == null) {
					return;
				} else {
					sharedTask = new SourceSearchTask(bookName, handler);
					sharedTask.autoLoad = true;
					if (sourceNames != null) {
						sharedTask.sources.addAll(sourceNames);
					} else if (fallbackSource != null) {
						sharedTask.sources.add(fallbackSource);
					}
				}
			}
			// With nothing left to load, only the refresh indicator is stopped.
			if(sharedTask.hasMore()){
				sharedTask.loadNext();
			}else{
				listView.stopRefresh();
			}
		}
		@Override
		public void setLoading(boolean b) {
			if(b){
				listView.startRefresh();
			}else{
				listView.stopRefresh();
			}
		}

		@Override
		public void refreshSources(boolean force, String mKeyword) {
			boolean hasMessage = true;
			DBBookMeta meta = ReaderSession.getBookMeta();
			if (meta != null && !StringUtils.isEmpty(meta.getName())) {
				bookName = meta.getName();
				if (sharedTask == null) {
					List<String> newNames = meta.getAllSource();
					if (newNames == null || newNames.size() == 0) {
						fallbackSource = null;
						newNames = null;
					} else if (newNames.size() == 1 && mKeyword != null && mKeyword.equals(newNames.get(0))) {
						fallbackSource = mKeyword;
						newNames = null;
					} else {
						fallbackSource = null;
					}
					listView.setAutoAndRefresh(force);
					sourceNames = newNames;
				} else if (!sharedTask.cancelled && bookName.equals(sharedTask.bookName)) {
					hasMessage = countSources()  != 0;
					if(sharedTask.hasMore()){
						listView.enableLoadMore();
					}else{
						listView.stopRefresh();
					}
				} else {
					// The book changed or the task was cancelled: the old task is stopped and
					// dropped, so the next onRefresh builds a new one.
					sharedTask.cancel();
					List<String> newNames = meta.getAllSource();
					if (newNames == null || newNames.size() == 0) {
						fallbackSource = null;
						newNames = null;
					} else if (newNames.size() == 1 && mKeyword != null && mKeyword.equals(newNames.get(0))) {
						fallbackSource = mKeyword;
						newNames = null;
					} else {
						fallbackSource = null;
					}
					listView.setAutoAndRefresh(force);
					sourceNames = newNames;
					sharedTask = null;
				}
			}
			refresh();
			// Without a change of hasMessage, any message view is hidden and the list shown again.
			if (hasMessage) {
				showContent();
			}
		}
	}

	public interface SourceCallback {
		void onSourceSelected(String keyword, ChapterSource source);

		void onBookChanged(String bookId);
	}

	/**
	 * The message TextView is added first and fills the frame; subclasses add their list after it
	 * and toggle which one is visible.
	 */
	public abstract static class SourceResultview extends FrameLayout {
		TextView messageView;
		public SourceResultview(Context context) {
			super(context);
			messageView = new TextView(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			messageView.setLayoutParams(params);
			messageView.setGravity(Gravity.CENTER);
			messageView.setVisibility(GONE);
			messageView.setTextColor(ContextCompat.getColor(context,R.color.text_brown));
			addView(messageView);
		}
		public abstract void refreshSources(boolean force, String mKeyword);
		public abstract void refresh();
		public abstract void setAdapter(ListAdapter adapter);
		public abstract void setOnItemClickListener(AdapterView.OnItemClickListener listener);
		public abstract void showMessage(String mMessage);
		public abstract void showContent();
		public abstract void setLoading(boolean b);
	}

	/**
	 * Holds a loaded result. filter returns this object, with lists possibly set to null, or null
	 * when nothing useful remains.
	 */
	public static class SourceFilter {
		public ArrayList<ChapterSource> chapterSources;
		public ArrayList<SourceSite> sites;

		// requestType: 7 章节来源, 8 其他来源, 9 两者
		public SourceFilter filter(int requestType, String keyword, String chapterId) {
			SourceFilter sourceFilter = this;
			// Type 7 keeps the result only if chapter sources exist and are not just the current
			// chapter.
			if (requestType == 7) {
				if (chapterSources == null || chapterSources.size() == 0
						|| (chapterSources.size() == 1 && chapterId != null && chapterId.equals(chapterSources.get(0).getCid()))) {
					sourceFilter = null;
				}
			} else if (requestType == 8) {
				// Type 8 applies the same rule to sites, comparing the single site's source id
				// with the keyword.
				if (sites == null || sites.size() == 0 || (sites.size() == 1 && keyword != null && keyword.equals(sites.get(0).getSourceId()))) {
					sourceFilter = null;
				}
			} else if (requestType == 9) {
				if (chapterSources == null || chapterSources.size() == 0
						|| (chapterSources.size() == 1 && chapterId != null && chapterId.equals(chapterSources.get(0).getCid()))) {
					// Type 9 clears each useless list on this object itself and returns null only
					// if both end up null.
					chapterSources = null;
				}
				if (sites == null || sites.size() == 0 || (sites.size() == 1 && keyword != null && keyword.equals(sites.get(0).getSourceId()))) {
					sites = null;
				}
				if (chapterSources == null && sites == null) {
					sourceFilter = null;
				}
			}
			return sourceFilter;
		}
	}

}
