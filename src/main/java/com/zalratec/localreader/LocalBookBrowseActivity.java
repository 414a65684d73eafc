/*
 * Lets the user browse storage folders, tick files that have not yet been imported and pass them
 * to LocalBookChapterParser for import. Clicking an already imported file opens a one-option
 * dialog instead. onCreate loads the imported books from LocalBookStore, chooses the start and
 * upper-bound folders, then binds the list to LocalBookFileAdapter. The selection is held in
 * selectedFiles, keyed by list position, and its key set is shared with the adapter so checkboxes
 * render from it. Back clears an active selection first, then climbs folders, then leaves the
 * screen.
 */
package com.zalratec.localreader;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.activity.BaseActivity;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.widget.BottomSelectDialog;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.SimpleActionBar;
import com.shuqi.cont1.R;
import com.utils.storage.ConfigStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocalBookBrowseActivity extends BaseActivity implements View.OnClickListener,
        FitSystemWindowsLinearLayout.FitSystemWindowsListener {

    @AutoFind(id = R.id.view_status)
    private View statusView;

    @AutoFind(id = R.id.dir)
    private ListView dirListView;

    @AutoFind(id = R.id.actionbar_head)
    private SimpleActionBar actionBar;

    @AutoFind(id = R.id.current_path)
    private TextView currentPathText;

    @AutoFind(id = R.id.goto_parent_path)
    private View gotoParentView;

    @AutoFind(id = R.id.bottom_tool_view)
    private View bottomToolView;

    @AutoFind(id = R.id.import_view)
    private TextView importButton;

    @AutoFind(id = R.id.select_all_view)
    private TextView selectAllButton;

    /**
     * Holds the adapter's count of unimported files in the current folder. Comparing it with the
     * selection size decides whether select-all selects or clears.
     */
    int dirTextFileCount;

    /**
     * The starting folder; the back key stops climbing here.
     */
    private File rootDir;

    File currentDir;

    LocalBookFileAdapter adapter;

    /**
     * The highest folder that can be reached. The parent button is hidden here and navigateParent
     * stops here.
     */
    private File topDir;

    /**
     * Imported books are matched to files by absolute path.
     */
    List<DBLocalBook> localBooks;

    private BottomSelectDialog optionsDialog;

    /**
     * Maps list position to file. Positions only hold for the current listing, which is why every
     * directory change clears this map.
     */
    private HashMap<Integer, File> selectedFiles;

    LocalBookChapterParser.ScanListener scanListener = new ScanResultListener(this);

    /**
     * An imported file opens the options dialog only when no selection is active. Any other click
     * toggles that row's checkbox directly and updates the map, then refreshes the labels.
     */
    void handleItemClick(View view, File item, int position) {
        DBLocalBook book = findBookByFile(item);
        if (book != null) {
            if (bottomToolView.getVisibility() == View.GONE) {
                showBookOptions(book);
            }
            return;
        }

        LocalBookFileAdapter.ViewHolder holder = (LocalBookFileAdapter.ViewHolder) view.getTag();
        if (selectedFiles.containsKey(Integer.valueOf(position))) {
            holder.checkBox.setChecked(false);
            selectedFiles.remove(position);
        } else {
            holder.checkBox.setChecked(true);
            selectedFiles.put(position, item);
        }
        updateSelectionUi();
    }

    /**
     * Uses an exact string comparison of the stored path with the file's absolute path; returns
     * null when nothing matches.
     */
    private DBLocalBook findBookByFile(File item) {
        DBLocalBook result = null;
        Iterator<DBLocalBook> iterator = localBooks.iterator();
        while (iterator.hasNext()) {
            DBLocalBook book = iterator.next();
            if (book.getBookPath().equals(item.getAbsolutePath())) {
                result = book;
                break;
            }
        }
        return result;
    }

    /**
     * Used by the back key. It also stops at rootDir, so back leaves the screen from there even
     * though the parent button can go higher. For example, with root /mnt/sdcard and top /mnt,
     * back exits from /mnt/sdcard while the button still opens /mnt.
     */
    private boolean navigateUp() {
        boolean result = false;
        if (!rootDir.equals(currentDir) && !topDir.equals(currentDir)) {
            File parent = currentDir.getParentFile();
            if (parent != null) {
                result = true;
                showDirectory(parent);
            }
        }
        return result;
    }

    private boolean navigateParent() {
        boolean result = false;
        if (!topDir.equals(currentDir)) {
            File parent = currentDir.getParentFile();
            if (parent != null) {
                result = true;
                showDirectory(parent);
            }
        }
        return result;
    }

    /**
     * The parser receives a new list of the selected files, in HashMap iteration order rather than
     * screen order.
     */
    private void importSelectedFiles() {
        ArrayList<File> files = new ArrayList<File>();
        files.addAll(selectedFiles.values());
        new LocalBookChapterParser().loadFileListAsync(files, scanListener);
    }

    /**
     * Prefers /mnt/sdcard, with its parent /mnt as the top. Otherwise it falls back to the
     * configured default folder, with the filesystem root as the top.
     */
    private void initRootDir() {
        File file = new File("/mnt/sdcard");
        if (file.exists() && file.isDirectory()) {
            rootDir = file;
            topDir = file.getParentFile();
        } else {
            rootDir = ConfigStorage.getDefaultDir();
            topDir = new File("/");
        }
    }

    private void initViews() {
        gotoParentView.setOnClickListener(this);
        importButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        if (topDir != null) {
            currentDir = rootDir;
            adapter = new LocalBookFileAdapter(this, rootDir, localBooks);
            dirListView.setAdapter(adapter);
            dirListView.setOnItemClickListener(new ItemClickListener(this));
            currentPathText.setText(currentDir.getAbsolutePath());
            actionBar.setRightButton(R.string.scan_text, new RightButtonClickListener(this));
        }
    }

    /**
     * The select-all label reads cancel only when every unimported file is selected. For example,
     * 5 selected out of 5 shows cancel, while 3 out of 5 shows select all.
     */
    private void updateSelectionUi() {
        bottomToolView.setVisibility(selectedFiles.size() == 0 ? View.GONE : View.VISIBLE);
        importButton.setText(getString(R.string.btn_import_number_label, Integer.valueOf(selectedFiles.size())));
        dirTextFileCount = adapter.getDirTextFileNumber();
        adapter.setSelectedData(selectedFiles.keySet());
        selectAllButton.setText(dirTextFileCount == selectedFiles.size() ? R.string.cancel : R.string.btn_select_all);
    }

    /**
     * Unlike showDirectory, this does not redraw the rows or update the labels.
     */
    final void clearSelection() {
        selectedFiles.clear();
        bottomToolView.setVisibility(View.GONE);
    }

    /**
     * currentDir must be set before the topDir check that decides whether the parent button shows.
     * The selection is cleared because its positions index the old listing, and the adapter's
     * shared key set empties along with it.
     */
    void showDirectory(File dir) {
        currentDir = dir;
        currentPathText.setText(currentDir.getAbsolutePath());
        adapter.setRootFile(dir);
        adapter.notifyDataSetChanged();
        gotoParentView.setVisibility(topDir.equals(currentDir) ? View.INVISIBLE : View.VISIBLE);
        selectedFiles.clear();
        bottomToolView.setVisibility(View.GONE);
    }

    private void showBookOptions(DBLocalBook book) {
        optionsDialog = new BottomSelectDialog(this, new String[] {getString(R.string.read_local_immediate)});
        optionsDialog.setItemSelectListener(new ItemSelectListener(this, book));
        optionsDialog.setClickListener(new DialogClickListener(this));
        optionsDialog.showWithSelection(0);
    }

    /**
     * Files that are already imported or already selected are skipped, and each key is the file's
     * adapter position. The full notifyDataSetChanged is needed because handleItemClick only ever
     * touches one row's checkbox.
     */
    private void selectAll(boolean value) {
        if (value) {
            // Files are listed before folders, so stop at the first folder.
            for (int i = 0; i < adapter.getListData().size(); i++) {
                File file = (File) adapter.getListData().get(i);
                if (!file.isFile()) {
                    break;
                }
                if ((findBookByFile(file) == null) && (!selectedFiles.containsValue(file))) {
                    selectedFiles.put(Integer.valueOf(i), file);
                }
            }
        } else {
            selectedFiles.clear();
        }
        updateSelectionUi();
        adapter.setSelectedData(selectedFiles.keySet());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While a selection is active, back cancels it instead of navigating.
        if (bottomToolView.getVisibility() == View.VISIBLE) {
            dirTextFileCount = adapter.getDirTextFileNumber();
            selectAll(false);
            return;
        }
        if (!navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.import_view:
                importSelectedFiles();
                break;
            case R.id.select_all_view:
                dirTextFileCount = adapter.getDirTextFileNumber();
                // If not every unimported file is selected, this selects them all; otherwise it
                // clears the selection.
                boolean select = (dirTextFileCount != selectedFiles.size() ? true : false);
                selectAll(select);
                break;
            case R.id.goto_parent_path:
                navigateParent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setContentLayout(R.layout.activity_local_book_browser, false);
        ((FitSystemWindowsLinearLayout) findViewById(R.id.main_layout)).setFitsListener(this);

        // The imported-book list is loaded once here, so books imported later stay unknown to this
        // screen.
        LocalBookStore store = LocalBookStore.getInstance();
        localBooks = store.listBooks(false);
        selectedFiles = new HashMap<Integer, File>();

        // initRootDir must run before initViews, which reads rootDir and topDir to build the
        // adapter.
        initRootDir();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sizes the status bar placeholder to the top inset, so the content starts below the
     * transparent status bar.
     */
    @Override
    public boolean applyInsets(Rect insets) {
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
