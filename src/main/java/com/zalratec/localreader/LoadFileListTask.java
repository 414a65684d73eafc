package com.zalratec.localreader;

import android.os.AsyncTask;

import com.zalratec.ReaderApplication;
import com.shuqi.cont1.R;
import com.utils.LogUtils;

import java.io.File;
import java.util.List;

/**
 * Adds the chosen files to the store as books not yet split into chapters, off the main thread,
 * then reports back on the main thread.
 */
class LoadFileListTask extends AsyncTask<List<File>, Object, String> {
    final LocalBookChapterParser parser;
    private final LocalBookChapterParser.ScanListener listener;

    LoadFileListTask(LocalBookChapterParser parser, LocalBookChapterParser.ScanListener listener) {
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(List<File>... params) {
        // Only params[0] is read, so extra lists passed to execute are ignored. The group name is
        // null here, where an archive import passes the archive's name.
        try {
            this.parser.addBooks(params[0], null);
            return null;
        } catch (Exception e) {
            // Any exception ends the import with one generic message. Books added before the
            // failure are not removed here.
            LogUtils.Logger.logException(LoadFileListTask.class.getName(), e);
            return ReaderApplication.getInstance().getString(R.string.local_import_fail);
        }
    }

    @Override
    protected void onPostExecute(String error) {
        // A null error means success. With no listener, the result is dropped.
        if (this.listener != null) {
            if (error == null) {
                this.listener.onStart();
            } else {
                this.listener.onError(error);
            }
        }
    }
}
