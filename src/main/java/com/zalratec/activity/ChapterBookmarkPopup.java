/*
 * Shows a popup beside the reading view with two swipeable pages, the book's chapter list and its
 * bookmark list, which share the `chapters` and `bookmarks` fields with the adapters below.
 * `showPopup` builds the views once through `initViews`, then starts a chapter request.
 * `requestChapters` either answers at once from the session's cached book info or starts a
 * `BookCacheManager` task stored in `syncTask`, and hands the result to a callback.
 * `updateBookInfo` copies the chapters and re-reads the bookmarks, then refreshes both chapter
 * adapters. Bookmark rows can be tapped to jump to a bookmark or, in edit mode, to be selected and
 * deleted.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.ReaderApplication;
import com.zalratec.animation.AlphaAnimator;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.session.ReaderSession;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.ChapterListTabIndicator;
import com.zalratec.widget.pull.PullToRefreshBase;
import com.zalratec.widget.pull.PullToRefreshListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.extract.PageParser;
import com.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChapterBookmarkPopup extends PopupWindow implements View.OnClickListener {
	final static String TAG = ChapterBookmarkPopup.class.getName();

	public interface ChapterSelectListener {
		public void onChapterSelected(int chapterIndex);
	}

	public interface BookmarkListener {
		public void onBookmarkSelected(DBBookMark bkm);

		public void onBookmarkRemoved(int bookmarkProgress);
	}

	public interface PopupStateListener {
		public void onPopupShown();

		public void onPopupHidden();
	}

	Context context;
	ChapterSelectListener selectListener;
	BookmarkListener bookmarkListener;
	protected ArrayList<Book.ChapterMeta> chapters;

	private ViewGroup parentView;
	private View contentView;
	private List<View> pageViews;

	private ViewPager viewPager;
	private ChapterListTabIndicator tabIndicator;

	PullToRefreshListView chapterListView;
	private View refreshButton;
	private View divider;
	/**
	 * A value of 1 turns on the night theme in `initViews` and the local refresh path in
	 * `requestChapters`.
	 */
	private int chapterListType = 0;
	private boolean loaded = false;
	/**
	 * When true the list uses `descChapterAdapter`, which shows chapters in their stored order.
	 * When false it uses `ascChapterAdapter`, which reverses them.
	 */
	private boolean sortDescending = true;
	private ChapterListAdapter descChapterAdapter;
	private ChapterListAdapter ascChapterAdapter;
	private boolean nightMode = false;
	private boolean animateEnabled = false;
	private AlphaAnimator showAnimator;
	private AlphaAnimator hideAnimator;

	ImageView refreshImage;
	Animation rotateAnimation;
	LoadingDialog loadingHelper;
	AsyncTask<Object, Object, Boolean> syncTask;

	private SimpleDateFormat dateFormat;
	private ListView bookmarkList;
	private LinearLayout bottomToolbar;
	private TextView deleteButton;
	private List<DBBookMark> bookmarks;
	/**
	 * Keyed by row position in `bookmarks`, so the keys stay valid only until the list is
	 * reloaded; every reload path clears it through `exitEditMode`.
	 */
	private HashMap<Integer, DBBookMark> selectedBookmarks;
	private BookmarkAdapter bookmarkAdapter;
	private View emptyView;
	private TextView sortButton;
	boolean needRefresh = false;

	private boolean editMode = false;
	private PopupStateListener stateCallback;

	public ChapterBookmarkPopup(Context context, ViewGroup parentView, int width, int height, int listType) {
		// The layout is inflated against `parentView` only to get its layout params; it is not
		// attached there.
		super(LayoutInflater.from(context).inflate(R.layout.popupwindow_chapter_bookmark, parentView, false), width,
				height);

		this.context = context;
		this.parentView = parentView;
		this.contentView = getContentView();
		this.loaded = false;
		this.chapterListType = listType;
		// Formats bookmark add times as year-month-day hours:minutes for the bookmark rows.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		this.bookmarks = new ArrayList<DBBookMark>();
		this.selectedBookmarks = new HashMap<Integer, DBBookMark>();
		setAnimationStyle(R.style.PopupAnimation);
		this.descChapterAdapter = new ChapterListAdapter();
		// Both adapters read the same `chapters` list; only the row order differs.
		this.ascChapterAdapter = new ReversedChapterAdapter(this);

		this.rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate);
		this.rotateAnimation.setInterpolator(new LinearInterpolator());

		this.loadingHelper = new LoadingDialog(this.context);
		// The `loading_close` case in `onClick` is what cancels a running `syncTask`.
		this.loadingHelper.setCloseListener(this);

		stateCallback = new PopupStateCallback(this);

		setClippingEnabled(false);

		// Animators are built only when the parent is more opaque than 0.3 and the context is an
		// Activity. `showPopup` and `dismissPopup` test `animateEnabled` before touching them,
		// since they stay null when this block is skipped.
		float oriAlpha = parentView.getAlpha();
		if (oriAlpha > 0.3f && this.context instanceof Activity) {
			this.animateEnabled = false;

			// The show animation dims toward 0.3 and the hide animation restores the original
			// alpha, each over 300 ms.
			showAnimator = new AlphaAnimator(this, oriAlpha, 0.3f);
			showAnimator.setDuration(300L);

			hideAnimator = new AlphaAnimator(this, 0.3f, oriAlpha);
			hideAnimator.setDuration(300L);
		}
	}

	public void setSelectListener(ChapterSelectListener listener) {
		this.selectListener = listener;
	}

	public void setBookmarkListener(BookmarkListener listener) {
		this.bookmarkListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// close button of the loading view
		case R.id.loading_close:
			// Cancels only while the task has not finished.
			if (!DensityUtils.isTaskFinished(syncTask))
				syncTask.cancel(true);
			break;
		case R.id.novel_dirs_back_image:
			this.dismiss();
			break;
		case R.id.novel_dirs_actionbar_edit:
			enterEditMode();
			break;
		case R.id.layout_button_sort:
			// toggle sort order
			this.sortDescending = !this.sortDescending;
			setSortOrder(this.sortDescending);
			break;
		case R.id.button_delete: {
			// Needs at least one selection and a non-empty list, because the book id for the
			// reload is read from the first bookmark.
			if (selectedBookmarks.size() <= 0 || bookmarks == null || bookmarks.size() <= 0)
				break;

			// The old list is still held here, so `bookmarks.get(0)` on the next line is valid
			// even if every bookmark was just deleted.
			BookshelfManager.getInstance().deleteBookmarks(selectedBookmarks.values());
			// Replacing the field is enough for the adapter, since `BookmarkAdapter` reads
			// `bookmarks` on every call.
			bookmarks = BookshelfManager.getInstance().getBookmarks(bookmarks.get(0).getBid());
			bookmarkAdapter.notifyDataSetChanged();

			if (bookmarks.size() == 0) {
				bookmarkList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			tabIndicator.setBookmarkTitle(context.getString(R.string.bookmark_indicator, bookmarks.size()));
			// Also clears the selection, whose position keys no longer match the reloaded list.
			exitEditMode();
		}
			break;
		case R.id.button_cancel:
			exitEditMode();
			break;
		case R.id.img_button_refresh:
			// reload the chapter list from the source
			this.requestChapters(false, new PopupAnimationCallback(this));
			break;
		}
	}

	public void show2() {
		showPopup(true);
	}

	public void showPopup(boolean animation) {
		// The views are built only on the first show and reused after that.
		if (!loaded) {
			initViews();
			loaded = true;
		}

		// Local books have no source to refresh from, so the refresh button and pull-to-refresh
		// are turned off.
		DBReadRecord rec = ReaderSession.getReadRecord();
		if (rec != null && rec.isLocalMode()) {
			refreshButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			chapterListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			refreshButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			// A pull mode is restored only if an earlier local-mode show disabled it; the
			// direction follows the current sort order.
			if (chapterListView.getMode() == PullToRefreshBase.Mode.DISABLED)
				chapterListView.setMode(this.sortDescending ? PullToRefreshBase.Mode.PULL_FROM_END
						: PullToRefreshBase.Mode.PULL_FROM_START);
		}

		// On the first show `initViews` has already started a request; while that task is still
		// held in `syncTask`, this one returns early.
		if (!ReaderSession.isChapterListValid()) {
			loadChapters(true);
		} else {
			updateBookInfo(ReaderSession.getBookInfo());
		}

		DimensionUtils.ScreenSize screenSize = DimensionUtils.getScreenSize();
		// In landscape the left padding keeps the content clear of the status bar area.
		if (screenSize.width > screenSize.height) {
			this.contentView.setPadding(StatusBarUtils.statusBarHeight, DensityUtils.dp2px(5.0F), 0, 0);
		} else {
			this.contentView.setPadding(0, DensityUtils.dp2px(12.0F), 0, 0);
		}

		// The popup leaves a 50 dp strip uncovered on the right and fills the full height.
		setWidth(screenSize.width - DensityUtils.dp2px(50.0F));
		setHeight(screenSize.height);

		try {
			showAtLocation(this.parentView, Gravity.START | Gravity.TOP, 0, 0);

			if (animateEnabled && animation) {
				this.hideAnimator.cancel();
				this.showAnimator.start();
			}

			// Runs after showing so the list view can take the selection.
			scrollToCurrentChapter();
		} catch (Exception e) {
			// failures to show the popup are ignored
		}
	}

	@Override
	public void dismiss() {
		dismissPopup(true);
	}

	public void dismissPopup(boolean animation) {
		// The superclass dismiss runs only when the popup is showing, but the loading dialog is
		// hidden in either case.
		if (isShowing()) {
			super.dismiss();

			if (animateEnabled && animation) {
				this.showAnimator.cancel();
				this.hideAnimator.start();
			}
		}

		this.loadingHelper.hide();
	}

	protected void initViews() {
		// Night styling applies only to list type 1 when the reader's night theme is on.
		this.nightMode = chapterListType == 1
				&& ReadSetting.getInstance().isNightTheme();

		pageViews = new ArrayList<View>();

		// The order here sets the page order: chapters on page 0, bookmarks on page 1.
		pageViews.add(createChapterView());
		pageViews.add(createBookmarkView());

		this.viewPager = (ViewPager) contentView.findViewById(R.id.content_vPager);
		this.viewPager.setAdapter(new ChapterPagerAdapter(pageViews));
		this.tabIndicator = (ChapterListTabIndicator) contentView.findViewById(R.id.tabindicator);
		this.tabIndicator.setViewPager(viewPager);
		this.tabIndicator.setBackListener(this);
		this.tabIndicator.setEditListener(this);

		if (this.nightMode) {
			contentView.findViewById(R.id.layout_base).setBackgroundResource(R.color.ui_black);
		}

		// Also called again on each `showPopup`; a second call is dropped while `syncTask` is
		// still set.
		loadChapters(true);
		setFocusable(true);
		// Gives the popup a non-null background so that, together with focusability, it can react
		// to outside touches and the back key.
		setBackgroundDrawable(new PaintDrawable());
	}

	private View createChapterView() {
		View chapterListview = LayoutInflater.from(this.context).inflate(R.layout.popupwindow_chapter_list, null);

		this.sortButton = (TextView) chapterListview.findViewById(R.id.img_button_sort);
		chapterListview.findViewById(R.id.layout_button_sort).setOnClickListener(this);
		this.refreshButton = (View) chapterListview.findViewById(R.id.img_button_refresh);
		this.refreshButton.setOnClickListener(this);
		this.refreshImage = (ImageView) chapterListview.findViewById(R.id.img_refresh);
		this.chapterListView = (PullToRefreshListView) chapterListview.findViewById(R.id.listView_chapter);
		this.divider = chapterListview.findViewById(R.id.divider_2);

		// Must run after `sortButton` and `chapterListView` are assigned, because `setSortOrder`
		// dereferences both.
		this.setSortOrder(this.sortDescending);

		this.chapterListView.setOnItemClickListener(new ChapterListItemClickListener(this));
		this.chapterListView.setOnRefreshListener(new ChapterListRefreshListener(this));

		if (this.nightMode) {
			chapterListview.findViewById(R.id.divider_1).setBackgroundResource(R.color.ui_black);
			divider.setBackgroundResource(R.color.ui_black);
		}

		return chapterListview;
	}

	private View createBookmarkView() {
		View bookmarkListView = LayoutInflater.from(this.context).inflate(R.layout.popupwindow_bookmark_list, null);

		this.bookmarkList = (ListView) bookmarkListView.findViewById(R.id.listview);
		bottomToolbar = (LinearLayout) bookmarkListView.findViewById(R.id.bottom_tool);
		bookmarkListView.findViewById(R.id.button_cancel).setOnClickListener(this);
		deleteButton = (TextView) bookmarkListView.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);

		emptyView = bookmarkListView.findViewById(R.id.empty_view);
		bookmarkAdapter = new BookmarkAdapter();
		bookmarkList.setAdapter(bookmarkAdapter);
		bookmarkList.setOnItemClickListener(new ChapterListItemSelectListener(this));
		bookmarkList.setOnItemLongClickListener(new ChapterListItemLongClickListener(this));

		if (this.nightMode) {
			bookmarkListView.findViewById(R.id.divider_1).setBackgroundResource(R.color.ui_black);
			bookmarkListView.findViewById(R.id.divider_2).setBackgroundResource(R.color.ui_black);
		}

		return bookmarkListView;
	}

	/**
	 * `idx` is the tapped row's position in `bookmarks`; positions outside the list are ignored.
	 */
	void onBookmarkClicked(View rowView, int idx) {
		if (idx < 0 || idx >= bookmarks.size())
			return;

		// In edit mode a tap toggles the row's selection and its checkbox icon instead of opening
		// the bookmark.
		if (isEditMode()) {
			if (rowView == null || !(rowView.getTag() instanceof BookmarkAdapter.BookmarkViewHolder))
				return;

			BookmarkAdapter.BookmarkViewHolder holder = (BookmarkAdapter.BookmarkViewHolder) rowView.getTag();
			if (selectedBookmarks.containsKey(idx)) {
				selectedBookmarks.remove(idx);
				holder.selectIcon.setImageResource(R.drawable.ic_checkbox_uncheck_brown);
			} else {
				selectedBookmarks.put(idx, bookmarks.get(idx));
				holder.selectIcon.setImageResource(R.drawable.ic_checkbox_checked_brown);
			}

			// The delete button's label carries the number of selected bookmarks.
			deleteButton.setText(context.getString(R.string.delete, selectedBookmarks.size()));
		} else {
			if (bookmarkListener != null) {
				// Without a loaded chapter list the bookmark cannot be checked, so only a toast is
				// shown.
				if (chapters != null && chapters.size() != 0) {
					DBBookMark bmk = bookmarks.get(idx);
					int index = bmk.getCidx();
					// The stored chapter index is trusted only if the chapter at that index still
					// has the bookmark's title.
					if (index >= 0 && index < chapters.size() && bmk.getTitle().equals(chapters.get(index).title)) {
						bookmarkListener.onBookmarkSelected(bmk);
					} else {
						// Otherwise the chapter is looked up by title, starting from the old
						// index; -1 means no chapter matched and a failure toast is shown.
						int newIndex = PageParser.findChapterIndexByKey(chapters, index, bmk.getTitle());
						if (newIndex == -1) {
							Toast.makeText(ReaderApplication.getInstance(), "本书已更换来源,该书签匹配失败", Toast.LENGTH_SHORT).show();
						} else {
							// The corrected index and title are saved, so later taps on this
							// bookmark pass the direct check.
							bmk.setCidx(newIndex);
							bmk.setTitle(chapters.get(newIndex).title);
							bmk.save();
							bookmarkListener.onBookmarkSelected(bmk);
						}
					}
				} else {
					Toast.makeText(ReaderApplication.getInstance(), "获取目录信息失败,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			// Outside edit mode the popup closes after any tap, whether or not a listener is set
			// or a match was found.
			this.dismiss();
		}
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	public void enterEditMode() {
		// Does nothing when already editing or when there are no bookmarks to select.
		if (isEditMode() || bookmarks == null || bookmarks.size() == 0)
			return;

		selectedBookmarks.clear();

		this.editMode = true;
		this.bottomToolbar.setVisibility(View.VISIBLE);
		this.deleteButton.setText(this.context.getString(R.string.delete, selectedBookmarks.size()));

		if (bookmarkList != null) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) bookmarkList.getLayoutParams();
			if (m == null) {
				m = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// The bottom margin equals the action bar height, so the last rows are not hidden
			// behind the toolbar that was just made visible.
			m.bottomMargin = this.context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
			bookmarkList.setLayoutParams(m);

			// Redraws the rows so `BookmarkAdapter` shows the checkboxes; if the list's adapter is
			// wrapped for headers, the inner adapter is notified instead.
			ListAdapter rawAdapter = bookmarkList.getAdapter();
			if (rawAdapter instanceof BaseAdapter) {
				((BaseAdapter) rawAdapter).notifyDataSetChanged();
			} else if (rawAdapter instanceof HeaderViewListAdapter) {
				ListAdapter wrappedAdapter = ((HeaderViewListAdapter) rawAdapter).getWrappedAdapter();
				((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
			}
		}
	}

	public void exitEditMode() {
		this.editMode = false;
		// Selections are dropped on every exit, so a later edit session starts empty.
		selectedBookmarks.clear();
		this.bottomToolbar.setVisibility(View.GONE);

		if (bookmarkList != null) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) bookmarkList.getLayoutParams();
			if (m == null) {
				m = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			m.bottomMargin = 0;
			bookmarkList.setLayoutParams(m);

			ListAdapter rawAdapter = bookmarkList.getAdapter();
			if (rawAdapter instanceof BaseAdapter) {
				((BaseAdapter) rawAdapter).notifyDataSetChanged();
			} else if (rawAdapter instanceof HeaderViewListAdapter) {
				ListAdapter wrappedAdapter = ((HeaderViewListAdapter) rawAdapter).getWrappedAdapter();
				((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
			}
		}
	}

	private void loadChapters(boolean needCheck) {
		this.requestChapters(needCheck, stateCallback);
	}

	void requestChapters(boolean needCheck, final PopupStateListener callback) {
		// A pending task reference blocks any new request, including manual refreshes.
		if (syncTask != null) {
			Logger.log(TAG, "last sync still running.");
			return;
		}

		// A check is skipped when the session says the chapter list is not the newest, forcing a
		// fetch instead.
		if (needCheck && !ReaderSession.isChapterListMatchNewest()) {
			needCheck = false;
		}

		DBReadRecord rec = ReaderSession.getReadRecord();
		// The local refresh path is used only for local books opened with list type 1.
		boolean localMode = (rec != null && rec.isLocalMode() && this.chapterListType == 1);
		// Decides whether the update callback shows loading; a plain remote fetch without a check
		// passes false.
		boolean showLoading = needCheck || localMode;

		BookCacheManager.LoadCallback<Book.BookInfo> callbackAsc = new ChapterUpdateCallback(this, callback, showLoading);

		// With a valid, current cached list the callback runs synchronously and no task is
		// started.
		if (ReaderSession.isChapterListValid() && needCheck) {
			callbackAsc.onSuccess(ReaderSession.getBookInfo(), false, 0);
		} else {
			// For the default `stateCallback` this shows the loading dialog before the task
			// starts.
			callback.onPopupShown();

			// local book: refresh its book info
			if (localMode) {
				// The returned task is kept in `syncTask`, which both blocks new requests and lets
				// the loading dialog cancel this one.
				syncTask = BookCacheManager.getInstance().asyncRefreshBookInfo(ReaderSession.mCurBookId,
						callbackAsc);
			} else { // Get by book source
				// With a check the book info is read from the database; without one it is fetched
				// for the current read record.
				if (needCheck) {
					syncTask = BookCacheManager.getInstance().asyncGetBookInfoFromDb(ReaderSession.mCurBookId,
							ReaderSession.mCurSrcInfo, callbackAsc);
				} else {
					syncTask = BookCacheManager.getInstance().asyncGetBookInfoForRecord(
							ReaderSession.mCurSrcInfo, rec, ReaderSession.getBookInfo(),
							callbackAsc);
				}
			}
		}
	}

	private void setSortOrder(boolean descending) {
		// Swapping adapters reorders the list without copying or sorting `chapters`.
		if (descending) {
			this.sortButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_desc, 0, 0, 0);
			this.sortButton.setText(this.context.getString(R.string.com_action_sort_dec));
			this.chapterListView.setAdapter(this.descChapterAdapter);

			// The pull direction follows the order: in stored order the last chapters sit at the
			// end, and reversed they sit at the start. A disabled mode (local books) is left
			// unchanged.
			if (this.chapterListView.getMode() != PullToRefreshBase.Mode.DISABLED)
				this.chapterListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			this.sortButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_asc, 0, 0, 0);
			this.sortButton.setText(this.context.getString(R.string.com_action_sort_asc));
			this.chapterListView.setAdapter(this.ascChapterAdapter);

			if (this.chapterListView.getMode() != PullToRefreshBase.Mode.DISABLED)
				this.chapterListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	final void scrollToCurrentChapter() {
		DBReadRecord rec = ReaderSession.getReadRecord();
		// Chapter index 0 leaves the list where it is.
		if (rec != null && rec.getCidx() != 0) {
			// Turns the chapter index into a list position. In stored order the position is the
			// index itself; reversed, with 100 rows and index 10, it is 100 - 1 - 10 = 89.
			int index = sortDescending ? rec.getCidx() : ((ListView) chapterListView.getRefreshableView()).getCount()
					- 1 - rec.getCidx();
			// Keeps four rows above the current chapter visible, so 89 becomes 85 and 2 becomes 0.
			if (index >= 4)
				index -= 4;
			else
				index = 0;
			chapterListView.setSelection(index);
		}
	}

	void updateBookInfo(Book.BookInfo book) {
		// A null book or an empty chapter list leaves the shown chapters and bookmarks untouched.
		if (book == null || book.isChapterListEmpty())
			return;

		if (chapters == null)
			chapters = new ArrayList<Book.ChapterMeta>();

		// Creates an empty meta so `getId` below can be called on it.
		if (book.mBookMeta == null)
			book.mBookMeta = new DBBookMeta();

		// The list is refilled in place because both chapter adapters hold this same `chapters`
		// field.
		chapters.clear();
		chapters.addAll(book.mChapterList.mChapters);
		tabIndicator.setCatalogueTitle(context.getString(R.string.catalogue_indicator, chapters.size()));

		// Bookmarks are re-read for this book each time, and the list or the empty view is shown
		// depending on whether any exist.
		bookmarks = BookshelfManager.getInstance().getBookmarks(book.mBookMeta.getId());
		bookmarkList.setVisibility(bookmarks.size() == 0 ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(bookmarks.size() == 0 ? View.VISIBLE : View.GONE);

		tabIndicator.setBookmarkTitle(context.getString(R.string.bookmark_indicator, bookmarks.size()));

		if (this.descChapterAdapter != null) {
			this.descChapterAdapter.notifyDataSetChanged();
		}

		if (this.ascChapterAdapter != null) {
			this.ascChapterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pages are the two prebuilt views; `instantiateItem` returns the view itself, so the page key
	 * is compared by identity.
	 */
	class ChapterPagerAdapter extends PagerAdapter {

		public List<View> views;

		public ChapterPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds the page view to the pager at child index 0 and returns it as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);

			return views.get(position);
		}
	}

	/**
	 * Lists `chapters` in stored order; the row for the chapter being read is highlighted.
	 */
	class ChapterListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public ChapterListAdapter() {
			super();
			this.inflater = LayoutInflater.from(ChapterBookmarkPopup.this.context);
		}

		@Override
		public int getCount() {
			return chapters == null ? 0 : chapters.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions outside the list give null, and `getView` then leaves the row's content
			// unchanged.
			return position < 0 || position >= getCount() ? null : ChapterBookmarkPopup.this.chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChapterViewHolder holder = null;
			// Rows are recycled through the `ChapterViewHolder` kept in the view's tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.listview_item_chapter, parent, false);

				holder = new ChapterViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.textview_chapter_name);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.tagView = (TextView) convertView.findViewById(R.id.textview_chapter_tag);

				convertView.setTag(holder);
			} else {
				holder = (ChapterViewHolder) convertView.getTag();
			}

			Book.ChapterMeta chapter = (Book.ChapterMeta) this.getItem(position);
			if (chapter != null) {
				holder.nameView.setText(chapter.title);

				// The cached text length for this chapter decides both the tag and the text colour
				// below.
				int totalLength = BookCacheManager.getInstance().getCachedChapterCount(ReaderSession.mCurBookId, chapter.id);
				// The tag shows only when the cached text length is from 0 to 299. A value of -1 or one
				// of 300 or more hides it.
				if (totalLength == -1 || totalLength >= 300) {
					holder.tagView.setVisibility(View.GONE);
				} else {
					holder.tagView.setVisibility(View.VISIBLE);
				}

				// Compares `getItemId`, not the position, so the reversed adapter, which maps its
				// ids back to chapter indices, highlights the same chapter.
				if (ReaderSession.getReadRecord() != null
						&& this.getItemId(position) == ReaderSession.getReadRecord().getCidx()) {
					TypedValue typedValue = new TypedValue();
					context.getTheme().resolveAttribute(R.attr.chapterlist_highlight_textColor, typedValue, true);
					holder.nameView.setTextColor(ContextCompat.getColor(context, typedValue.resourceId));
				} else if (totalLength >= 0) {
					if(nightMode){
						holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_brown));
					} else{
						holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
					}
				} else {
					if (nightMode) {
						holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.night_white));
					} else {
						holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.gray));
					}
				}

				if (nightMode)
					holder.divider.setBackgroundResource(R.color.black);
				else
					holder.divider.setBackgroundResource(R.color.divider8_color);
			}

			return convertView;
		}

		public class ChapterViewHolder {
			public TextView tagView;
			public TextView nameView;
			public View divider;
		}
	}

	/**
	 * Each row is built from `bookmarks` directly, so replacing that field and notifying is enough
	 * to refresh the list.
	 */
	class BookmarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bookmarks.size();
		}

		@Override
		public Object getItem(int position) {
			return bookmarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarkViewHolder holder;
			if (convertView == null) {
				convertView =  LayoutInflater.from(context).inflate(R.layout.listview_item_bookmark, parent, false);

				holder = new BookmarkViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.chapter_title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.progress = (TextView) convertView.findViewById(R.id.progress);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.itemContainer = (RelativeLayout)convertView.findViewById(R.id.item_container);
				holder.selectIcon = (ImageView)convertView.findViewById(R.id.img_view_select);
				convertView.setTag(holder);
			} else {
				holder = (BookmarkViewHolder) convertView.getTag();
			}

			DBBookMark bkm = bookmarks.get(position);
			holder.title.setText(bkm.getTitle());
			// Line breaks are shown as tabs and an ellipsis is added, so the excerpt reads as one
			// run of text.
			holder.content.setText(StringUtils.formatText(bkm.getContent().replace('\n', '\t') + "……"));
			holder.timestamp.setText(dateFormat.format(bkm.getAddtimestamp()));
			holder.progress.setText(DensityUtils.formatProgress(bkm.getProgress()));

			if (nightMode) {
				holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_brown));
				holder.content.setTextColor(ContextCompat.getColor(context, R.color.text_brown));
				holder.timestamp.setTextColor(ContextCompat.getColor(context, R.color.text_brown));
				holder.progress.setTextColor(ContextCompat.getColor(context, R.color.text_brown));
				holder.divider.setBackgroundResource(R.color.black);
			} else {
				holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_dark_gray_color));
				holder.content.setTextColor(ContextCompat.getColor(context, R.color.color_444444));
				holder.timestamp.setTextColor(ContextCompat.getColor(context, R.color.color_b35f5d56));
				holder.progress.setTextColor(ContextCompat.getColor(context, R.color.color_b35f5d56));
				holder.divider.setBackgroundResource(R.color.color_dfdfde);
			}

			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams)holder.itemContainer.getLayoutParams();
			if (m == null) {
				m = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// In edit mode the row is shifted 32 dp right with a -33 dp right margin to make room
			// for the checkbox. Outside edit mode both margins go back to 0.
			if(editMode){
				m.leftMargin = DensityUtils.dp2px(32.0F);
				m.rightMargin = DensityUtils.dp2px(-33.0F);
				holder.selectIcon.setVisibility(View.VISIBLE);
				// The checked state is read from `selectedBookmarks` by position, so recycled rows
				// show the right icon.
				if(selectedBookmarks.containsKey(position)){
					holder.selectIcon.setImageResource(R.drawable.ic_checkbox_checked_brown);
				} else {
					holder.selectIcon.setImageResource(R.drawable.ic_checkbox_uncheck_brown);
				}
			} else{
				m.leftMargin = 0;
				m.rightMargin = 0;
				holder.selectIcon.setVisibility(View.GONE);
			}
			holder.itemContainer.setLayoutParams(m);
			return convertView;
		}

		class BookmarkViewHolder {
			TextView title;
			TextView content;
			TextView timestamp;
			TextView progress;
			View divider;
			ImageView selectIcon;
			RelativeLayout itemContainer;
		}
	}

}
