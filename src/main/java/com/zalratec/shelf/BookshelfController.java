/*
 * Keeps the shelf items, a filtered copy of them and a selection, and draws them through a grid
 * view whose column count switches between list and grid. Data flows from setBookshelf into
 * applyFilter, which fills shownItems; the adapter, the click handlers and the selection helpers
 * all index into shownItems, not into the shelf. Selection is held as area:id keys, so it survives
 * a new Bookshelf object and changes of filter. Every state change ends in notifyDataChanged,
 * which refilters, redraws and refreshes the bars, so a new mutator must call it too. Actions go
 * by the record's shelf area to the local book store, the web page store or the shelf manager.
 */
package com.zalratec.shelf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.activity.ContentActivity;
import com.zalratec.activity.DiscoverWebViewActivity;
import com.zalratec.activity.MainActivity;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.BookshelfManager.BookItem;
import com.zalratec.control.ReadSettings;
import com.zalratec.control.WebPageManager;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.modal.Bookshelf;
import com.zalratec.utils.ImageOptions;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.GridView;
import com.zalratec.widget.ImgAdapter;
import com.zalratec.widget.pull.PullToRefreshListGridView;
import com.shuqi.cont1.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.config.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Draws the bookshelf as a list or a cover grid (Config.useGridView), opens the tapped item, and
 * runs the edit mode: a long press selects books; the edit bar removes them from the shelf or
 * marks them secret. A filter word narrows the shelf to matching names or ids.
 * The three containers are the edit bar (toolbar), the filter bar (header) and the edit head
 * (footer) of the host screen.
 */
public class BookshelfController {

    /**
     * Lets the host turn pull-to-refresh off while edit mode is on and back on when it ends.
     */
    public interface Callback {
        void disablePullToRefresh();

        void enablePullToRefresh();
    }

    /**
     * Covers per row in grid mode.
     */
    private static final int GRID_COLUMNS = 3;
    /**
     * DirManager areas of the entries that are not online books.
     */
    private static final int AREA_LOCAL = 3;
    private static final int AREA_WEB = 4;

    private Activity activity;
    private GridView gridView;
    private ViewGroup toolbarContainer;
    private ViewGroup headerContainer;
    private ViewGroup footerContainer;
    private Callback callback;

    /**
     * The shelf being shown. Removals and secret changes edit its item list in place.
     */
    private Bookshelf bookshelf;
    /**
     * Items that pass the filter, in shelf order. Adapter positions and click ids index this list.
     */
    private final List<BookItem> shownItems = new ArrayList<BookItem>();
    /**
     * Holds keys from keyOf. It can keep keys of items the filter hides, but actions use only the
     * shown ones.
     */
    private final HashSet<String> selectedKeys = new HashSet<String>();
    private final ShelfAdapter adapter = new ShelfAdapter();
    /**
     * null means no filter; filter() never stores an empty word.
     */
    private String searchWord = null;
    private boolean editMode = false;
    private boolean shown = false;

    /**
     * activity is set before setContainers because updateBars does nothing while activity is null.
     */
    public BookshelfController(Activity activity, PullToRefreshListGridView listView, ViewGroup toolbar, ViewGroup header, ViewGroup footer) {
        this.activity = activity;
        this.gridView = listView.getRefreshableView();
        this.gridView.setImgAdapter(adapter);
        this.gridView.setOnItemClickListener(new ItemClickListener());
        this.gridView.setOnItemLongClickListener(new ItemLongClickListener());
        setContainers(toolbar, header, footer);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setContainers(ViewGroup toolbar, ViewGroup header, ViewGroup footer) {
        this.toolbarContainer = toolbar;
        this.headerContainer = header;
        this.footerContainer = footer;
        updateBars();
    }

    /**
     * A null shelf shows an empty shelf. Selected books that are gone are dropped from the
     * selection.
     */
    public void setBookshelf(Bookshelf shelf) {
        this.bookshelf = shelf;
        // Example: selection {"0:12", "3:5"} and a new shelf holding only 0:12 leave {"0:12"}. A
        // null shelf clears the selection.
        HashSet<String> keys = new HashSet<String>();
        if (shelf != null) {
            for (BookItem item : shelf.getItems()) {
                keys.add(keyOf(item));
            }
        }
        selectedKeys.retainAll(keys);
        notifyDataChanged();
    }

    /**
     * Redraws in the current view mode and points the more menu's mode item at the other mode.
     */
    public void notifyDataChanged() {
        // Filtering comes first because the adapter and the bar texts read shownItems.
        applyFilter();
        // The column count is applied again on each call, so a change to Config.useGridView takes
        // effect on the next call.
        gridView.setColumnCount(Config.useGridView ? GRID_COLUMNS : 1);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setViewModeLabel(Config.useGridView ? R.string.menu_viewmode_list : R.string.menu_viewmode_grid);
        }
        adapter.notifyDataChanged();
        updateBars();
    }

    /**
     * Shows only the books whose name contains the word or whose id is the word.
     */
    public void filter(String word) {
        // An empty word turns the filter off, and isSearching() and the filter bar follow.
        searchWord = TextUtils.isEmpty(word) ? null : word;
        notifyDataChanged();
    }

    public boolean isSearching() {
        return searchWord != null;
    }

    public void exitSearch() {
        filter(null);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void enterEditMode() {
        // The guard keeps a second call from notifying the callback again. The long press adds its
        // key before calling this.
        if (!editMode) {
            editMode = true;
            if (callback != null) {
                callback.disablePullToRefresh();
            }
            notifyDataChanged();
        }
    }

    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            // Leaving edit mode drops the whole selection.
            selectedKeys.clear();
            if (callback != null) {
                callback.enablePullToRefresh();
            }
            notifyDataChanged();
        }
    }

    public boolean hasBeenShown() {
        return shown;
    }

    /**
     * The shelf puts the latest read book first, so a shown shelf starts at the top.
     */
    public void onShow() {
        shown = true;
        gridView.setSelection(0);
    }

    /**
     * Leaves edit mode without telling the callback, hides the edit bar and edit head through
     * updateBars, and detaches the item listeners. The filter bar still follows the search word.
     */
    public void destroy() {
        editMode = false;
        selectedKeys.clear();
        updateBars();
        gridView.setOnItemClickListener(null);
        gridView.setOnItemLongClickListener(null);
        callback = null;
    }

    /**
     * Removes the selected entries: online books leave the shelf with their cache and bookmarks,
     * local books and saved pages are deleted from their stores.
     */
    public void removeSelected() {
        // Only selected items that are currently shown are removed.
        List<BookItem> items = getSelectedItems();
        ArrayList<String> books = new ArrayList<String>();
        for (BookItem item : items) {
            int area = item.record.getBookshelfArea();
            if (area == AREA_LOCAL) {
                // Local and web entries must have numeric ids; parseInt throws
                // NumberFormatException otherwise.
                LocalBookStore.getInstance().deleteBook(Integer.parseInt(item.record.getId()));
            } else if (area == AREA_WEB) {
                WebPageManager.getInstance().deletePage(Integer.parseInt(item.record.getId()));
            } else {
                books.add(item.record.getId());
            }
        }
        // Online books go to the shelf manager in one call.
        if (!books.isEmpty()) {
            BookshelfManager.getInstance().removeBooks(books);
        }
        if (bookshelf != null) {
            // The same items leave the in-memory shelf, so the redraw shows the removal without a
            // reload.
            bookshelf.getItems().removeAll(items);
        }
        selectedKeys.clear();
        notifyDataChanged();
    }

    /**
     * Marks the selected entries secret, or clears the mark when all of them are secret already.
     * While secret books are hidden, newly secret ones leave the shelf at once.
     */
    public void toggleSelectedSecret() {
        List<BookItem> items = getSelectedItems();
        // Example: with two selected and one of them secret, both are set secret; with both
        // secret, both are cleared.
        boolean secret = !allSecret(items);
        for (BookItem item : items) {
            int area = item.record.getBookshelfArea();
            // Every record gets the flag in memory, but only online records are saved here; local
            // books and pages are persisted by their stores.
            item.record.setSecret(secret);
            if (area == AREA_LOCAL) {
                LocalBookStore.getInstance().setSecret(Integer.parseInt(item.record.getId()), secret);
            } else if (area == AREA_WEB) {
                WebPageManager.getInstance().setPageSecret(Integer.parseInt(item.record.getId()), secret);
            } else {
                item.record.save();
            }
        }
        // Entries leave the shelf only when they are being marked secret while secret books are
        // hidden; clearing the mark keeps everything.
        if (secret && ReadSettings.isSecretHidden() && bookshelf != null) {
            bookshelf.getItems().removeAll(items);
            selectedKeys.clear();
        }
        notifyDataChanged();
    }

    public void selectAll() {
        // Toggles: when the selection size equals the shown count everything is cleared, otherwise
        // all shown items are selected. With 5 shown, 3 selected becomes 5, and 5 selected becomes
        // 0.
        boolean all = selectedKeys.size() == shownItems.size();
        selectedKeys.clear();
        if (!all) {
            for (BookItem item : shownItems) {
                selectedKeys.add(keyOf(item));
            }
        }
        notifyDataChanged();
    }

    private List<BookItem> getSelectedItems() {
        // Keeps the order of shownItems.
        ArrayList<BookItem> items = new ArrayList<BookItem>();
        for (BookItem item : shownItems) {
            if (selectedKeys.contains(keyOf(item))) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean allSecret(List<BookItem> items) {
        for (BookItem item : items) {
            if (!item.record.getSecret()) {
                return false;
            }
        }
        // An empty list does not count as all secret, so the edit bar offers to set the mark.
        return !items.isEmpty();
    }

    /**
     * Local books and pages have numeric ids of their own, so the area is part of the key.
     */
    private static String keyOf(BookItem item) {
        // Example: local book 7 gives "3:7", and online book 7 in area 0 gives "0:7".
        return item.record.getBookshelfArea() + ":" + item.record.getId();
    }

    private void applyFilter() {
        shownItems.clear();
        if (bookshelf == null) {
            return;
        }
        for (BookItem item : bookshelf.getItems()) {
            // The id must equal the word exactly, while the name test is a case-sensitive
            // substring match. So "12" matches id "12" and also a name containing "2012".
            if (searchWord == null || searchWord.equals(item.record.getId())
                    || (item.meta.getName() != null && item.meta.getName().contains(searchWord))) {
                shownItems.add(item);
            }
        }
    }

    /**
     * Opens an online book in the reader, a local book in the local reader and a saved page in
     * the browser.
     */
    private void openItem(BookItem item) {
        int area = item.record.getBookshelfArea();
        if (area == AREA_LOCAL) {
            LocalBookReaderActivity.launchWithBookId(activity, Integer.parseInt(item.record.getId()));
        } else if (area == AREA_WEB) {
            // For a saved page, the record's cid is what goes to openUrl; describe() also shows it
            // as the item's line.
            DiscoverWebViewActivity.openUrl(activity, item.record.getCid(), 1);
        } else {
            // Online books open with their id and source info.
            ContentActivity.start(activity, item.record.getId(), item.record.getSrcInfo());
        }
    }

    private void onItemTapped(int index) {
        // Ids outside shownItems are ignored.
        if (index < 0 || index >= shownItems.size()) {
            return;
        }
        BookItem item = shownItems.get(index);
        if (editMode) {
            String key = keyOf(item);
            // remove() returns false when the key was absent, so a tap toggles the item.
            if (!selectedKeys.remove(key)) {
                selectedKeys.add(key);
            }
            notifyDataChanged();
        } else {
            openItem(item);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, not the position, is used as the index into shownItems, as in the
            // long-press handler.
            onItemTapped((int) id);
        }
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int index = (int) id;
            if (index < 0 || index >= shownItems.size()) {
                return false;
            }
            // Outside edit mode, the pressed item becomes the first selection. Inside edit mode,
            // the press only returns true.
            if (!editMode) {
                selectedKeys.add(keyOf(shownItems.get(index)));
                enterEditMode();
            }
            // Returning true consumes the press, so Android does not also deliver a click for it.
            return true;
        }
    }

    /**
     * Fills the host's bars: the edit bar and edit head in edit mode, the filter bar while a word
     * filters the shelf.
     */
    private void updateBars() {
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (toolbarContainer != null) {
            // A missing delete button means the bar is not built yet: the container is cleared,
            // the layout inflated and the listeners attached once. Later calls only refresh the
            // bar's state.
            if (toolbarContainer.findViewById(R.id.shelf_edit_delete) == null) {
                toolbarContainer.removeAllViews();
                inflater.inflate(R.layout.layout_bookshelf_edit_toolbar, toolbarContainer, true);
                toolbarContainer.findViewById(R.id.shelf_edit_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSelected();
                    }
                });
                toolbarContainer.findViewById(R.id.shelf_edit_secret).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelectedSecret();
                    }
                });
            }
            // The buttons are disabled while nothing shown is selected, and the secret button's
            // label comes from allSecret.
            List<BookItem> selected = getSelectedItems();
            toolbarContainer.findViewById(R.id.shelf_edit_delete).setEnabled(!selected.isEmpty());
            View secretButton = toolbarContainer.findViewById(R.id.shelf_edit_secret);
            secretButton.setEnabled(!selected.isEmpty());
            ((TextView) secretButton).setText(allSecret(selected) ? R.string.bookshelf_edit_unset_secret : R.string.bookshelf_edit_set_secret);
            toolbarContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (footerContainer != null) {
            // Built once like the edit bar, with the count view as the marker.
            if (footerContainer.findViewById(R.id.shelf_edit_count) == null) {
                footerContainer.removeAllViews();
                inflater.inflate(R.layout.layout_bookshelf_edit_head, footerContainer, true);
                footerContainer.findViewById(R.id.shelf_edit_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAll();
                    }
                });
                footerContainer.findViewById(R.id.shelf_edit_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditMode();
                    }
                });
            }
            ((TextView) footerContainer.findViewById(R.id.shelf_edit_count)).setText(
                    activity.getString(R.string.bookshelf_edit_selected, selectedKeys.size()));
            footerContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (headerContainer != null) {
            // Built once, with the word view as the marker; its text shows the number of shown
            // items.
            if (headerContainer.findViewById(R.id.shelf_filter_word) == null) {
                headerContainer.removeAllViews();
                inflater.inflate(R.layout.layout_bookshelf_filter_head, headerContainer, true);
                headerContainer.findViewById(R.id.shelf_filter_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitSearch();
                    }
                });
                // The filter bar sits over the bottom of the screen, where the shelf ends.
                if (headerContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) headerContainer.getLayoutParams()).gravity = Gravity.BOTTOM;
                }
            }
            ((TextView) headerContainer.findViewById(R.id.shelf_filter_word)).setText(
                    activity.getString(R.string.bookshelf_filter_label, shownItems.size()));
            // The filter bar hides in edit mode even while a word is set.
            headerContainer.setVisibility(searchWord != null && !editMode ? View.VISIBLE : View.GONE);
        }
    }

    private class ShelfAdapter extends ImgAdapter {
        @Override
        public int getCount() {
            // Counts the filtered list, so positions map straight into shownItems.
            return shownItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean grid = Config.useGridView;
            ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
            // A recycled view built for the other mode is not reused; the holder's grid flag
            // decides.
            if (holder == null || holder.grid != grid) {
                convertView = LayoutInflater.from(activity).inflate(
                        grid ? R.layout.gridview_item_bookshelf : R.layout.listview_item_bookshelf, parent, false);
                holder = new ViewHolder();
                holder.grid = grid;
                holder.coverView = (ImageView) convertView.findViewById(R.id.shelf_item_cover);
                holder.nameView = (TextView) convertView.findViewById(R.id.shelf_item_name);
                holder.infoView = (TextView) convertView.findViewById(R.id.shelf_item_info);
                holder.tagView = (TextView) convertView.findViewById(R.id.shelf_item_tag);
                holder.checkView = convertView.findViewById(R.id.shelf_item_check);
                convertView.setTag(holder);
            }
            BookItem item = shownItems.get(position);
            holder.nameView.setText(item.meta.getName());
            int area = item.record.getBookshelfArea();
            int unread = item.getUnreadCount();
            // Local books always get the plain cover. Pages, and books without a cover address,
            // get the web cover when the entry is a page or its meta is marked from the web, and
            // the plain cover otherwise. All other books load their cover address.
            if (area == AREA_LOCAL) {
                holder.coverView.setImageResource(R.drawable.no_cover);
            } else if (area == AREA_WEB || StringUtils.isEmpty(item.meta.getCover())) {
                holder.coverView.setImageResource(area == AREA_WEB || item.meta.isFromWeb() ? R.drawable.bookcover_web : R.drawable.no_cover);
            } else {
                ImageLoader.getInstance().displayImage(item.meta.getCover(), holder.coverView, ImageOptions.bookCover);
            }
            // Drawn only when the inflated layout has that view.
            if (holder.infoView != null) {
                holder.infoView.setText(describe(item));
            }
            // The unread count takes priority over the cached label. With neither, the tag text is
            // emptied and the visibility step below hides the tag.
            if (unread > 0) {
                holder.tagView.setText(activity.getString(R.string.bookshelf_unread_label, unread));
            } else if (item.isCacheUpToDate()) {
                holder.tagView.setText(R.string.bookshelf_cached_label);
            } else {
                holder.tagView.setText("");
            }
            holder.tagView.setVisibility(holder.tagView.length() > 0 ? View.VISIBLE : View.GONE);
            holder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The check state follows the key, so it stays correct after a refilter.
            holder.checkView.setSelected(selectedKeys.contains(keyOf(item)));
            return convertView;
        }

        private String describe(BookItem item) {
            int area = item.record.getBookshelfArea();
            if (area == AREA_LOCAL) {
                return activity.getString(R.string.bookshelf_local_progress, item.record.getCname());
            } else if (area == AREA_WEB) {
                return item.record.getCid();
            } else if (item.record.getCidx() < 0) {
                return activity.getString(R.string.bookshelf_not_started);
            }
            // cidx counts from 0, so it is shown plus one: cidx 4 reads as 5. The fixed locale
            // keeps the number formatting independent of the device's locale.
            return String.format(Locale.CHINA, activity.getString(R.string.bookshelf_read_to), item.record.getCidx() + 1, item.record.getCname());
        }
    }

    private static class ViewHolder {
        /**
         * The layout mode this view was built for, checked before the view is reused.
         */
        boolean grid;
        ImageView coverView;
        TextView nameView;
        TextView infoView;
        TextView tagView;
        View checkView;
    }
}
