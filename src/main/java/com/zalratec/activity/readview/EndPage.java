/*
 * Layout shown at the end of a book that fills two optional sections: other sources for the
 * current book and related books. refresh starts both loads through NodeCache, with keys built
 * from the global session's current book id and source info. SourceListCallback and
 * SuggestBooksCallback write their results into the package-visible fields and call
 * showOtherSources or showSuggestBooks. Those methods bind an adapter once and make the section
 * visible. Views are found in onFinishInflate, so refresh needs the layout to be inflated first,
 * and cancelTasks stops both pending loads.
 */
package com.zalratec.activity.readview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.AppGlobals;
import com.zalratec.control.NodeCache;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.SuggestBooks;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.SourceListDialog;
import com.zalratec.widget.ExpandableListView;
import com.zalratec.widget.FixedListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.extract.BookInfoFetcher;

import java.util.ArrayList;

public class EndPage extends LinearLayout {

    static final String TAG = EndPage.class.getName();

    private View shelfButton;

    //-------------------------- 其他源相关 ----------------------------------
    /*
     * 当前站点id
     */
    String sid = null;

    /*
     * 当前源索引
     */
    int sourceIndex = 0;
    View otherSourceLayout;
    ExpandableListView otherSourceList;
    TextView titleView;
    /**
     * Filled by SourceListCallback on success and set to null on failure; a null or empty list
     * keeps the section hidden.
     */
    ArrayList<SourceListDialog.SourceSite> otherSources = null;
    private BaseAdapter otherSourceAdapter = null;
    /**
     * Pending loads are kept here so cancelTasks can stop them; the callbacks set them back to
     * null when they finish.
     */
    AsyncTask otherSourceTask = null;
    /**
     * Becomes true once the adapter is created. After that, further displays only notify the
     * existing adapter.
     */
    boolean otherSourcesLoaded = false;

    //--------------------------- 相关书籍 ---------------------------------
    private View suggestLayout;
    FixedListView suggestList;
    private View changeSuggestButton;
    BaseAdapter suggestAdapter = null;
    AsyncTask suggestTask = null;
    SuggestBooks suggestBooks = null;
    private boolean suggestLoaded = false;

    SourceListDialog.SourceCallback sourceChangeListener;

    public EndPage(Context context) {
        super(context);
    }

    public EndPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Once the sources are shown, a refresh only redraws the known list and sends no new request.
     * Otherwise a key is built from the session's current book and source. An empty key means
     * nothing is requested, so the section stays hidden.
     */
    private void loadOtherSources() {
        if (otherSourcesLoaded) {
            showOtherSources();
        } else {
            String key = BookInfoFetcher.buildSourceUrl(
                    AppGlobals.session.mCurBookId, AppGlobals.session.mCurSrcInfo,
                    8,
                    "", "", "");
            if (!StringUtils.isEmpty(key)) {
                final SourceListCallback listener = new SourceListCallback(this, key);
                // 其他源异步加载
                otherSourceTask = NodeCache.getInstance().loadNode(
                        key,
                        listener,
                        BookInfoFetcher.buildSourceKey(AppGlobals.session.mCurSrcInfo, 8),
                        300);
            }
        }
    }

    /**
     * Related books are requested on every refresh until a non-empty result has been shown. After
     * a failure or an empty result, the next refresh asks again.
     */
    private void loadSuggestBooks() {
        if (!suggestLoaded) {
            final String bookId = AppGlobals.session.mCurBookId;
            final String bookSrcInfo = AppGlobals.session.mCurSrcInfo;
            final String key = BookInfoFetcher.getDetailUrl(bookId, bookSrcInfo);
            if (!StringUtils.isEmpty(key)) {
                final SuggestBooksCallback listener = new SuggestBooksCallback(this, bookId, key);
                // 相关书籍异步加载
                suggestTask = NodeCache.getInstance().loadNode(
                        key, listener, BookInfoFetcher.getDetailKey(bookSrcInfo),
                        300);
            }
        }
    }

    /**
     * 显示其他源列表
     */
    final void showOtherSources() {
        // The site id is read again from the session's book meta when there is one. An empty or
        // missing list returns early, leaving the flag false and the section hidden.
        if (AppGlobals.session.getBookMeta() != null)
            sid = AppGlobals.session.getBookMeta().getSid();
        if (otherSources == null || otherSources.size() == 0) {
            return;
        }

        if (otherSourcesLoaded) {
            if (otherSourceAdapter != null) {
                otherSourceAdapter.notifyDataSetChanged();
            }
        } else {
            otherSourcesLoaded = true;
            otherSourceAdapter = new OtherSourceAdapter(this);
            otherSourceList.setAdapter(otherSourceAdapter);
            otherSourceList.setOnItemClickLinstener(new OtherSourceClickListener(this));

            otherSourceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the related-books list only once, when a non-empty list is present; after that it
     * returns at once.
     */
    final void showSuggestBooks(){
        if (suggestBooks == null || suggestBooks.getSize() == 0) {
            return;
        }
        if (suggestLoaded) {
            return;
        } else {
            suggestLoaded = true;
            suggestAdapter = new SuggestBookAdapter(this);
            suggestList.setAdapter(suggestAdapter);
            suggestList.setOnItemClickListener(new SuggestBookClickListener(this));
            suggestLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Cancels both loads started by refresh.
     */
    public void cancelTasks() {
        DensityUtils.cancelTask(suggestTask);
        DensityUtils.cancelTask(otherSourceTask);
    }

    //-------------------------- view操作相关 ----------------------------------
    void bindViews() {
        shelfButton = findViewById(R.id.btn_bookshelf);
        otherSourceLayout = findViewById(R.id.layout_other_src);
        otherSourceList = (ExpandableListView) findViewById(R.id.listview_other_src);
        titleView = (TextView) findViewById(R.id.expand_collapse_view);
        otherSourceList.setOnStateChangeListener(new ExpandStateListener(this));

        suggestLayout = findViewById(R.id.layout_suggest);
        suggestList = (FixedListView) findViewById(R.id.layout_suggest_books);

        changeSuggestButton = findViewById(R.id.button_change_suggest);
        changeSuggestButton.setOnClickListener(new ChangeSuggestClickListener(this));
    }


    @Override
    protected void onFinishInflate() {
        bindViews();
    }

    public void setOnChapterSourceChangedListener(SourceListDialog.SourceCallback listener) {
        this.sourceChangeListener = listener;
    }

    public void refresh() {
        // suggestBooks has to exist before loadSuggestBooks, because SuggestBooksCallback stores
        // its results into it.
        if (suggestBooks == null)
            suggestBooks = new SuggestBooks();

        // The shelf button gets a new listener on each refresh.
        shelfButton.setOnClickListener(new BookshelfClickListener(this));

        loadOtherSources();
        loadSuggestBooks();
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }

    /**
     * The confirm button runs the given listener; the cancel button is given no listener.
     */
    void showConfirmDialog(int res, OnClickListener listener) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.alert_title));
        dialog.setMessage(getContext().getString(res));
        dialog.setRechargeFinishButton(R.string.confirm, listener);
        dialog.setSecondButton(getContext().getString(R.string.cancel), null);
        dialog.show();
    }
}
