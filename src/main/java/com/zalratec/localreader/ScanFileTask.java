package com.zalratec.localreader;

import android.os.AsyncTask;

import com.github.junrar.Junrar;
import com.zalratec.ReaderApplication;
import com.shuqi.cont1.R;
import com.utils.LogUtils;
import com.utils.file.ConfigStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Looks for .txt files in the background. A folder is searched with all folders below it and the
 * files found go to the files listener. A zip, rar or .ebook archive is first unpacked into a
 * folder beside it named without the extension; a single .txt inside is imported at once, grouped
 * under the archive's name, and reported through the scan listener's onStart, while several go to
 * the files listener so the user can pick. Finding nothing, or failing, reports onError.
 */
class ScanFileTask extends AsyncTask<File, Object, File[]> {
    final LocalBookChapterParser parser;
    private final LocalBookChapterParser.ScanListener scanListener;
    private final File parentFile;
    private final LocalBookChapterParser.FilesListener filesListener;
    private boolean imported = false;
    private String errorMessage;

    ScanFileTask(LocalBookChapterParser parser, LocalBookChapterParser.ScanListener scanListener, File parentFile,
                 LocalBookChapterParser.FilesListener filesListener) {
        this.parser = parser;
        this.scanListener = scanListener;
        this.parentFile = parentFile;
        this.filesListener = filesListener;
    }

    @Override
    protected File[] doInBackground(File... params) {
        File source = params[0];
        try {
            // Any source that is not a folder is taken as an archive and unpacked.
            File dir = source.isDirectory() ? source : unpack(source);
            ArrayList<File> files = new ArrayList<File>();
            collectTextFiles(dir, files);
            if (files.size() == 0) {
                errorMessage = ReaderApplication.getInstance().getString(R.string.local_scan_no_txt);
                return null;
            }
            // Sorting is by path name, which on Android is case-sensitive, so "B.txt" comes before
            // "a.txt".
            Collections.sort(files);
            // Only an archive with exactly one .txt is imported at once. A folder always returns
            // its list, even when it holds a single file.
            if (!source.isDirectory() && files.size() == 1) {
                // The group name keeps the archive's extension, for example "novels.zip".
                this.parser.addBooks(files, source.getName());
                // This flag lets onPostExecute read a null result as success rather than as an
                // error.
                imported = true;
                return null;
            }
            return files.toArray(new File[files.size()]);
        } catch (Exception e) {
            LogUtils.Logger.logException(ScanFileTask.class.getName(), e);
            // A failure during unpacking, scanning or import gets the same generic message.
            errorMessage = ReaderApplication.getInstance().getString(R.string.local_import_fail);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File[] files) {
        // Each run makes exactly one callback, and only when the matching listener is non-null.
        if (files != null) {
            if (this.filesListener != null) {
                this.filesListener.onFilesLoaded(files);
            }
        } else if (this.scanListener != null) {
            if (imported) {
                this.scanListener.onStart();
            } else {
                this.scanListener.onError(errorMessage);
            }
        }
    }

    private File unpack(File archive) throws Exception {
        // An existing folder of that name is reused. Zip entries overwrite files of the same name,
        // and .txt files left there earlier are found as well.
        File dir = new File(archive.getParentFile(), this.parser.getBaseName(archive));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Only the rar MIME type goes to Junrar; zip, .ebook and any unrecognised type are
        // unzipped.
        if ("application/x-rar-compressed".equals(ConfigStorage.getMimeType(archive))) {
            Junrar.extract(archive, dir);
        } else {
            unzip(archive, dir);
        }
        return dir;
    }

    /**
     * Zip (and .ebook) entries not flagged as UTF-8 carry their names in the platform's Chinese
     * encoding.
     */
    private void unzip(File archive, File dir) throws Exception {
        ZipFile zip = new ZipFile(archive, Charset.forName("GBK"));
        try {
            // The trailing separator makes a sibling folder such as "books2" fail the prefix test
            // for "books".
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // an entry may not climb out of the folder
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made because an entry can come before its folder entry, or
                // have none at all.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    private void collectTextFiles(File dir, List<File> result) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder or a non-folder; such a path adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Names starting with a dot are skipped, and such folders are not searched.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectTextFiles(child, result);
            } else if (child.getName().toLowerCase(Locale.CHINA).endsWith(".txt")) {
                result.add(child);
            }
        }
    }
}
