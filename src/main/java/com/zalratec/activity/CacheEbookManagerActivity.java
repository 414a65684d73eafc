/*
 * Shows the contents of the app's download directory as a two-section list: downloads still in
 * flight or failed, then finished files. `refreshList` lists the directory, matches each file
 * against the system DownloadManager's running, pending, paused and failed rows, and hands the two
 * resulting lists to `CacheAdapter`. `CacheAdapter` puts a header row in front of each non-empty
 * section. Tapping a row retries a failed download, opens or imports a finished file, installs a
 * package, or hands the file to another app. The list is rebuilt on each resume, and while resumed
 * it is also rebuilt by a download content observer and a download-complete broadcast receiver.
 */
package com.zalratec.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.DisposableResManager;
import com.zalratec.dialog.ConfirmDialogs;
import com.zalratec.localreader.LocalBookChapterParser;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.modal.EBookInfo;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.file.ConfigStorage;
import com.utils.file.FileStorage;
import com.utils.file.IoUtils;
import com.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the list's click handling and receives window insets from the root layout so the
 * status-bar spacer can be sized.
 */
public class CacheEbookManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        FitSystemWindowsLinearLayout.FitSystemWindowsListener {

    /**
     * Spacer view whose height is set to the top system inset in `onFitSystemWindows`, because the
     * status bar is made transparent in `onCreate`.
     */
    @BaseActivity.AutoFind(id = R.id.view_status) private View statusView;
    /**
     * Observed with descendants in `onResume`, so a change to any single download row triggers a
     * rebuild.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Both are created once in `onCreate`, registered in `onResume` and unregistered in `onPause`,
     * so they only fire while the activity is in the foreground.
     */
    DownloadObserver downloadObserver;
    DownloadReceiver downloadReceiver;

    private ListView listView;
    private BaseAdapter adapter;
    @BaseActivity.AutoFind(id = R.id.textview_empty) private View emptyView;

    DownloadManager downloadManager;

    /**
     * Finished files with no running, pending, paused or failed download record, in `HashMap`
     * iteration order, so their order is unspecified. This is null when the directory has no
     * matching files.
     */
    ArrayList<CacheItem> cacheFiles;
    /**
     * Files matched to a running, pending, paused or failed download row, in cursor order. This is
     * null under the same condition as `cacheFiles`.
     */
    private ArrayList<CacheItem> downloadItems;
    FileStorage storage = FileStorage.getInstance();

    private String addedText;
    private String failedText;
    /**
     * A format string that receives the integer progress percentage in `getView`.
     */
    private String runningText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setContentLayout(R.layout.activity_cache_ebook_manager, false);
        FitSystemWindowsLinearLayout mainLayout = findViewById(R.id.main_layout);
        mainLayout.setFitsListener(this);
        listView = (ListView) findViewById(R.id.listview_cache_jobs);
        listView.setOnItemClickListener(this);
        adapter = new CacheAdapter();
        listView.setAdapter(adapter);
        addedText = getString(R.string.discover_txt_added);
        failedText = getString(R.string.discover_download_status_fail);
        runningText = getString(R.string.discover_download_status_running);

        // This must be set before `onResume` calls `refreshList`, because `loadCacheItems` queries
        // it.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (downloadObserver == null) {
            // The Handler is created on the main thread here, so `onChange` and the resulting list
            // rebuild also run on the main thread.
            downloadObserver = new DownloadObserver(new Handler());
        }
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }

        DisposableResManager.getInstance().setFlag(5);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || adapter.getCount() == 0 || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Types 0 and 1 are section headers, so taps on them are ignored.
        int type = adapter.getItemViewType(position);
        if (type == 2 || type == 3) {
            final CacheItem item = (CacheItem) adapter.getItem(position);
            // Items not found in the download query keep the default successful status. A failed
            // item with no stored URI does nothing on tap.
            if (item.status == DownloadManager.STATUS_FAILED && !StringUtils.isEmpty(item.uri)) {
                ConfirmDialogs.show(this, R.string.discover_download_retry, new DownloadClickListener(this, item));
            } else if (item.status == DownloadManager.STATUS_SUCCESSFUL) {
                if ("text/plain".equals(item.mimeType)) {
                    LocalBookReaderActivity.launchWithFile(CacheEbookManagerActivity.this, item.file);
                    // `hasContent` reflects the store at list build time, so the toast appears
                    // when the text file was not yet in the local book store at that time.
                    if (!item.hasContent) {
                        showToast(R.string.discover_txt_added);
                    }
                } else if ("application/vnd.android.package-archive".equals(item.mimeType)) {
                    DensityUtils.installApk(CacheEbookManagerActivity.this, item.file);
                } else if ("ebook".equals(item.mimeType) || "application/zip".equals(item.mimeType) || "application/x-rar-compressed".equals(item.mimeType)) {
                    // For an already imported archive or ebook, the first stored book whose source
                    // equals the file name is opened. If no such book is found, the tap does
                    // nothing.
                    if(item.hasContent){
                        List<DBLocalBook> books = LocalBookStore.getInstance().findBooksBySource(item.file.getName());
                        if(books != null && books.size() > 0){
                        	LocalBookReaderActivity.launchWithBookId(this, books.get(0).getBid());
                        }
                    }else {
                        // The import runs asynchronously, and both callbacks receive the activity
                        // and the item to finish the import.
                        showLoading("导入中，请稍后");
                        LocalImportCallback callback = new LocalImportCallback(this, item);
                        FileListCallback cb = new FileListCallback(this, item);
                        LocalBookChapterParser localBookChapterParser = new LocalBookChapterParser();
                        localBookChapterParser.scanFileAsync(item.file, callback, cb);
                    }
                } else {
                    // Any other file type goes to an external viewer via ACTION_VIEW, using a URI
                    // built by `DensityUtils.getUriForFile` from the file and the intent.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(DensityUtils.getUriForFile(item.file, intent), item.mimeType);
                    startActivitySafely(intent);
                }
            }
        }

    }

    /**
     * One list row. The defaults describe a finished file. `loadCacheItems` overwrites
     * `downloadId`, `uri`, `status` and `progress` only for files matched to a download row.
     */
    class CacheItem {

        boolean hasContent = false;
        File file;
        long downloadId = 0;
        String mimeType;
        int progress = 0;
        int status = DownloadManager.STATUS_SUCCESSFUL;
        String uri = null;

        public CacheItem(File f) {
            super();
            this.file = f;
            this.mimeType = ConfigStorage.getMimeType(this.file);

            // `hasContent` is looked up once at construction. Text files are matched by file,
            // while ebook, zip and rar files are matched by a stored book whose source is the file
            // name.
            if (mimeType.equals("text/plain")) {
                if (LocalBookStore.getInstance().findBookByFile(this.file) != null) {
                    hasContent = true;
                }
            }else if (mimeType.equals("ebook") || mimeType.equals("application/x-rar-compressed") || mimeType.equals("application/zip")) {
                boolean exist = LocalBookStore.getInstance().hasBookWithSource(this.file.getName());
                if(exist){
                    hasContent = true;
                }
            }
        }
    }

    /**
     * The rows are laid out as [download header, download items…, file header, file items…]. A
     * section and its header appear only when that section's list is non-empty.
     */
    class CacheAdapter extends BaseAdapter {
        final CacheEbookManagerActivity activity = CacheEbookManagerActivity.this;

        @Override
        public Object getItem(int position) {
            return getCacheItem(position);
        }

        private CacheAdapter() {
            super();
        }

        /*
         * 0: Download pending header 1: download done header
         */
        @Override
        public int getViewTypeCount() {
            // View types: 0 is the download header, 1 is the finished header, 2 is a download item
            // and 3 is a finished-file item. ListView recycles a view only into a row of the same
            // type, so a header view never receives an item holder.
            return 4;
        }

        private int getFileCount() {
            // The +1 accounts for the section's header row.
            return (cacheFiles == null || cacheFiles.size() == 0) ? 0 : cacheFiles.size() + 1;
        }

        private int getDownloadCount() {
            return (downloadItems == null || downloadItems.size() == 0) ? 0 : downloadItems.size() + 1;
        }

        @Override
        public int getCount() {
            // For example, 2 downloads and 3 files give (2+1)+(3+1)=7 rows. Row 0 is a header,
            // rows 1–2 are downloads, row 3 is a header and rows 4–6 are files.
            return getDownloadCount() + getFileCount();
        }

        public CacheItem getCacheItem(int position) {
            CacheItem item = null;
            // Position 0 is always a header, so it is excluded. For the 7-row example, position 5
            // maps to `cacheFiles` index 5−3−1=1, and header positions return null.
            if (position > 0 && position < getCount()) {
                int viewType = getItemViewType(position);
                if (viewType == 3) {
                    item = cacheFiles.get(position - getDownloadCount() - 1);
                } else if (viewType == 2) {
                    item = downloadItems.get(position - 1);
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. `onItemClick` relies on the position instead.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // With no downloads, dc is 0, so position 0 becomes the finished-files header (type 1)
            // and all later rows are type 3.
            int dc = getDownloadCount();
            if (position < dc) {
                return (position == 0) ? 0 : 2;
            } else {
                return position == dc ? 1 : 3;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled view is reused as-is. Only its holder's fields are rebound below.
            final View contentListView = convertView;
            int viewType = getItemViewType(position);
            switch (viewType) {

                case 0:
                case 1:
                    HeaderViewHolder headerViewHolder;
                    if (contentListView == null) {
                        LayoutInflater inflater = LayoutInflater.from(CacheEbookManagerActivity.this);
                        view = inflater.inflate(R.layout.listview_item_cache_manager_header, parent, false);
                        headerViewHolder = new HeaderViewHolder();
                        headerViewHolder.headerText = (TextView) view.findViewById(R.id.textview_cache_manager_header);
                        headerViewHolder.clearAllButton = (TextView) view.findViewById(R.id.textview_cache_manager_cache_all);
                        view.setTag(headerViewHolder);
                    } else {
                        view = contentListView;
                        headerViewHolder = (HeaderViewHolder) view.getTag();
                    }
                    if (viewType == 0) {
                        headerViewHolder.headerText.setText(R.string.discover_downloading);
                        // Only type-0 views hide this button. Type-1 views are recycled only among
                        // type-1 rows, so they never need it made visible again.
                        headerViewHolder.clearAllButton.setVisibility(View.GONE);
                    } else {
                        headerViewHolder.headerText.setText(R.string.discover_downloaded);
                        headerViewHolder.clearAllButton.setText(R.string.discover_download_clear);
                        // The `this` here is the adapter, not the activity. A fresh listener is
                        // attached on every bind.
                        headerViewHolder.clearAllButton.setOnClickListener(new ClearAllClickListener(this));
                    }
                    break;

                case 2:
                case 3:
                    CacheItem mItem = getCacheItem(position);
                    if (mItem == null) {
                        return null;
                    }

                    final String jobTitle = mItem.file.getName();
                    final String jobType = ConfigStorage.getTypeName(mItem.mimeType);
                    // For in-flight items this is the partial size currently on disk.
                    final String jobSize = DensityUtils.formatFileSize(mItem.file.length());

                    ItemViewHolder holder;
                    if (contentListView == null) {
                        LayoutInflater inflater = LayoutInflater.from(CacheEbookManagerActivity.this);
                        view = inflater.inflate(R.layout.listview_item_discover, parent, false);
                        holder = new ItemViewHolder();
                        holder.iconView = (ImageView) view.findViewById(R.id.icon);
                        holder.titleView = (TextView) view.findViewById(R.id.title);
                        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
                        holder.deleteButton = view.findViewById(R.id.delete);
                        holder.localView = (TextView) view.findViewById(R.id.local);
                        view.setTag(holder);
                    } else {
                        view = contentListView;
                        holder = (ItemViewHolder) view.getTag();
                    }

                    holder.subtitleView.setText(jobType + " / " + jobSize);
                    // The status label is reset first because a recycled view may still show the
                    // previous row's label.
                    holder.localView.setVisibility(View.GONE);

                    if (mItem.hasContent) {
                        holder.localView.setText(addedText);
                        holder.localView.setVisibility(View.VISIBLE);
                    }else{
                    	 if(mItem.status == DownloadManager.STATUS_RUNNING || mItem.status == DownloadManager.STATUS_PENDING || mItem.status == DownloadManager.STATUS_PAUSED){
                             // Running, pending and paused downloads all show the running text
                             // with the percentage computed in `loadCacheItems`.
                             holder.localView.setText(String.format(Locale.CHINA,runningText, mItem.progress));
                             holder.localView.setVisibility(View.VISIBLE);
                    	 }else if(mItem.status == DownloadManager.STATUS_FAILED){
                             holder.localView.setText(failedText);
                             holder.localView.setVisibility(View.VISIBLE);
                         }
                    }

                    // The icon and title are chosen from the type name for text files and from the
                    // raw mime type for ebooks. Ebook titles go through
                    // `EBookInfo.getReadableName`.
                    if (jobType.equals("text")) {
                        holder.iconView.setImageResource(R.drawable.ic_file_txt);
                        holder.titleView.setText(jobTitle);
                    }else if (mItem.mimeType.equals("ebook")) {
                        holder.iconView.setImageResource(R.drawable.ic_file_other);
                        holder.titleView.setText(EBookInfo.getReadableName(jobTitle));
                    }else {
                        holder.iconView.setImageResource(R.drawable.ic_file_other);
                        holder.titleView.setText(jobTitle);
                    }

                    // A new listener per bind ties the button to this row's current item rather
                    // than to a stale recycled one.
                    holder.deleteButton.setOnClickListener(new DeleteClickListener(this, mItem));
                    break;

            }

            return view;
        }

    }

    /**
     * Counts any non-directory entry in the download directory, not only those accepted by the
     * filter `refreshList` uses. It returns true when the directory is missing or holds no files.
     */
    public static boolean isCacheEmpty() {
        boolean isEmpty = true;
        File baseDir = new File(FileStorage.getInstance().getDownloadPath());
        if (baseDir.isDirectory()) {
            File[] files = baseDir.listFiles(new NonDirectoryFilter());
            if (files != null && files.length != 0) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    /**
     * Files are keyed by absolute path. A download row matches when the download path, a "/" and
     * the row's title equal that key, so rows whose title differs from the on-disk name are
     * ignored.
     */
    private void loadCacheItems(File[] cachedFiles) {

        // Clearing both lists makes `getCount` return 0, so `updateListVisibility` shows the empty
        // view.
        if (cachedFiles == null || cachedFiles.length == 0) {
            cacheFiles = null;
            downloadItems = null;
            return;
        }

        cacheFiles = new ArrayList<>();
        downloadItems = new ArrayList<>();

        final HashMap<String, CacheItem> tmp = new HashMap<>();
        int size = cachedFiles.length;
        for (int i = 0; i < size; i++) {
            tmp.put(cachedFiles[i].getAbsolutePath(), new CacheItem(cachedFiles[i]));
        }

        // The status constants are bit flags and are OR-ed together. Only in-flight and failed
        // downloads are returned, so completed ones stay in tmp and are listed as finished files.
        final DownloadManager.Query downloadQuery = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING |
                DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED);
        final Cursor downloadCursor = downloadManager.query(downloadQuery);
        if (downloadCursor != null && downloadCursor.moveToFirst()) {
            do {
                final String filename = storage.getDownloadPath() + "/" + downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                // A matched key is removed below, so if two rows share a title, only the first is
                // used for that file.
                if (tmp.containsKey(filename)) {
                    CacheItem item = tmp.get(filename);
                    item.downloadId = downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID));
                    item.uri = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    item.status = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (item.status == DownloadManager.STATUS_PAUSED || item.status == DownloadManager.STATUS_RUNNING
                            || item.status == DownloadManager.STATUS_PENDING) {
                        long max = downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long cur = downloadCursor.getLong(downloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Progress is computed in long before the int cast. Examples: 3 MB of 12
                        // MB gives 25. With an unknown total, 1 MB gives 25. Anything past 4 MB
                        // stays at 98.
                        if (max > 0) {
                            item.progress = (int) (cur * 100 / max);
                        } else if (cur <= 4 * 1024 * 1024) {
                            // total size unknown: estimate progress against 4 MB
                            item.progress = (int) (cur * 100 / (4 * 1024 * 1024));
                        } else {
                            item.progress = 98;
                        }
                    }
                    downloadItems.add(item);
                    tmp.remove(filename);
                }
            } while (downloadCursor.moveToNext());
        }

        // The cursor is closed before the leftover entries are copied, whether or not any row
        // matched.
        IoUtils.closeQuietly(downloadCursor);

        // The entries left here are files with no running, pending, paused or failed download, and
        // they are shown as finished.
        for (Map.Entry<String, CacheItem> entry : tmp.entrySet()) {
            cacheFiles.add(entry.getValue());
        }

    }

    /**
     * Rebuilds both lists from the directory and the download query, then refreshes the adapter
     * and the empty view. It is called from `onResume`, the observer and the receiver, all on the
     * main thread.
     */
    final void refreshList() {
        loadCacheItems(new File(storage.getDownloadPath()).listFiles(new CacheEbookFileFilter(this)));
        updateListVisibility();
    }

    /**
     * Deletes the file and, for ebooks, the sibling directory named by the path without ".ebook".
     * For example, "/d/a.ebook" also removes "/d/a". The download record is removed only for
     * matched items, because finished files keep id 0. The list itself is not rebuilt here.
     */
    void deleteCacheItem(CacheItem item) {
        ConfigStorage.deleteFile(item.file);
        if ("ebook".equals(item.mimeType)) {
            String path = item.file.getAbsolutePath();
            if (path.endsWith(".ebook")) {
                File tempFile = new File(path.substring(0, path.length() - 6));
                ConfigStorage.deleteDirectory(tempFile);
            }
        }
        if (item.downloadId != 0) {
            downloadManager.remove(item.downloadId);
        }

    }

    private void updateListVisibility() {
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        // The data change is posted before the count check, so the visibility below matches the
        // rebuilt lists.
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * onResume registers again, so the observer and receiver are released on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws `IllegalArgumentException`, which
        // is caught and logged here instead of crashing the pause.
        try {
            if (downloadObserver != null) {
                getContentResolver().unregisterContentObserver(downloadObserver);
            }
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        }catch (Exception e){
            Logger.e("cache", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rebuild runs before registration, so changes made while paused are picked up even if
        // no further event arrives.
        refreshList();
        if (downloadObserver != null) {
            getContentResolver().registerContentObserver(DOWNLOADS_URI, true, downloadObserver);
        }
        if (downloadReceiver != null) {
            // Completion broadcasts trigger a rebuild so finished downloads move into the finished
            // section.
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class HeaderViewHolder {
        public TextView headerText;
        public TextView clearAllButton;
    }

    class ItemViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView localView;
        View deleteButton;
    }

    class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // `destroyed` is a `BaseActivity` field. Together with `isFinishing`, it skips
            // rebuilding views of an activity that is closing.
            if (!isFinishing() && !destroyed) {
                refreshList();
            }
        }

    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The same guard applies as in the observer, because the broadcast may arrive while
            // the activity is finishing.
            if (!isFinishing() && !destroyed) {
                refreshList();
            }
        }

    }

    @Override
    public boolean onFitSystemWindows(Rect insets) {
        if (statusView != null) {
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            if (layoutParams != null) {
                // The spacer's height becomes the top inset. Returning true reports the insets as
                // handled.
                layoutParams.height = insets.top;
                statusView.setLayoutParams(layoutParams);
            }
        }
        return true;
    }
}
