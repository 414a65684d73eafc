package com.utils.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.utils.io.CloseUtils;
import com.utils.log.Logger;
import com.zalratec.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a uri handed over by another app into a file path the app can open.
 */
public class UriPathUtils {

    private static final String TAG = UriPathUtils.class.getName();

    /**
     * file:// gives its path; a document of the primary external storage gives its place there; a
     * content:// uri gives the file its provider names, or else a copy of its content in the
     * app's cache (kept under the name the provider shows). Null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // Only document uris of the external storage provider are mapped straight to a path; every
        // other content uri goes through the provider query below.
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id reads "<volume>:<relative path>"; the limit of 2 keeps later colons in
            // the path, so "primary:Books/a:b.txt" gives "Books/a:b.txt".
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only the primary volume maps to getExternalStorageDirectory; other volumes fall
            // through to the query.
            if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
                return new File(Environment.getExternalStorageDirectory(), parts[1]).getPath();
            }
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // A DATA path that exists but cannot be read is treated like no path, so the content is
        // copied instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Null when the query throws, returns no row or lacks the column; the cursor is closed on
     * every path.
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider has no such column
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (StringUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // All copies share cache/imports, so a later file with the same name overwrites the
        // earlier copy.
        File dir = new File(context.getCacheDir(), "imports");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // getName keeps only the last segment of the name, so a display name holding slashes still
        // lands directly in imports.
        File file = new File(dir, StringUtils.sanitizeFileName(new File(name).getName()));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // The loop stops at -1 (end of stream); the file then holds the whole content.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
    }
}
