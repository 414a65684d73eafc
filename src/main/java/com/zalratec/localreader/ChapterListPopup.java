/*
 * Shows a book's chapter list and bookmark list in one popup pinned to the parent's top-left
 * corner, rebuilt from the navigator each time showPopup runs. A chapter tap or an ordinary
 * bookmark tap dismisses the popup and then calls the listener. A long press switches the bookmark
 * list into multiple choice, and the delete button removes the checked bookmarks through the
 * navigator and reloads. Row positions from taps and checks index into the marks field, which
 * loadBookmarks replaces, so each reload keeps rows and marks in the same order.
 */
package com.zalratec.localreader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.zalratec.localreader.modal.DBLocalBookMark;
import com.shuqi.cont1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The local reader's chapter and bookmark lists over the reading view. A chapter or bookmark tap
 * goes to the listener; a long press on a bookmark starts picking bookmarks to delete.
 */
public class ChapterListPopup extends PopupWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public interface Listener {
        public void goToBookmark(DBLocalBookMark bookmark);

        /**
         * The index is the tapped row's position, which matches the position in
         * navigator.getChapters() because showPopup adds titles in that order.
         */
        public void goToChapter(int index);
    }

    private final Context context;
    private final ViewGroup parentView;
    private final LocalBookNavigator navigator;
    /**
     * May stay null; taps then still dismiss the popup but report nothing.
     */
    private Listener listener;
    /**
     * False until the first showing after creation or a reset; that showing scrolls the chapter
     * list to the chapter being read.
     */
    private boolean opened = false;
    private ListView chapterList;
    private ListView bookmarkList;
    private View emptyView;
    private View deleteButton;
    /**
     * Same order as the bookmark rows, so a row position is a valid index here until the next
     * loadBookmarks.
     */
    private List<DBLocalBookMark> marks = new ArrayList<DBLocalBookMark>();

    public ChapterListPopup(Context context, ViewGroup parentView, int width, int height, LocalBookNavigator navigator) {
        // Inflating against parentView without attaching gives the root its layout params, while
        // the popup becomes the view's only parent.
        super(LayoutInflater.from(context).inflate(R.layout.localbook_popup_chapter_list, parentView, false), width, height);
        this.context = context;
        this.parentView = parentView;
        this.navigator = navigator;

        View contentView = getContentView();
        chapterList = (ListView) contentView.findViewById(R.id.local_list_chapter);
        // Single choice with the activated row layout lets setItemChecked highlight the chapter
        // being read.
        chapterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        chapterList.setOnItemClickListener(this);
        bookmarkList = (ListView) contentView.findViewById(R.id.local_list_bookmark);
        bookmarkList.setOnItemClickListener(this);
        bookmarkList.setOnItemLongClickListener(this);
        emptyView = contentView.findViewById(R.id.local_bookmark_empty);
        deleteButton = contentView.findViewById(R.id.local_bookmark_delete);
        deleteButton.setOnClickListener(this);
        contentView.findViewById(R.id.local_tab_chapter).setOnClickListener(this);
        contentView.findViewById(R.id.local_tab_bookmark).setOnClickListener(this);

        // Focusable so the popup takes key events such as back.
        setFocusable(true);
        // a background lets outside touches and back close the popup
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void showPopup() {
        List<String> titles = new ArrayList<String>();
        // A null chapter list gives an empty adapter rather than an exception.
        List<DBLocalBookChapter> chapters = navigator.getChapters();
        if (chapters != null) {
            for (DBLocalBookChapter chapter : chapters) {
                titles.add(chapter.getTitle());
            }
        }
        chapterList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, titles));
        chapterList.setItemChecked(navigator.getChapterIndex(), true);
        loadBookmarks();
        // Every showing starts on the chapter tab, whatever tab was open last time.
        showBookmarks(false);

        showAtLocation(parentView, Gravity.START | Gravity.TOP, 0, 0);
        // Scrolls only on the first showing after construction or setOpened(false); later showings
        // keep the user's scroll position.
        if (!opened) {
            chapterList.setSelection(navigator.getChapterIndex());
            opened = true;
        }
    }

    private void loadBookmarks() {
        // A null list becomes an empty one, so the size checks in showBookmarks and the delete
        // loop never meet null.
        marks = navigator.getMarks() == null ? new ArrayList<DBLocalBookMark>() : navigator.getMarks();
        List<DBLocalBookChapter> chapters = navigator.getChapters();
        List<String> items = new ArrayList<String>();
        for (DBLocalBookMark mark : marks) {
            // A bookmark whose chapter index is past the chapter list gets an empty title; with 3
            // chapters and cidx 5 the row is just a line break and the content.
            String title = chapters != null && mark.getCidx() < chapters.size() ? chapters.get(mark.getCidx()).getTitle() : "";
            items.add(title + "\n" + mark.getContent());
        }
        // Clearing choices and leaving multiple mode on every reload means a new showing or a
        // finished delete always returns to plain taps.
        bookmarkList.clearChoices();
        bookmarkList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        bookmarkList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, items));
        deleteButton.setVisibility(View.GONE);
    }

    private void showBookmarks(boolean show) {
        chapterList.setVisibility(show ? View.GONE : View.VISIBLE);
        // On the bookmark tab with no marks the empty view takes the list's place.
        bookmarkList.setVisibility(show && marks.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(show && marks.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_tab_chapter:
                showBookmarks(false);
                break;
            case R.id.local_tab_bookmark:
                showBookmarks(true);
                break;
            case R.id.local_bookmark_delete:
                List<DBLocalBookMark> selected = new ArrayList<DBLocalBookMark>();
                // The array can keep rows that were checked and then unchecked with a false value,
                // hence the valueAt test; checking rows 0 and 2 and then unchecking 2 removes only
                // marks[0].
                SparseBooleanArray checked = bookmarkList.getCheckedItemPositions();
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        selected.add(marks.get(checked.keyAt(i)));
                    }
                }
                navigator.removeMarks(selected);
                // Rebuilds from the navigator's list after removal, which also hides the delete
                // button and leaves delete mode.
                loadBookmarks();
                showBookmarks(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == chapterList) {
            dismiss();
            if (listener != null) {
                listener.goToChapter(position);
            }
        } else if (bookmarkList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            // picking bookmarks to delete: the tap toggled this row
            deleteButton.setVisibility(bookmarkList.getCheckedItemCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Dismisses before calling the listener, in the same order as a chapter tap.
            dismiss();
            if (listener != null) {
                listener.goToBookmark(marks.get(position));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the bookmark list has this listener, so the first long press puts it into delete
        // mode and checks the pressed row.
        if (bookmarkList.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            bookmarkList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        bookmarkList.setItemChecked(position, true);
        deleteButton.setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
