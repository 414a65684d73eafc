package com.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.zalratec.ReaderApplication;
import com.utils.io.CloseUtils;
import com.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's storage helper: the stored config blobs, the one download directory, and file
 * helpers. FileStorage (storage, file, io), file.ConfigStorage, StorageUtils and StorageState are
 * other names of this class.
 *
 * A config blob is kept as files/&lt;file&gt;/&lt;key&gt; in the app's private files; its bundled
 * default is the asset named &lt;file&gt;.
 */
public class ConfigStorage {

    private static final String TAG = ConfigStorage.class.getName();

    private static ConfigStorage instance;

    protected ConfigStorage() {
    }

    public static ConfigStorage getInstance() {
        if (instance == null) {
            instance = new ConfigStorage();
        }
        return instance;
    }

    private static Context context() {
        return ReaderApplication.getInstance();
    }

    /**
     * For example file "theme" and key "night" map to files/theme/night.
     */
    private static File configFile(String file, String key) {
        return new File(new File(context().getFilesDir(), file), key);
    }

    public static boolean exists(String file, String key) {
        return configFile(file, key).isFile();
    }

    /** The stored bytes, or null when nothing is stored or it cannot be read. */
    public static byte[] read(String file, String key) {
        File f = configFile(file, key);
        if (!f.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            return readAll(in);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * Writes through a temporary file and a rename, so a reader never sees half a blob.
     */
    public static boolean write(String file, String key, byte[] data) {
        File f = configFile(file, key);
        File dir = f.getParentFile();
        // The per-file directory is created on first write; read, exists and delete never create
        // it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.error(TAG, "cannot create " + dir);
            return false;
        }
        // The temporary file sits beside the target, so the rename stays within one directory and
        // one file system.
        File temp = new File(dir, key + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
            // Closing before the rename flushes the data; an IOException from close counts as a
            // failed write.
            out.close();
            // Set to null so the finally block does not close the stream a second time.
            out = null;
            // False when the rename fails; the temporary file is then left in place.
            return temp.renameTo(f);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
            return false;
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }

    public static boolean delete(String file, String key) {
        return configFile(file, key).delete();
    }

    /** Replaces the stored blob by the bundled default, the asset named after the file. */
    public static boolean restoreDefault(String file, String key) {
        InputStream in = null;
        try {
            in = context().getAssets().open(file);
            // The whole asset is read into memory before it is written as the new blob.
            return write(file, key, readAll(in));
        } catch (IOException e) {
            Logger.error(TAG, "no default for " + file + ": " + e.getMessage());
            return false;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The app's own directory on external storage (its private files when there is none). It
     * holds downloads, fonts, the update APK and the avatar; it is created on demand.
     */
    public File getBaseDir() {
        // getExternalFilesDir returns null when external storage is unavailable; the private files
        // directory is used instead.
        File dir = context().getExternalFilesDir(null);
        if (dir == null) {
            dir = context().getFilesDir();
        }
        // The result of mkdirs is not checked here; isReady reports whether the directory exists
        // and is writable.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public String getBasePath() {
        return getBaseDir().getAbsolutePath();
    }

    public String getDownloadDir() {
        return getBasePath();
    }

    public String getDownloadPath() {
        return getBasePath();
    }

    public String getPath() {
        return getBasePath();
    }

    /** Whether the storage directory can be used. */
    public static boolean isReady() {
        File dir = getInstance().getBaseDir();
        return dir.isDirectory() && dir.canWrite();
    }

    /** Where browsing for local books starts: the external storage root. */
    public static File getDefaultDir() {
        return Environment.getExternalStorageDirectory();
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    public boolean delete(String path) {
        return new File(path).delete();
    }

    /** The length of a file, 0 when it is missing. */
    public int getFileSize(String path) {
        // The int cast holds lengths up to 2147483647 bytes.
        return (int) new File(path).length();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /** Deletes a directory with everything in it. */
    public static boolean deleteDirectory(File dir) {
        // False for null or a missing directory. Failures on children are not reported; they show
        // only as the final delete failing on a non-empty directory.
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles returns null when the directory cannot be listed; the final delete is still
        // tried.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Whether a file name has something after its last dot. */
    public static boolean hasFileExtension(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        // "a.txt" and ".bashrc" give true; "a." and "a" give false.
        return dot >= 0 && dot < fileName.length() - 1;
    }

    /**
     * The extended form is filename*=<charset>'<language>'<percent-encoded name>; for example
     * filename*=UTF-8''a%20b.txt gives "a b.txt".
     */
    private static final Pattern DISPOSITION_EXT = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /** The file name of a Content-Disposition header, or null when it names none. */
    public static String extractFileName(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher m = DISPOSITION_EXT.matcher(contentDisposition);
        // The extended form is tried first and wins when both forms are present; an unknown
        // charset or a bad escape falls back to the plain form.
        if (m.find()) {
            try {
                String charset = m.group(1).trim();
                // An empty charset part is read as UTF-8.
                return URLDecoder.decode(m.group(2).trim(), charset.length() == 0 ? "UTF-8" : charset);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        m = DISPOSITION.matcher(contentDisposition);
        if (m.find()) {
            String name = m.group(1).trim();
            // Surrounding quotes are not captured; a name that is only blanks gives null.
            return name.length() == 0 ? null : name;
        }
        return null;
    }

    public static String getFileNameFromUrl(String url) {
        // No Content-Disposition or MIME type is passed, so the name comes from the url alone.
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * "text/plain" for .txt, "ebook" for .ebook, the zip, rar and APK types, otherwise the system's
     * type for the extension or "application/octet-stream"; never null.
     */
    public static String getMimeType(File file) {
        // Locale.US keeps the lowercasing independent of the device language, so "BOOK.TXT" always
        // matches "txt".
        String name = file.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        // A name without a dot gives the empty extension, which no branch or system lookup
        // matches, so the result is application/octet-stream.
        String ext = dot >= 0 ? name.substring(dot + 1) : "";
        if ("txt".equals(ext)) {
            return "text/plain";
        } else if ("ebook".equals(ext)) {
            // "ebook" is not a registered type; getTypeName matches this exact string.
            return "ebook";
        } else if ("zip".equals(ext)) {
            return "application/zip";
        } else if ("rar".equals(ext)) {
            return "application/x-rar-compressed";
        } else if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "application/octet-stream" : type;
    }

    /** A short label for a type from getMimeType. */
    public static String getTypeName(String mimeType) {
        // Must stay in step with the strings getMimeType returns; any other type gets the last
        // label.
        if ("text/plain".equals(mimeType)) {
            return "文本";
        } else if ("ebook".equals(mimeType)) {
            return "电子书";
        } else if ("application/zip".equals(mimeType) || "application/x-rar-compressed".equals(mimeType)) {
            return "压缩包";
        } else if ("application/vnd.android.package-archive".equals(mimeType)) {
            return "安装包";
        }
        return "其他";
    }
}
