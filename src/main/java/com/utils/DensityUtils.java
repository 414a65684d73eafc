package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalratec.ApiLevels;
import com.zalratec.utils.DimensionUtils;
import com.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Grab bag of screen, task, activity and hashing helpers used all over the app.
 */
public class DensityUtils {

    private static final String TAG = DensityUtils.class.getName();

    public static int dpToPx(float dp) {
        return DimensionUtils.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return DimensionUtils.dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return DimensionUtils.dpToPx(dp);
    }

    /**
     * Runs the task on the shared pool, so a slow task does not hold up the others. Without
     * params the task gets null, which also suits a task held in a raw-typed variable.
     */
    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params.length == 0 ? null : params);
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        executeTask(task, params);
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /** True when there is no task or it has finished, so a new one may start. */
    public static boolean isTaskFinished(AsyncTask<?, ?, ?> task) {
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    public static boolean isFinished(AsyncTask<?, ?, ?> task) {
        return isTaskFinished(task);
    }

    public static boolean isIdle(AsyncTask<?, ?, ?> task) {
        return isTaskFinished(task);
    }

    public static boolean isTaskIdle(AsyncTask<?, ?, ?> task) {
        return isTaskFinished(task);
    }

    public static void startActivity(Context context, Intent intent) {
        // A non-activity context has no task to join, and starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void closeActivity(Activity activity) {
        finishActivity(activity);
    }

    public static void goBack(Activity activity) {
        finishActivity(activity);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Brightness from the reader's slider (0 to 242); 13 is added so the lowest setting is not
     * black.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The slider's 0 to 242 plus 13 maps onto 13..255, then onto 0..1 for the window. So 0
        // gives 13/255 ≈ 0.05 and 242 gives 1.0. Input out of range is clamped, so -20 gives 0.
        lp.screenBrightness = Math.max(0, Math.min(255, brightness + 13)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static void setScreenBrightness(Activity activity, int brightness) {
        setBrightness(activity, brightness);
    }

    /** Hands the brightness back to the system setting. */
    public static void useSystemBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    public static void resetScreenBrightness(Activity activity) {
        useSystemBrightness(activity);
    }

    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(apkFile, intent), "application/vnd.android.package-archive");
        // The context may be the application, so the installer gets a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A content:// uri from the app's FileProvider (a file:// uri before API 24), with read and
     * write access granted on the intent that carries it.
     */
    public static Uri getUriForFile(File file, Intent intent) {
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.N) {
            Context context = com.zalratec.ReaderApplication.getInstance();
            // Without these grants the receiving app could not open the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Sizes as "512B", "1.50KB", "2.00MB" or "1.20GB". */
    public static String formatSize(long size) {
        // Thresholds are binary, so 1536 gives "1.50KB" and 1023 gives "1023B"; negative sizes
        // also end up in bytes. The default locale may use a comma as the decimal mark.
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
        } else if (size >= 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1024.0 / 1024.0);
        } else if (size >= 1024L) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024.0);
        }
        return size + "B";
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** A reading progress in percent, e.g. 12.345 gives "12.35%". */
    public static String formatProgress(double progress) {
        // "%%" prints a literal percent sign.
        return String.format(Locale.getDefault(), "%.2f%%", progress);
    }

    public static String formatString(String text) {
        return text == null ? "" : text.trim();
    }

    /** Cuts the text to at most maxLength characters, the last being an ellipsis. */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Keeps maxLength - 1 characters and adds the ellipsis, e.g. "abcdef" with 4 gives "abc…".
        return text.substring(0, Math.max(0, maxLength - 1)) + "…";
    }

    /**
     * Evaluates an integer expression of + - * / % and parentheses, as used in URL rules such as
     * "{12345/1000}". Returns null when it does not parse or divides by zero.
     */
    public static Integer evalExpression(String expr) {
        if (expr == null) {
            return null;
        }
        try {
            ExpressionParser parser = new ExpressionParser(expr.replace(" ", ""));
            // Precedence comes from the call chain: sums call products and products call factors.
            // So "2+3*4" is 14, and operators of one level go left to right.
            long value = parser.parseSum();
            // Leftover text such as "12)" or "3a" means the whole string did not parse.
            if (parser.pos != parser.text.length()) {
                return null;
            }
            return (int) value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static class ExpressionParser {
        final String text;
        int pos = 0;

        ExpressionParser(String text) {
            this.text = text;
        }

        long parseSum() {
            long value = parseProduct();
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '+') {
                    pos++;
                    value += parseProduct();
                } else if (c == '-') {
                    pos++;
                    value -= parseProduct();
                } else {
                    break;
                }
            }
            return value;
        }

        long parseProduct() {
            long value = parseFactor();
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '*') {
                    pos++;
                    value *= parseFactor();
                } else if (c == '/') {
                    pos++;
                    // Integer division truncates toward zero, so "12345/1000" is 12 and "-7/2" is
                    // -3.
                    value /= parseFactor();
                } else if (c == '%') {
                    pos++;
                    value %= parseFactor();
                } else {
                    break;
                }
            }
            return value;
        }

        long parseFactor() {
            if (pos >= text.length()) {
                throw new IllegalArgumentException("end of expression");
            }
            char c = text.charAt(pos);
            // Unary minus binds tighter than any operator and may repeat, so "-2*3" is (-2)*3 and
            // "--5" is 5.
            if (c == '-') {
                pos++;
                return -parseFactor();
            }
            if (c == '(') {
                pos++;
                long value = parseSum();
                // The closing parenthesis is checked right after the inner sum, so "(1+2" fails
                // here.
                if (pos >= text.length() || text.charAt(pos) != ')') {
                    throw new IllegalArgumentException("missing )");
                }
                pos++;
                return value;
            }
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("number expected");
            }
            return Long.parseLong(text.substring(start, pos));
        }
    }

    /** The host of a URL, or null when it has none or does not parse. */
    public static String getHost(String url) {
        try {
            // A null or malformed url throws MalformedURLException and ends as null.
            String host = new URL(url).getHost();
            return host == null || host.length() == 0 ? null : host;
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] getCpuAbis() {
        return Build.SUPPORTED_ABIS;
    }

    /** The md5 of the app's first signing certificate, or null when there is none. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            // GET_SIGNATURES is deprecated, hence the suppression above. Only the first
            // certificate is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return null;
        }
    }

    /** The md5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String digest(String text) {
        try {
            // A null text throws inside the try and gives null.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return null;
        }
    }

    public static String getFileMd5(String path) {
        return getPartialMd5(path, 0);
    }

    /** The md5 of a file from the given offset to its end; null when it cannot be read. */
    public static String getPartialMd5(String path, long offset) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            long skipped = 0;
            // skip may skip fewer bytes than asked, so it is repeated until the offset is reached.
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                // Nothing skipped means the offset lies past the end of the file. An offset equal
                // to the length hashes no bytes at all.
                if (n <= 0) {
                    return null;
                }
                skipped += n;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return null;
        } finally {
            // Also runs on the early return after a failed skip.
            com.utils.io.CloseUtils.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a negative byte into 0..255, so -1 prints "ff" and 0x0a prints "0a",
            // always two digits each.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
