/*
 * Shows one book's detail page, reading the book id, source info and optional tag from the
 * launching intent. It closes at once when no id is given; otherwise it starts an asynchronous
 * catalog load through NodeCache with a callback bound to this activity, and fills two native ad
 * slots. Once bookIntroData holds metadata, bindViews fills the text, tags, cover and buttons, and
 * wires them to onClick. onClick then adds to the bookshelf, opens the reader, starts caching,
 * shows the chapter list or searches by author. onResume re-syncs the button states, and onDestroy
 * cancels both loads, unregisters the download receiver and releases the ads.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.ApiLevels;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheManager;
import com.zalratec.control.DownloadReceiver;
import com.zalratec.control.NodeCache;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.modal.SuggestBooks;
import com.zalratec.utils.ImageOptions;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.DownloadingDialog;
import com.zalratec.widget.AdLoader;
import com.zalratec.widget.ErrorView;
import com.zalratec.widget.ExpandableTextViewV2;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.NoScrollingGridView;
import com.zalratec.widget.SimpleActionBar;
import com.zalratec.widget.TagGroup;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.TimeUtils;
import com.utils.extract.BookInfoFetcher;
import com.utils.log.Logger;

import java.util.List;

public class BookIntroPage extends BaseActivity implements View.OnClickListener, ChapterBookmarkPopup.BookmarkListener, FitSystemWindowsLinearLayout.FitSystemWindowsListener {

    static final String CLASS_NAME = BookIntroPage.class.getName();
    @AutoFind(id = R.id.view_status)
    private View statusView;
    @AutoFind(id = R.id.layout_contain)
    private ViewGroup contentLayout;
    private ImageView coverImage;
    @AutoFind(id = R.id.ad_container_1)
    private RelativeLayout adContainer1;
    @AutoFind(id = R.id.ad_container_2)
    private RelativeLayout adContainer2;
    TextView addBookshelfButton;
    private TextView readBookButton;
    TextView cacheBookButton;
    /**
     * Created on the first chapter-list click and reused after that; onConfigurationChanged
     * re-shows it and onDestroy dismisses it.
     */
    private ChapterBookmarkPopup readPopup;
    /**
     * Both task handles are kept only so onDestroy can cancel them.
     */
    AsyncTask loadBookTask = null;
    AsyncTask loadSuggestTask = null;
    /**
     * Registered when caching first starts and unregistered in onDestroy, so it is registered at
     * most once per page.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * bindViews and the author click both check this and its mBookMeta for null before use.
     */
    Book.BookInfo bookIntroData;
    String bookId;
    private String srcInfo;
    private String fromTag;
    private ViewGroup contentView;
    private View suggestPanel;
    TextView chapterListCount;
    TextView latestChapterName;
    private SimpleActionBar actionBar;
    SuggestBooks suggestBooks;
    private NoScrollingGridView suggestGridView;
    /**
     * Once both this and downloadReceiver exist, a cache click only re-shows this dialog instead
     * of asking for another download.
     */
    DownloadingDialog dialog;
    public static final Uri MY_DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    ErrorView errorView;
    /**
     * bindViews reads this to decide whether the add button is shown as already added and
     * disabled.
     */
    boolean inBookshelf = false;
    private AdLoader adHelper;
    /**
     * Guards requestBookDetail so the detail request is made at most once per page.
     */
    private boolean loadingBook = false;

    public static void openBookIntro(Activity context, String bookId, String srcInfo) {
        openBookIntro(context, bookId, srcInfo, null);
    }

    /**
     * The tag extra is added only when non-null, so onCreate's hasExtra check leaves fromTag null
     * when there is no tag.
     */
    public static void openBookIntro(Activity context, String bookId, String srcInfo, String fromTag) {
        Intent intent = new Intent(context, BookIntroPage.class);
        intent.putExtra("id", bookId);
        intent.putExtra("srcinfo", srcInfo);
        if (fromTag != null) {
            intent.putExtra("fromtag", fromTag);
        }
        DensityUtils.startActivity(context, intent);
    }

    /**
     * loadingBook is set before the URL is checked, so an empty detail URL still blocks any later
     * request from this page.
     */
    final void requestBookDetail(String bookId) {
        // only requested once per page
        if (!loadingBook) {
            loadingBook = true;
            String url = BookInfoFetcher.getDetailUrl(bookId, srcInfo);
            if (!StringUtils.isEmpty(url)) {
                SuggestBooksCallback callback = new SuggestBooksCallback(this, bookId, url);
                // The cache key comes from the source info alone, unlike the catalog key, which
                // also uses the book id.
                loadSuggestTask = NodeCache.getInstance().loadNode(url, callback, BookInfoFetcher.getDetailKey(srcInfo), 300);
            }
        }
    }

    /**
     * suggestBooks is replaced by an empty instance before loading, so showSuggestions does
     * nothing until suggestions are added.
     */
    final void loadBookIntro() {
        suggestBooks = new SuggestBooks();
        String catalogUrl = BookInfoFetcher.getCatalogUrl(bookId, srcInfo);
        BookIntroLoadCallback callback = new BookIntroLoadCallback(this, catalogUrl);
        loadBookTask = NodeCache.getInstance().loadNode(catalogUrl, callback, BookInfoFetcher.getCatalogKey(bookId, srcInfo), 3600);
    }

    /**
     * Does nothing when there are no suggestions. Otherwise it builds a new adapter and click
     * listener on each call, so it can run again after the data changes.
     */
    final void showSuggestions() {
        if (suggestBooks != null && suggestBooks.getSize() != 0) {
            if (suggestGridView == null) {
                suggestGridView = (NoScrollingGridView) findViewById(R.id.suggest_list_grid_view);
            }
            if (suggestPanel == null) {
                suggestPanel = findViewById(R.id.pannel_suggest);
                // A panel found for the first time is hidden here, then made visible below once
                // the adapter is set.
                suggestPanel.setVisibility(View.GONE);
            }
            suggestGridView.setAdapter(new SuggestBooksAdapter(this));
            suggestGridView.setOnItemClickListener(new SuggestItemClickListener2(this));
            suggestPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when metadata is present. bindBookMeta comes first because it makes the content
     * container visible before the rest is bound.
     */
    final void bindViews() {
        if (bookIntroData != null && bookIntroData.mBookMeta != null) {
            bindBookMeta();
            suggestPanel = findViewById(R.id.pannel_suggest);
            showSuggestions();
            addBookshelfButton = (TextView) findViewById(R.id.btn_add_bookshelf);
            readBookButton = (TextView) findViewById(R.id.btn_read_book);
            cacheBookButton = (TextView) findViewById(R.id.btn_cache_book);
            // A book already on the shelf gets a disabled button, so it cannot be added twice from
            // this page.
            if (inBookshelf) {
                addBookshelfButton.setText(getString(R.string.intro_page_remove_bookshelf));
                addBookshelfButton.setEnabled(false);
            } else {
                addBookshelfButton.setText(getString(R.string.intro_page_add_bookshelf));
            }
            // A fully cached book gets a disabled cache button; refreshBookshelfState repeats this
            // check on resume.
            if (BookshelfManager.getInstance().isBookCacheComplete(bookId)) {
                cacheBookButton.setText(R.string.book_has_cached);
                cacheBookButton.setEnabled(false);
            }
            addBookshelfButton.setOnClickListener(this);
            readBookButton.setOnClickListener(this);
            cacheBookButton.setOnClickListener(this);
            findViewById(R.id.chapter_list_layout).setOnClickListener(this);
            chapterListCount = (TextView) findViewById(R.id.chapter_list_count);
            chapterListCount.setText(getString(R.string.chapter_list_count_label, bookIntroData.mBookMeta.getSiteChn()));
            latestChapterName = (TextView) findViewById(R.id.lastest_chapter_name);
            latestChapterName.setText(bookIntroData.mBookMeta.getSiteLastChapter());
            // A zero or negative update time leaves the update-time text as the layout defines it.
            if (bookIntroData.mBookMeta.getSiteUpdatetime() > 0) {
                //update time
                TextView updateAt = (TextView) findViewById(R.id.text_view_updatetime);
                updateAt.setText(new StringBuilder(getString(R.string.book_update_at)).append(TimeUtils.formatTime(bookIntroData.mBookMeta.getSiteUpdatetime())));
            }
            suggestGridView = (NoScrollingGridView) findViewById(R.id.suggest_list_grid_view);
        }
    }

    /**
     * Assumes bookIntroData.mBookMeta is non-null, which bindViews checks before calling it.
     */
    private void bindBookMeta() {
        contentView = (ViewGroup) findViewById(R.id.content);
        contentView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textview_book_name)).setText(bookIntroData.mBookMeta.getName());
        ((TextView) findViewById(R.id.textview_book_status)).setText(bookIntroData.mBookMeta.getStatus() == 0 ?
                getString(R.string.book_status_not_finished) : getString(R.string.book_status_finished));
        ((TextView) findViewById(R.id.textview_book_author)).setText(new StringBuilder("作者：").append(bookIntroData.mBookMeta.getAuthor()));
        ((TextView) findViewById(R.id.textview_book_author)).setOnClickListener(this);
        ((TextView) findViewById(R.id.textview_book_classfy)).setText(new StringBuilder("分类：").append(bookIntroData.mBookMeta.getClassify()));
        ((TextView) findViewById(R.id.textview_book_src)).setText(new StringBuilder("来源：").append(bookIntroData.mBookMeta.getSiteName()));
        ExpandableTextViewV2 textView = (ExpandableTextViewV2) findViewById(R.id.textview_book_description);
        if (!StringUtils.isEmpty(bookIntroData.mBookMeta.getDesc())) {
            // A full-width space (U+3000) is appended after a non-empty description.
            textView.setText(new StringBuilder(bookIntroData.mBookMeta.getDesc()).append('　').toString());
        } else {
            textView.setText(getString(R.string.intro_page_desc_none));
        }
        // Tags come from the metadata filtered by fromTag. With a null or empty list the tag group
        // is never made visible.
        List<String> tags = bookIntroData.mBookMeta.getTags(fromTag);
        if (tags != null && tags.size() != 0) {
            TagGroup tagGroup = ((TagGroup) findViewById(R.id.tag_group));
            tagGroup.setTagClickListener(new TagClickListener(this));
            tagGroup.setTags(tags, getResources().getDimension(R.dimen.micro_text_size), Color.parseColor("#ff626262"), R.drawable.book_detail_tag_bg, DensityUtils.dpToPx(13.0F), DensityUtils.dpToPx(7.0F));
            tagGroup.setVisibility(View.VISIBLE);
        }
        coverImage = (ImageView) findViewById(R.id.img_view_cover);
        ImageLoader.getInstance().displayImage(bookIntroData.mBookMeta.getCover(), coverImage, ImageOptions.COVER);
        actionBar = (SimpleActionBar) findViewById(R.id.actionbar_head);
        actionBar.setActionButton(R.drawable.ic_search_selector, R.string.search_submit, new SearchClickListener2(this));
        actionBar.setSecondActionButton(R.drawable.ic_bookshelf_selector, R.string.main_tab_bookshelf_name, new HomeClickListener(this));
    }

    /**
     * Only ever moves the buttons to their added or cached state and never re-enables them. Both
     * buttons stay null until bindViews has run, so it skips them before that.
     */
    private void refreshBookshelfState() {
        if (addBookshelfButton != null && BookshelfManager.getInstance().isInBookshelf(bookId)) {
            addBookshelfButton.setText(getString(R.string.intro_page_remove_bookshelf));
            addBookshelfButton.setEnabled(false);
        }
        if (cacheBookButton != null && BookshelfManager.getInstance().isBookCacheComplete(bookId)) {
            cacheBookButton.setText(R.string.book_has_cached);
            cacheBookButton.setEnabled(false);
        }
    }

    /**
     * The current book is registered in ApiLevels.ReaderSession only when the popup is first
     * created; onBookmarkRemoved later reads the chapter list and read record from that session.
     */
    private void showChapterList() {
        if (readPopup == null) {
            readPopup = new ChapterBookmarkPopup(this, contentLayout, -1, -1, 0);
            ApiLevels.ReaderSession.setCurReadBook(bookId, srcInfo);
            readPopup.setBookmarkListener(this);
        }
        readPopup.show2();
    }

    /**
     * The first click registers the receiver and requests a download. A later click made before
     * the dialog is set requests again but skips registration; once the dialog is set, a click
     * only shows it again.
     */
    private void startCaching() {
        if (downloadReceiver == null || dialog == null) {
            if (downloadReceiver == null) {
                downloadReceiver = new BookIntroDownloadReceiver(this);
                registerReceiver(downloadReceiver, DownloadReceiver.getIntentFilter());
            }
            // Stays 0 when metadata has not loaded, so the request then asks for chapters 0 to 0.
            int chapters = 0;
            if (bookIntroData != null && bookIntroData.mBookMeta != null) {
                chapters = bookIntroData.mBookMeta.getSiteChn();
            }
            // the book has to be on the shelf before it can be cached
            if (BookshelfManager.getInstance().isInBookshelf(bookId) || BookshelfManager.getInstance().addBook(bookId, srcInfo)) {
                // The shelf check short-circuits, so addBook is tried only for a book not yet on
                // the shelf. Its false result is treated as a full bookshelf.
                CacheManager.getInstance().requestDownload(this, bookId, srcInfo, 0, chapters, new BookIntroCacheListener(this));
            } else {
                DensityUtils.showToast(this, R.string.err_bookshelf_is_full);
            }
        } else {
            dialog.show();
        }
    }

    /**
     * Used here as "jump to chapter id": the session's read record moves to that chapter at page
     * 0, then the reader opens. Without a chapter list or a matching chapter, the reader still
     * opens with the record unchanged.
     */
    @Override
    public void onBookmarkRemoved(int id) {
        if (bookId != null) {
            DBReadRecord readRecord = ApiLevels.ReaderSession.getReadRecord();
            Book.ChapterList chapterList = ApiLevels.ReaderSession.getChapterList();
            if (chapterList != null) {
                Book.ChapterMeta chapterMeta = chapterList.getChapter(id);
                if (readRecord != null && chapterMeta != null) {
                    readRecord.updateChapter(id, chapterMeta.id, chapterMeta.title, chapterMeta.getHost());
                    readRecord.updatePage(0);
                }
            }
            ContentActivity.start(this, bookId, srcInfo);
        }
    }

    @Override
    public void onBookmarkSelected(DBBookMark dbBookMark) {
        // A chosen bookmark is handled as a jump to its chapter index, through the same path as
        // onBookmarkRemoved.
        onBookmarkRemoved(dbBookMark.getCidx());
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored when no book id was given.
        if (bookId != null) {
            switch (v.getId()) {
                case R.id.btn_add_bookshelf:
                    // On success the button is disabled and inBookshelf is set, so a later
                    // bindViews keeps the added state.
                    if (BookshelfManager.getInstance().addBook(bookId, srcInfo)) {
                        addBookshelfButton.setText(getString(R.string.intro_page_remove_bookshelf));
                        addBookshelfButton.setEnabled(false);
                        inBookshelf = true;
                    } else {
                        DensityUtils.showToast(this, R.string.err_bookshelf_is_full);
                    }
                    break;
                case R.id.btn_read_book:
                    ContentActivity.start(this, bookId, srcInfo);
                    break;
                case R.id.btn_cache_book:
                    startCaching();
                    break;
                case R.id.chapter_list_layout:
                    showChapterList();
                    break;
                case R.id.textview_book_author:
                    if (bookIntroData != null && bookIntroData.mBookMeta != null) {
                        Intent intent = new Intent(this, SearchActivity.class);
                        intent.putExtra("search_word", bookIntroData.mBookMeta.getAuthor());
                        // Search type 2 is sent along with the author name as the search word.
                        intent.putExtra("search_type", 2);
                        launchActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("bookintro", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // The popup height is reset to match the parent. A popup that is showing is dismissed and
        // shown again so it lays out for the new configuration.
        if (readPopup != null) {
            readPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            if (readPopup.isShowing()) {
                readPopup.dismissPopup(false);
                readPopup.showPopup(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setContentLayout(R.layout.activity_book_intro_page, false);
        //fitSystemWindow
        ((FitSystemWindowsLinearLayout) contentLayout).setFitsListener(this);
        injectViews();
        errorView = new ErrorView(this);
        errorView.setRefreshButtonListener(new BookIntroClickListener(this));
        // Each extra is read only when present, so an absent one leaves its field null.
        if (getIntent().hasExtra("id")) {
            bookId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("srcinfo")) {
            srcInfo = getIntent().getStringExtra("srcinfo");
        }
        if (getIntent().hasExtra("fromtag")) {
            fromTag = getIntent().getStringExtra("fromtag");
        }
        // Without an id the page shows an error toast and finishes before any loading or ads
        // start.
        if (bookId == null) {
            Toast.makeText(this, getString(R.string.err_invalid_path), Toast.LENGTH_LONG).show();
            finishPage();
        } else {
            loadBookIntro();
            adHelper = new AdLoader();
            adHelper.loadNative(this, 8, adContainer1, null);
            adHelper.loadNative(this, 9, adContainer2, null);
        }
    }

    /**
     * Cleanup is guarded by null checks because caching, the popup and the ads may never have been
     * started, for example when onCreate finished early.
     */
    @Override
    protected void onDestroy() {
        Logger.info("bookintro", "destroy");
        super.onDestroy();
        DensityUtils.cancelTask(loadBookTask);
        DensityUtils.cancelTask(loadSuggestTask);
        if (readPopup != null) {
            readPopup.dismissPopup(false);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        if (adHelper != null) {
            adHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBookshelfState();
    }

    /**
     * The status-bar placeholder takes the top inset as its height. For example, a top inset of 72
     * px makes the placeholder 72 px tall.
     */
    @Override
    public boolean applyWindowInsets(Rect insets) {
        if (statusView != null) {
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            if (params != null) {
                params.height = insets.top;
                statusView.setLayoutParams(params);
            }
        }
        return true;
    }
}
