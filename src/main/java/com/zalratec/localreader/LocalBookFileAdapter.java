/*
 * Turns one folder into list rows: the entries accepted by LocalBookFileFilter, with files first
 * in listing order and then non-file entries sorted by FilePathComparator. A row shows an icon,
 * the name without its extension, and either a child count for a folder or a size for a file. A
 * file row also shows an imported label or a checkbox. Imported state comes from matching absolute
 * paths against the book list, and checkbox state comes from a position set owned by the caller.
 * setRootFile and setData also recount the unimported files, which the activity reads to drive
 * select-all.
 */
package com.zalratec.localreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.localreader.modal.DBLocalBook;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LocalBookFileAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    private ArrayList<File> mFiles;

    private List<DBLocalBook> mLocalBookList;

    /**
     * This is the caller's set itself. While it is null, checkboxes keep whatever state their
     * recycled view had.
     */
    private Set<Integer> mSelectedSet;

    /**
     * Counts the files in the current list that are not imported; folders and imported files are
     * left out.
     */
    private int mCurrentDirTextFileNumber;
    
    private FilenameFilter mTxtFileFilter = new LocalBookFileFilter(this);

    public LocalBookFileAdapter(Context context, File rootFile, List<DBLocalBook> localBookList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mLocalBookList = localBookList;
        setRootFile(rootFile);
    }

    /**
     * Starts with an empty list and a count of 0 until setData fills it.
     */
    public LocalBookFileAdapter(Context appContext, List<DBLocalBook> bookList) {
        this.mContext = appContext;
        this.mInflater = LayoutInflater.from(appContext);
        this.mLocalBookList = bookList;
        this.mFiles = new ArrayList<File>();
    }

    /**
     * Folders hide both the checkbox and the status label. Imported files show the label, and only
     * unimported files get a checkbox.
     */
    private void applyData(ViewHolder viewHolder, File file, int position) {
        boolean isFile = file.isFile();
        viewHolder.icon.setImageResource(isFile ? R.drawable.ic_file_txt : R.drawable.ic_file_folder);
        viewHolder.nameView.setText(isFile ? getFileName(file) : file.getName());
        if (!isFile) {
            viewHolder.infoView.setText(mContext.getString(R.string.file_sub_number, getDirSubFileCount(file)));
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else {
            viewHolder.infoView.setText(mContext.getString(R.string.txt_file_label) + " / "
                    + DensityUtils.formatSize(file.length()));
            if (isFileImported(file)) {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
                if (mSelectedSet != null) {
                    boolean checked = mSelectedSet.contains(position);
                    viewHolder.checkBox.setChecked(checked);
                }
            }
        }
    }

    /**
     * Counts both files and folders accepted by the filter. It returns 0 when listFiles gives
     * null, as it does for a non-directory or on an I/O error.
     */
    private int getDirSubFileCount(File dir) {
        File[] files = dir.listFiles(this.mTxtFileFilter);
        int result = 0;
        if (files != null) {
            result = files.length;
        }
        return result;
    }

    /**
     * Strips only the last extension, and only when the dot is not the first character. For
     * example, "a.b.txt" becomes "a.b", while ".txt" stays ".txt".
     */
    private String getFileName(File file) {
        String result = file.getName();
        int i = file.getName().lastIndexOf(".");
        if (i > 0) {
            result = file.getName().substring(0, i);
        }
        return result;
    }

    /**
     * A linear scan, run for each file row drawn and each file counted.
     */
    private boolean isFileImported(File file) {
        boolean result = false;
        for (DBLocalBook book : mLocalBookList) {
            if (book.getBookPath().equals(file.getAbsolutePath())) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return this.mFiles.size();
    }

    public int getDirTextFileNumber() {
        return this.mCurrentDirTextFileNumber;
    }

    @Override
    public File getItem(int position) {
        return (File) this.mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Returns the live list rather than a copy; the activity indexes it by position.
     */
    public ArrayList<File> getListData() {
        return this.mFiles;
    }

    /**
     * The ViewHolder stored as the view's tag is the same one the activity reads to toggle a row's
     * checkbox.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.localbook_file_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        File file = (File) this.mFiles.get(position);
        applyData(holder, file, position);
        return view;
    }

    /**
     * When the set is a HashMap key set, as the activity passes, clearing it also empties the
     * caller's map. The unimported-file count is not recomputed here; resetDirTextFileNumber does
     * that.
     */
    public void resetLocalBookList(List<DBLocalBook> localBooks) {
        this.mLocalBookList = localBooks;
        this.mSelectedSet.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder {

        ImageView icon;

        TextView infoView;

        TextView nameView;

        TextView statusView;

        CheckBox checkBox;

        public ViewHolder(View itemView) {
            this.icon = (ImageView) itemView.findViewById(R.id.file_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.file_name);
            this.infoView = (TextView) itemView.findViewById(R.id.info_1);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            this.statusView = (TextView) itemView.findViewById(R.id.text_view_status);
        }
    }

    public void resetDirTextFileNumber() {
        this.mCurrentDirTextFileNumber = 0;
        for (File file : mFiles) {
            if (file.isFile() && !isFileImported(file)) {
                mCurrentDirTextFileNumber++;
            }
        }
    }

    /**
     * Takes the files as given, with no filtering or reordering. The caller must notify the list
     * itself.
     */
    public void setData(ArrayList<File> files) {
        mCurrentDirTextFileNumber = 0;
        this.mFiles.clear();
        this.mFiles.addAll(files);
        for (File file : mFiles) {
            if (file.isFile() && !isFileImported(file)) {
                mCurrentDirTextFileNumber++;
            }
        }
    }

    // Lists files first, then the sorted folders.
    public void setRootFile(File dir) {
        // mFiles is cleared rather than replaced, so a list already returned by getListData sees
        // the new contents. A null listing leaves the list empty, and the caller must still call
        // notifyDataSetChanged.
        mCurrentDirTextFileNumber = 0;
        if (mFiles != null) {
            this.mFiles.clear();
        } else {
            this.mFiles = new ArrayList<File>();
        }
        File[] files = dir.listFiles(this.mTxtFileFilter);
        if (files != null) {
            ArrayList<File> files2 = new ArrayList<File>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Anything that is not a regular file is grouped with the folders.
                if (!file.isFile()) {
                    files2.add(file);
                } else {
                    mFiles.add(file);
                    if (!isFileImported(file)) {
                        mCurrentDirTextFileNumber++;
                    }
                }
            }
            Collections.sort(files2, new FilePathComparator(this));
            mFiles.addAll(files2);
        }
    }

    /**
     * Stores the reference without copying it, so later changes to the set show on the next
     * redraw.
     */
    public void setSelectedData(Set<Integer> selectedSet) {
        this.mSelectedSet = selectedSet;
    }
}
