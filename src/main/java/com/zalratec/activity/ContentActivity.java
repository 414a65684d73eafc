/*
 * Hosts the book reader screen: it reads a book id and source from its intent, builds a
 * ContentManager that loads chapters, and lays each loaded chapter out through ChapterPageFactory
 * into the ReaderView. The shared changePageEvent field is set by page turns, chapter buttons,
 * bookmarks and the seek bar before a load is requested, and onChapterLoaded reads it to pick the
 * page to show in the new chapter. A failed load swaps in an error view, and turning past a
 * chapter that has no next chapter opens an end page in the right-hand drawer. Menu panel buttons
 * drive bookmarks, color modes, brightness, fonts, source switching and chapter caching; cache
 * progress arrives through a download receiver registered on first use. Book state comes from the
 * session's current UserInfo, which reinitReader and onRestoreInstanceState refresh.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.zalratec.ReaderSession;
import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.activity.readview.EndPage;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheManager;
import com.zalratec.control.ContentManager;
import com.zalratec.control.DisposableResManager;
import com.zalratec.control.DownloadReceiver;
import com.zalratec.control.ThemeManager;
import com.zalratec.control.ThemeManager.Theme;
import com.zalratec.dialog.BottomMessageDialog;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.Book;
import com.zalratec.modal.Book.BookInfo;
import com.zalratec.modal.Book.ChapterList;
import com.zalratec.modal.Book.ChapterMeta;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.CacheJob.Status;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBCacheJob;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.modal.UserInfo;
import com.zalratec.setting.ReadSetting;
import com.zalratec.setting.ReadSetting.ColorMode;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.ChapterPageFactory.ChapterLayout;
import com.zalratec.utils.ChapterPageFactory.Page;
import com.zalratec.utils.ChapterPageFactory.TextLine;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.IRadioGroup;
import com.zalratec.view.ReaderBarDialog;
import com.zalratec.view.ReaderView;
import com.zalratec.view.ReaderView.EventType;
import com.zalratec.view.SourceListDialog;
import com.zalratec.view.ToastUtil;
import com.zalratec.widget.BannerFrameLayout;
import com.zalratec.widget.ErrorContentView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.log.Logger;

import java.util.Date;
import java.util.List;

public class ContentActivity extends BaseReadViewActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, BaseReadViewActivity.OnMenuRequestListener,
		ContentManager.ChapterListener, IRadioGroup.ColorModeListener, ReaderView.PageChangeListener {

	final static String TAG2 = ContentActivity.class.getName();

	/**
	 * Rebuilt by initViews2 after the old panel releases its helpers, so at most one panel from
	 * this activity is live at a time.
	 */
	ReaderBarDialog menuPanel = null;

	String bookId = null;
	String srcInfo = null;

	ContentManager contentManager = null;
	private ChapterBookmarkPopup chapterPopup;
	private DownloadReceiver downloadReceiver = null;
	private EndPage endPage = null;

	private ErrorContentView errorView = null;

	private SourceListDialog sourceListDialog = null;

	/**
	 * Bookmark waiting for its chapter to load; jumpToBookmark sets it and onChapterLoaded
	 * consumes and clears it in the GO_TO_BOOKMARK case.
	 */
	private DBBookMark pendingBookmark = null;

	/**
	 * Taken from the session when the activity is constructed, then taken again in reinitReader
	 * and onRestoreInstanceState, because the session's user can be replaced.
	 */
	private UserInfo userInfo = ReaderSession.currentUser;

	/**
	 * The extra keys written here must match the ones read in onCreate, onNewIntent and
	 * onSaveInstanceState. Activity contexts go through DensityUtils.startActivity, and any other
	 * context uses a plain startActivity.
	 */
	public static void start(Context activity, String bookId, String srcInfo) {
		Intent intent = new Intent(activity, ContentActivity.class);
		intent.putExtra("id", bookId);
		intent.putExtra("srcinfo", srcInfo);
		if (activity instanceof Activity) {
			DensityUtils.startActivity((Activity)activity, intent);
		}
		else {
			activity.startActivity(intent);
		}
	}

	private String fromUrl = null;
	/**
	 * fromWeb and fromUrl drive the one-time source notice in onChapterLoaded and the
	 * add-to-bookshelf prompt in exitReader; hasShownSourceNotice keeps that notice from repeating
	 * on later chapter loads.
	 */
	private boolean fromWeb = false;
	private boolean hasShownSourceNotice = false;


	/**
	 * Same as start, plus the source the caller last used ("fromurl") and whether the book was
	 * opened from the web, both of which onChapterLoaded compares against the loaded book's sid.
	 */
	public static void startFromUrl(Context activity, String bookId, String srcInfo,
									String lastSrcInfo, boolean fromWeb) {
		Intent intent = new Intent(activity, ContentActivity.class);
		intent.putExtra("id", bookId);
		intent.putExtra("srcinfo", srcInfo);
		intent.putExtra("fromurl", lastSrcInfo);
		intent.putExtra("fromweb", fromWeb);
		if (activity instanceof Activity) {
			DensityUtils.startActivity((Activity)activity, intent);
		}
		else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Stores the fetched chapter list in the book cache, resets the read record's cache status to
	 * 0 and then requests the download, either from chapter 0 or from the current chapter.
	 */
	void cacheBook(BookInfo bookInfo, boolean isDownloadAll) {
		BookCacheManager.getInstance().updateChapterList(
				bookInfo.mBookMeta.getId(), bookInfo.mChapterList);
		userInfo.getReadRecord().updateCacheStatus(0);
		attachReaderView(isDownloadAll);
	}

	/**
	 * The popup is created lazily and its bookmark and chapter-select listeners are the current
	 * ContentManager, so the popup must be dropped whenever the manager is replaced (see
	 * reinitReader).
	 */
	private void initChapterPopup() {
		if (null == chapterPopup) {
			chapterPopup = new ChapterBookmarkPopup(this, readerContainerParent, -1,
					-1, 1);
			chapterPopup.setBookmarkListener((ChapterBookmarkPopup.BookmarkListener) contentManager);
			chapterPopup
					.setSelectListener((ChapterBookmarkPopup.ChapterSelectListener) contentManager);
		}
	}

	private void initErrorView() {
		// A new view is built each time, and its refresh, change-source, back and touch handlers
		// all route back into this activity.
		errorView = new ErrorContentView(this);
		errorView
                .setRefreshButtonListener(new ContentMenuClickListener(this));
		errorView.setChangesourceButtonLisntener(this);
		errorView
                .setBackButtonLisntener(new ContentCloseClickListener(this));
		errorView.setOnTouchListener(new ContentTouchListener(this));

	}

	/**
	 * Runs on every initViews call, so the drawer starts locked closed and only opens
	 * programmatically through onPageLoadStarted.
	 */
	private void initViews2() {
		drawerLayout = (DrawerLayout) findViewById(R.id.layout_parent);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.setDrawerListener(new DrawerLockListener(this));

		readerContainerParent = (ViewGroup) findViewById(R.id.layout_content);
		readerContainer = (FrameLayout) findViewById(R.id.view_reader);

		bannerLayout = (BannerFrameLayout) findViewById(R.id.bannerContainer);
		bannerLayout.setBannerListenr(new BannerListener(this));

		endPage = (EndPage) findViewById(R.id.end_page);

		if (menuPanel != null) {
			menuPanel.dismissAndReleaseHelpers();
		}
		menuPanel = new ReaderBarDialog(this);
		// Cleared so that the next showSourceList builds a dialog on the new content.
		sourceListDialog = null;
		hideChapterPopup();
	}

	/**
	 * Loads the whole book when no chapter list is known yet; otherwise only the chapter list is
	 * reloaded.
	 */
	final void reloadChapters() {
		Logger.d(TAG2, "reloadChapterRequest()");
		if (null == userInfo.getChapterList()) {
			contentManager.loadBook(bookId, srcInfo);
		} else {
			contentManager.reloadChapterList();
		}
	}

	private void hideChapterPopup() {
		if (chapterPopup != null) {
			// The height is reset to -1, and a popup that is showing is dismissed and shown again
			// after the reset.
			chapterPopup.setHeight(-1);
			if (chapterPopup.isShowing()) {
				chapterPopup.dismissPopup(false);
				chapterPopup.showPopup(false);
			}
		}
	}

	void showCacheProgress(int num, Status jobStatus) {
		// The receiver is registered once, on the first progress update, and unregistered in
		// onDestroy only when it was created.
		if (downloadReceiver == null) {
			downloadReceiver = new BookDownloadReceiver(this);
			registerReceiver(downloadReceiver, DownloadReceiver.getIntentFilter());
		}

		menuPanel.showDownloadingPanel();
		menuPanel.updateDownloadProgress(num, jobStatus);
	}

	/**
	 * Offers three choices: recache everything, go forward through the skip listener, or cancel,
	 * which has no listener and only closes the dialog.
	 */
	void showRecacheDialog(final BookInfo bookInfo) {
		final MessageDialog recacheDialog = new MessageDialog(this);
		recacheDialog.setTitle(getString(R.string.alert_title));
		recacheDialog.setMessage(getString(R.string.need_to_recache));
		recacheDialog.setRechargeFinishButton(R.string.recache_all,
				new ChapterReadClickListener(this, bookInfo));
		recacheDialog.setThirdButton(R.string.goforward,
				new ChapterSkipClickListener(this, bookInfo));
		recacheDialog.setSecondButton(getString(R.string.cancel), null);
		recacheDialog.show();
	}

	private void showSettingPanel() {
		if (null != menuPanel) {
			menuPanel.showToolbar();
		}
	}

	/**
	 * Does nothing when the session has no book metadata. With all set, caching starts at chapter
	 * 0; otherwise it starts at the current chapter. The site chapter count from the metadata is
	 * passed on.
	 */
	private void attachReaderView(boolean all) {
		DBBookMeta bookMeta = userInfo.getBookMeta();
		if (null != bookMeta) {
			int cidx = all ? 0 : contentManager.getCurChapterIndex();
			CacheManager.getInstance().requestDownload(this, bookId, srcInfo, cidx, bookMeta.getSiteChn(), new CacheProgressListener(this));
		}
	}

	/**
	 * An empty book id skips everything. When the bookshelf says the cache is complete, the newest
	 * chapter list is fetched asynchronously first and NewestChapterCallback continues from there;
	 * otherwise the download is requested at once.
	 */
	private void prepareDownload(final boolean isDownloadAll) {
		if (StringUtils.isEmpty(bookId)) {
			return;
        }

		BookshelfManager bookshelfManager = BookshelfManager
				.getInstance();
		if (bookshelfManager.isBookCacheComplete(bookId)) {
			BookInfo bookInfo;
			// In local mode the book info comes from the session, otherwise from the book cache by
			// id and source.
			if (userInfo.getReadRecord().isLocalMode()) {
				bookInfo = userInfo.getBookInfo();
			} else {
				bookInfo = BookCacheManager.getInstance()
						.getBookInfo(bookId, srcInfo, false);
			}
			// isFetch ends up true when the book info is missing, has an empty chapter list or has
			// no last chapter index, and false otherwise; the callback receives this value.
			boolean isFetch = true;
			if (null == bookInfo
					|| bookInfo.isChapterListEmpty()
					|| StringUtils.isEmpty(bookInfo
					.mChapterList.getLastChapterIndex())) {
				isFetch = true;
			} else {
				isFetch = false;
			}

			NewestChapterCallback callback = new NewestChapterCallback(this,
					isDownloadAll, isFetch);

            // Loading and a toast are shown before the fetch because the result only arrives later
            // through the callback.
            showLoading();
			showToast2("正在获取最新目录");
			BookCacheManager.getInstance()
					.asyncFetchChapterList(srcInfo,
							userInfo.getReadRecord(),
							userInfo.getBookInfo(), callback);
		} else {
			attachReaderView(isDownloadAll);
		}
	}

	/**
	 * Flips the night setting, hides the menu panel and reapplies the current theme, which also
	 * rebuilds the chapter popup and the toast.
	 */
	private void toggleNightMode() {
		ReadSetting.getInstance().setNightTheme(!ReadSetting.getInstance().isNightTheme());
		refreshReaderView();
		applyTheme(ThemeManager.getInstance().getCurTheme());
	}

	/**
	 * Points the dialog at the ContentManager so a picked source goes straight to it.
	 */
	public void showSourceList(final int addIndex) {
        if (null == sourceListDialog) {
            sourceListDialog = new SourceListDialog(this);
        }
        sourceListDialog.setListener(contentManager);

        // Falls back to an empty sid and to a blank ChapterMeta so loadSources is never handed a
        // null chapter.
        String sid = userInfo.getBookMeta() != null ? userInfo.getBookMeta().getSid() : "";
        Book.ChapterMeta chapterMeta = contentManager.getCurChapterMeta();
        if (null == chapterMeta) {
            chapterMeta = new Book.ChapterMeta();
        }
        sourceListDialog.loadSources(userInfo.mCurBookId, userInfo.mCurSrcInfo,
                sid, chapterMeta, addIndex);
        refreshReaderView();
    }

	/**
	 * Starts a fresh read of bookId/srcInfo. Setting FIRST_LOAD makes onChapterLoaded restore the
	 * saved page index and refresh the banner.
	 */
	public void reinitReader() {

        showLoading();

		changePageEvent = ChangePageEvent.FIRST_LOAD;

		userInfo = ReaderSession.currentUser;
		userInfo.setCurReadBook(bookId, srcInfo);

		// The old manager is destroyed before being replaced, and the popup is dropped because its
		// listeners point at the old manager; initChapterPopup rebuilds it on demand.
		if (null != contentManager) {
			contentManager.destroy();
		}
		contentManager = new ContentManager(this);
		contentManager.setChapterListener(this);
		contentManager.loadBook(bookId, srcInfo);
		if (chapterPopup != null) {
			chapterPopup.dismiss();
		}
		chapterPopup = null;
	}

	public ContentManager getContentManager() {
        return contentManager;
    }

	/**
	 * The reader view's event type comes from changePageEvent: GO_TO_LAST_PAGE maps to PRE_PAGE,
	 * GO_TO_NEXT_PAGE to NEXT_PAGE, and every other event to JUMP_PAGE.
	 */
	public void jumpToPage(int pageNo) {
		EventType eventType = EventType.JUMP_PAGE;

		if (changePageEvent == ChangePageEvent.GO_TO_LAST_PAGE) {
			eventType = EventType.PRE_PAGE;
		} else if (changePageEvent == ChangePageEvent.GO_TO_NEXT_PAGE) {
			eventType = EventType.NEXT_PAGE;
		}

		readerView.jumpToPage(pageNo, eventType);
	}

	/**
	 * Here refreshing only hides the menu panel; the reader content itself is not redrawn.
	 */
	@Override
	public void refreshReaderView() {
		if (menuPanel != null) {
			menuPanel.hide();
		}
	}

	@Override
	protected void initViews() {
		setContentLayout(R.layout.activity_content, false);
		// the new content holds no error view; the next error builds one on it
		errorView = null;
		initViews2();
		setMenuRequestListener(this);
		chapterPageFactory = ChapterPageFactory.getInstance();
		// The shared page factory is switched out of layout mode before any chapter is parsed.
		chapterPageFactory.setLayoutMode(false);
	}

	/**
	 * When readerView.nextPage returns false and loadNextChapter also returns false, the end page
	 * is opened through onPageLoadStarted.
	 */
	@Override
	public void turnPageNext() {
		Logger.v(TAG2, "nextPage()");
		changePageEvent = ChangePageEvent.GO_TO_NEXT_PAGE;
		if (!readerView.nextPage()) {
			if (!contentManager.loadNextChapter()) {
				onPageLoadStarted();
			}
		}
	}

	/**
	 * The update badge shows only in local mode when the site has more than 50 chapters beyond the
	 * list. Example: 100 listed and 151 on the site gives 150 < 151, so it shows; with 150 on the
	 * site it stays hidden.
	 */
	@Override
	public void updateChapterList(Book.ChapterList chapterList) {
		boolean show = false;

		// 是否显示更新角标
		if (null != chapterList
                && userInfo.getReadRecord().isLocalMode()) {
			DBBookMeta bookMeta = userInfo.getBookMeta();
			if (null != bookMeta
					&& chapterList.size() + 50 < bookMeta
					.getSiteChn()) {
				show = true;
			}
		}

		menuPanel.setPointIndicatorVisible(show);
	}

	@Override
	public void showToast2(String message) {
		if (null != toast) {
			toast.show(message);
		}
	}

	/**
	 * Codes 1, 4, 2 and 8 show the error view with a message chosen by code (1 network, 8 rule, 4
	 * client, otherwise server). Any other null result is replaced by an empty-titled chapter and
	 * laid out normally.
	 */
	@Override
	public void onChapterLoaded(Book.ChapterContent content, int code) {
		hideLoading();

		if (content == null) {
			if (code == 1
					|| code == 4
					|| code == 2
					|| code == 8) {
				if (errorView == null) {
					initErrorView();
                }

				errorView.show(0);

				// The page index is kept on a first load or a source change so the saved position
				// survives; any other failed load resets it to 0.
				if (changePageEvent != ChangePageEvent.FIRST_LOAD
						&& changePageEvent != ChangePageEvent.GO_TO_ANOTHER_SOURCE) {
					contentManager.setCurPageIdx(0);
                }

				if (code == 1) {
					errorView.setText(getString(R.string.network_error_and_refresh));
				} else if (code == 8) {
					errorView.setText(getString(R.string.rule_error));
				} else if (code == 4) {
					errorView.setText(getString(R.string.client_error));
				} else {
					errorView.setText(getString(R.string.server_error));
				}

				// Passing null clears the reader's chapter while the error view is up.
				readerView.setChapter(null, contentManager.getChapterState());
				return;
			} else {
				content = new Book.ChapterContent();
				content.mTitle = "";
			}
		}

		// A successful load hides any error view left over from an earlier failure.
		if (errorView != null) {
			errorView.hide();
		}
		ChapterLayout chapterLayout = chapterPageFactory
                .parseChapter2(content,
                        contentManager.getCurChapterIndex());

		readerView.setChapter(chapterLayout, contentManager.getChapterState());

		// Events with no case here, such as the next-page, chapter-button and chapter-list events,
		// start at page 0.
		int pageNo = 0;
		switch (changePageEvent) {
			// Deliberately has no break: a first load refreshes the banner and then falls into the
			// source-change case to take the saved page index.
			case FIRST_LOAD: {
                bannerLayout.refreshBanner();
			}
			case GO_TO_ANOTHER_SOURCE: {
				pageNo = userInfo.getReadRecord().getPageIdx();
				break;
			}
			case GO_TO_LAST_PAGE: {
				// Going back from a chapter's first page lands on the last page of the previous
				// chapter.
				pageNo = readerView.getTotalPageNum() - 1;
				break;
			}
			case GO_TO_BOOKMARK: {
				pageNo = 0;
				if (null != pendingBookmark) {
					// The pending bookmark is cleared once used, so a later bookmark event cannot
					// reuse it.
					pageNo = findPageIndex(chapterLayout, pendingBookmark.getStartOffset());
					pendingBookmark = null;
				}
				break;
			}
		}

		jumpToPage(pageNo);

		// Runs once per activity after the first load of a book opened from the web with a
		// fromUrl.
		if (fromWeb && changePageEvent == ChangePageEvent.FIRST_LOAD
				&& !hasShownSourceNotice && !StringUtils.isEmpty(fromUrl)) {
			DBBookMeta bookMeta = userInfo.getBookMeta();
			if (bookMeta != null) {
				// When the web source is the book's current sid, the source is refreshed unless
				// the book is in local mode. Otherwise a notice offering the link, shortened to 40
				// characters, is shown when sourceNoticeShown is still false.
				if (fromUrl.equals(bookMeta.getSid())) {
					if (!userInfo.getReadRecord().isLocalMode()) {
						contentManager.refreshSource(false);
                    }
				} else if (!sourceNoticeShown) {
					String url = fromUrl;
					showNotice(getString(R.string.change_source_notice_fromweb,
							DensityUtils.ellipsize(url, 40)), new ContentLinkClickListener(this, url));
				}
			}
			// Cleared even when there is no book metadata, so the check never runs again.
			fromUrl = null;
			hasShownSourceNotice = true;
		}

		if (changePageEvent == ChangePageEvent.GO_TO_NEXT_PAGE) {
			volumeKeyHandler.onNextPage(this, bannerLayout.getNetAvailable());
		}
	}

	/**
	 * A bookmark in the current chapter is reached at once. A bookmark in another chapter is
	 * stored and its chapter is loaded, and onChapterLoaded then finds the page.
	 */
	@Override
	public void jumpToBookmark(DBBookMark bookmark) {
		if (bookmark.getCidx() == contentManager.getCurChapterIndex()) {
			int no = findPageIndex(readerView.getCurChapter(), bookmark.getStartOffset());
			jumpToPage(no);
		} else {
			changePageEvent = ChangePageEvent.GO_TO_BOOKMARK;
			pendingBookmark = bookmark;
			contentManager.loadChapter(bookmark.getCidx());
		}
	}

	private int findPageIndex(ChapterLayout layout, long offset) {
		if (null == layout || null == layout.lines || null == layout.pages) {
			return 0;
		}
		List<Page> pages = layout.pages;
		TextLine[] lines = layout.lines;
		int lineNo = 0;
		for (int i = 0; i < lines.length; i++) {
			if (offset >= lines[i].startOffset && offset < lines[i].endOffset) {
				lineNo = i;
				break;
			}
		}

		for (int i = 0; i < pages.size(); i++) {
			if (lineNo >= pages.get(i).startLine
					&& lineNo < pages.get(i).endLine) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Works as a toggle: a bookmark already on the current page is removed, otherwise one is added
	 * if the book id and chapter title are known.
	 */
	public void addBookmark() {
		DBBookMark bookmark;
		if (null != (bookmark = findBookmarkInPage())) {
			BookshelfManager.getInstance().removeBookmark(bookmark);
			showToast(getString(R.string.message_imported_deleted));
		} else if (!StringUtils.isEmpty(bookId)
				&& contentManager.getCurChapterMeta() != null
				&& !StringUtils.isEmpty(contentManager.getCurChapterMeta().title)) {
			ChapterLayout chapterLayout = readerView.getCurChapter();
			if (null == chapterLayout || null == chapterLayout.text) {
				return;
			}

			Page page = chapterLayout.getPage(readerView
					.getCurPageIdx());
			int lineStart = page.startLine;
			int lineEnd = page.endLine - 1;
			if (lineEnd > lineStart + 2) {
				lineEnd = lineStart + 2;
			}

			int startOffset = chapterLayout.lines[lineStart].startOffset;
			int endOffset = chapterLayout.lines[lineEnd].endOffset;

			CharSequence chapterText = chapterLayout.text;
			String excerpt = chapterText.subSequence(startOffset, endOffset)
					.toString().trim();

			// Progress is the chapter index plus the fraction of the chapter before the excerpt,
			// divided by the chapter count. Example: chapter 4 of 10 with the excerpt at offset
			// 500 of a 0 to 2000 span gives (4 + 0.25) / 10 = 0.425.
			double p1 = chapterLayout.lines[0].startOffset;
			double p2 = chapterLayout.lines[chapterLayout.lines.length - 1].endOffset;
			double progress = contentManager.getCurChapterIndex() + (startOffset - p1)
					/ (p2 - p1);
			progress /= contentManager.getChapterList().size();
			saveBookmark(startOffset, excerpt, progress);

			// The first-time message appears only while the flag is clear; setting the flag
			// switches later adds to the regular message.
			if (DisposableResManager.getInstance().isFlagClear(3)) {
				showToast(getString(R.string.message_bookmark_added_first_time));
				DisposableResManager.getInstance().setFlag(3);
			} else {
				showToast(getString(R.string.message_bookmark_added));
			}
		}
	}

	private void saveBookmark(int startOffset, String excerpt, double progress) {
		DBBookMark bookmark = new DBBookMark();
		bookmark.setBid(bookId);
		bookmark.setCidx(contentManager.getCurChapterIndex());
		bookmark.setTitle(contentManager.getCurChapterMeta().title);
		bookmark.setStartOffset(startOffset);
		bookmark.setContent(excerpt);
		bookmark.setAddtimestamp(new Date());
		bookmark.setProgress(progress);
		BookshelfManager.getInstance().addBookmark(bookmark);
	}

	/**
	 * The page's offset range runs from its first line's start up to its last line's end,
	 * exclusive. The first bookmark of this book that starts in that range and belongs to the
	 * current chapter is returned.
	 */
	public DBBookMark findBookmarkInPage() {
		if (null == readerView.getCurChapter() || bookId == null) {
			return null;
		}

		TextLine[] lines = readerView.getCurChapter().lines;
		Page curPage = readerView.getCurChapter().pages
				.get(readerView.getCurPageIdx());
		int fromOffset = lines[curPage.startLine].startOffset;
		int toOffset = lines[curPage.endLine - 1].endOffset;
		List<DBBookMark> bookmarks = BookshelfManager.getInstance()
                .getBookmarks(bookId);
		for (DBBookMark bookmark : bookmarks) {
			if (bookmark.getStartOffset() >= fromOffset && bookmark.getStartOffset() < toOffset) {
				if (bookmark.getCidx() == contentManager.getCurChapterIndex()) {
					return bookmark;
				}
			}
		}

		return null;
	}

	/**
	 * Unknown ids fall back to CLASSIC.
	 */
	@Override
	public void onColorModeChanged(IRadioGroup group, int checkedId) {
		ColorMode newMode = null;
		ColorMode oldMode = ReadSetting.getInstance().getColorMode();

		switch (checkedId) {
			case R.id.read_mode_safe_eye:
				newMode = ColorMode.SAFE_EYE;
				break;
			case R.id.read_mode_classic:
				newMode = ColorMode.CLASSIC;
				break;
			case R.id.read_mode_light:
				newMode = ColorMode.LIGHT;
				break;
			case R.id.read_mode_clean:
				newMode = ColorMode.CLEAN;
				break;
			case R.id.read_mode_soft:
				newMode = ColorMode.SOFT;
				break;
			case R.id.read_mode_ink:
				newMode = ColorMode.INK;
				break;
			case R.id.read_mode_sheepskin:
				newMode = ColorMode.SHEEPSKIN;
				break;
			case R.id.read_mode_brown:
				newMode = ColorMode.BROWN;
				break;
			case R.id.read_mode_yellow:
				newMode = ColorMode.YELLOW;
				break;
			case R.id.read_mode_pink:
				newMode = ColorMode.PINK;
				break;
			case R.id.read_mode_hotpink:
				newMode = ColorMode.HOTPINK;
				break;
			case R.id.read_mode_moonlight:
				newMode = ColorMode.MOONLIGHT;
				break;
			case R.id.read_mode_lattice:
				newMode = ColorMode.LATTICE;
				break;
			case R.id.read_mode_grassgreen:
				newMode = ColorMode.GRASSGREEN;
				break;
			case R.id.read_mode_pale:
				newMode = ColorMode.PALE;
				break;
			default:
				newMode = ColorMode.CLASSIC;
				break;
		}

		// A pick is also applied when it matches the current mode while night theme is on:
		// toggleNightMode then turns night off, so picking a color leaves night mode.
		if (newMode != oldMode || ReadSetting.getInstance().isNightTheme()) {
			ReadSetting.getInstance().setColorMode(newMode);
			if (ReadSetting.getInstance().isNightTheme()) {
				toggleNightMode();
			} else {
				menuPanel.suppressDimTemporarily();
				readerView.refreshView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Logger.d(TAG2, "onClick()");
		switch (v.getId()) {
			// Each chapter button sets changePageEvent before the load so onChapterLoaded knows
			// which event started it, and the chapter seek bar is brought in line.
			case R.id.button_pre_chapter: {
				changePageEvent = ChangePageEvent.GO_TO_LAST_CHAPTER;
				contentManager.loadPreChapter();
				if (menuPanel != null) {
					menuPanel.updateChapterSeekBar();
				}
				break;
			}
			case R.id.button_next_chapter: {
				changePageEvent = ChangePageEvent.GO_TO_NEXT_CHAPTER;
				contentManager.loadNextChapter();
				if (menuPanel != null) {
					menuPanel.updateChapterSeekBar();
				}
				break;
			}
			case R.id.button_chapter_list: {
				refreshReaderView();
				changePageEvent = ChangePageEvent.GO_TO_CHAPTER_LIST;
				initChapterPopup();
				chapterPopup.show2();
				break;
			}
			case R.id.button_mode: {
				toggleNightMode();
				break;
			}
			case R.id.btn_download:
				downloadChapters(null);
				break;
			case R.id.button_change_source:
			case R.id.button_error_changesource: {
				changePageEvent = ChangePageEvent.GO_TO_ANOTHER_SOURCE;
				showSourceList(-1);
				break;
			}
			case R.id.button_setting: {
				showSettingPanel();
				break;
			}
			case R.id.button_download_all: {
				prepareDownload(true);
				break;
			}
			case R.id.button_download_after: {
				prepareDownload(false);
				break;
			}
			case R.id.button_system_brightness: {
				// A selected button means system brightness is in use. Deselecting it restores the
				// brightness stored in the settings; selecting it hands control back to the
				// system.
				if (v.isSelected()) {
					v.setSelected(false);
					int brightness = ReadSetting.getInstance().getBrightness();
					ReadSetting.getInstance().setSystemBrightness(false);
					DensityUtils.setScreenBrightness(ContentActivity.this, brightness);
				} else {
					v.setSelected(true);
					ReadSetting.getInstance().setSystemBrightness(true);
					DensityUtils.resetScreenBrightness(this);
				}
				break;
			}
			case R.id.button_dec_font: {
				changeFontSize(false);
				break;
			}
			case R.id.button_inc_font: {
				changeFontSize(true);
				break;
			}
			case R.id.button_dec_spacing_multi: {
				changeLineSpacing(false);
				break;
			}
			case R.id.button_inc_spacing_multi: {
				changeLineSpacing(true);
				break;
			}
			case R.id.button_font_setting: {
				startChildActivity(new Intent(this, FontSettingActivity.class));
				refreshReaderView();
				break;
			}
			case R.id.button_read_setting: {
				startChildActivity(new Intent(this, SettingActivity.class));
				refreshReaderView();
				break;
			}
		}
	}

	/**
	 * Only the Menu type is handled; every other type returns false.
	 */
	@Override
	public boolean onMenuPanelSelected(MenuPannelType type) {
		boolean result = false;
		switch (type) {
			case Menu:
				showMenu();
				result = true;
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	protected void onReaderConfigChanged(Configuration newConfig) {
		hideChapterPopup();
	}

	/**
	 * The book is recorded as last read before reinitReader starts loading it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG2, "onCreate()");

		Intent intent = getIntent();
		bookId = intent.getStringExtra("id");
		srcInfo = intent.getStringExtra("srcinfo");
		fromUrl = intent.getStringExtra("fromurl");
		fromWeb = intent.getBooleanExtra("fromweb", false);

		ReadSetting.getInstance().addLastReadBook(bookId);

		reinitReader();
	}

	/**
	 * Releases what this activity created: the manager, the panel helpers, the popup, the receiver
	 * if it was registered, the end page's tasks and the source dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		contentManager.destroy();

		if (menuPanel != null) {
			menuPanel.dismissAndReleaseHelpers();
		}

		if (chapterPopup != null) {
			chapterPopup.dismiss();
		}

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}

		if (endPage != null) {
			endPage.cancelTasks();
		}

		if (sourceListDialog != null) {
			sourceListDialog.dismiss();
		}
	}

	/**
	 * Readers who came from the web and have not shelved the book get an add-to-bookshelf prompt,
	 * and both of its buttons decide what happens next. Every other case finishes at once.
	 */
	@Override
	public void exitReader() {
		if (fromWeb) {
			final DBReadRecord readRecord = userInfo.getReadRecord();
			if (readRecord != null && !readRecord.isOnBookshelf()) {
				final BottomMessageDialog dialog = new BottomMessageDialog(
					ContentActivity.this);
				dialog.setTitle(R.string.alert_title);
				dialog.setMessage("喜欢本书就加入书架吧!");
				dialog.setRechargeFinishButton(R.string.system_ok,
						new AddToBookshelfClickListener(this, readRecord));
				dialog.setSecondButton(R.string.cancel,
						new ContentFinishClickListener(this));
				dialog.show();
				return ;
			}
		}

		finish();
	}

	/**
	 * Every key press resets the auto timer. The menu key opens the menu and records an event, and
	 * other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, @NonNull final KeyEvent event) {
		boolean handled = true;

		Logger.d(TAG2, "onKeyDown");
		resetAutoTimer();

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			recordEvent("yuedu009", "frommenu", 1);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * An intent without an id leaves the current book open. Otherwise the fields are replaced and
	 * the reader is rebuilt for the new book.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String newBookId = intent.getStringExtra("id");
		if (newBookId == null) {
			return;
        }
		bookId = newBookId;
		srcInfo = intent.getStringExtra("srcinfo");
		fromUrl = intent.getStringExtra("fromurl");
		fromWeb = intent.getBooleanExtra("fromweb", false);
		ReadSetting.getInstance().addLastReadBook(bookId);
		reinitReader();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", bookId);
		outState.putString("srcinfo", srcInfo);
		outState.putString("fromurl", fromUrl);
		outState.putBoolean("fromweb", fromWeb);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Nothing else is restored when the id or source is missing. When the session has no user, a
	 * new UserInfo pointing at this book is created so later reads of the session do not meet
	 * null.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		bookId = savedInstanceState.getString("id");
		srcInfo = savedInstanceState.getString("srcinfo");
		fromUrl = savedInstanceState.getString("fromurl");
		fromWeb = savedInstanceState.getBoolean("fromweb", false);
		if (bookId == null || srcInfo == null) {
			return ;
        }

		if (null == ReaderSession.currentUser) {
			ReaderSession.currentUser = new UserInfo();
			ReaderSession.currentUser.setCurReadBook(bookId, srcInfo);
		}

		// The drawer is locked closed again unless it is open; an open end page is rebound to the
		// manager and refreshed when the drawer is open.
		if (drawerLayout != null) {
			if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}

		if (endPage != null) {
			if (endPage.getVisibility() == View.VISIBLE) {
				endPage.setOnChapterSourceChangedListener(contentManager);
				if (drawerLayout != null
						&& drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					endPage.refresh();
                }
			}
		}

		userInfo = ReaderSession.currentUser;
	}

	/**
	 * Only positions in the current chapter update the saved page index.
	 */
	@Override
	public void onPagePositionChanged(int position, int offset) {
		if (contentManager != null && position == contentManager.getCurChapterIndex()) {
			contentManager.setCurPageIdx(offset);
        }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            // Any movement suppresses the panel's dim, but only user drags change the screen,
            // clear the system-brightness button and store the value.
            case R.id.seek_bar_brightness:
                menuPanel.suppressDimTemporarily();
                if (fromUser) {
                    menuPanel.setSystemBrightnessSelected(false);
                    DensityUtils.setScreenBrightness(this, progress);
                    ReadSetting.getInstance().setBrightness(progress);
                }
                break;
            case R.id.button_chapter_seekbar:
                if (!fromUser)
                    break;
                // The preview toast shows the chapter title and a 1-based position, e.g. progress
                // 9 of 120 chapters reads "10/120"; out-of-range progress shows nothing.
                ChapterList chapterList = ReaderSession.currentUser.getChapterList();
                if (null != chapterList && progress >= 0 && progress < chapterList.size()) {
                    ChapterMeta chapterMeta = chapterList.getChapter(progress);
                    String title = chapterMeta.title;
					String prog = (progress + 1) + "/" + chapterList.size();
                    ToastUtil.show(this, title, prog);
                }
                break;
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The jump happens only on release, after the event is set so onChapterLoaded treats it as a
	 * chapter-list jump, and the preview toast is cancelled.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.button_chapter_seekbar:
                changePageEvent = ChangePageEvent.GO_TO_CHAPTER_LIST;
                contentManager.jumpToChapter(seekBar.getProgress());
                ToastUtil.cancel();
                break;
        }
	}

	@Override
	public void onChapterMetaChanged(ChapterMeta chapterMeta) {
		// a chapter is on its way (e.g. from a source picked on the end page), so the end page closes
		onPageLoadFinished();
		showLoading();
		readerView.setChapterEnd();
	}

	/**
	 * When readerView.prePage returns false, the previous chapter is loaded and onChapterLoaded
	 * opens it on its last page.
	 */
	@Override
	public void turnPagePrevious() {
		Logger.v(TAG2, "prePage()");
		changePageEvent = ChangePageEvent.GO_TO_LAST_PAGE;
		if (!readerView.prePage()) {
            contentManager.loadPreChapter();
        }
	}

	public void showMenu() {
		if (menuPanel != null) {
			menuPanel.show();
		}
	}

	/**
	 * Binds the end page to the current manager before opening the right drawer so a source picked
	 * there reaches the manager, then refreshes its content.
	 */
	@Override
	public void onPageLoadStarted() {
		endPage.setOnChapterSourceChangedListener(contentManager);
		drawerLayout.openDrawer(Gravity.RIGHT);
		endPage.refresh();
	}

	@Override
	public void onPageLoadFinished() {
		drawerLayout.closeDrawers();
	}

	/**
	 * A known cache job for this book is resumed. Otherwise the prepare panel opens, and when the
	 * cache is complete, cachedStart is at least 0 and the list is not the newest, the message
	 * becomes the count of new chapters, e.g. 120 on the site and 100 cached gives 20.
	 */
	public void downloadChapters(final String message) {
		if (CacheManager.getInstance().containsJob(bookId)) {
			CacheJob cacheJob = CacheManager.getInstance().getJob(bookId);
			if (null != cacheJob) {
                CacheManager.getInstance().startJob(this,
                        (DBCacheJob) cacheJob, new CacheJobProgressListener(this, cacheJob));
            }
		} else {
			DBReadRecord readRecord = userInfo.getReadRecord();
			BookshelfManager bookshelfManager = BookshelfManager.getInstance();
			String newInfo = message;
			if (bookshelfManager.isBookCacheComplete(bookId)
					&& readRecord.getCachedStart() >= 0) {
				BookInfo bookInfo;
				if (userInfo.getReadRecord().isLocalMode()) {
					bookInfo = userInfo.getBookInfo();
				} else {
					bookInfo = BookCacheManager.getInstance()
							.getBookInfo(bookId, srcInfo, false);
				}
				if (null != bookInfo && !userInfo.isChapterListMatchNewest()) {
					int capacity = bookInfo.mChapterList.size();
					int size = bookInfo.mBookMeta.getSiteChn();
					if (size > capacity) {
						newInfo = "有"
								+ (size - capacity) + "章更新";
					}
				}
			}
			menuPanel.showPrepareDownloadingPanel(newInfo);
		}
	}

	@Override
	public boolean applyTheme(Theme theme) {
		super.applyTheme(theme);

		// Popups are rebuilt so they pick up the new theme, and one that was open is reopened. The
		// toast is rebuilt for the same reason.
		if (null != chapterPopup) {
			if (chapterPopup.isShowing()) {
				chapterPopup.dismiss();
				chapterPopup = null;
				initChapterPopup();
				chapterPopup.show2();
			} else {
                chapterPopup = null;
            }
		}
		toast = new ReaderToast();

		// Always reports the theme as applied.
		return true;
	}

	/**
	 * Without a volume key handler, nothing is handled.
	 */
	@Override
	public boolean isMenuHandled() {
		if (null == volumeKeyHandler) {
			return false;
		} else {
			return volumeKeyHandler.tryHandle(this);
        }
	}

}
