package com.zalratec.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.utils.log.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Base of the app's screens: binds the views named by {@link AutoFind} after the layout is set,
 * keeps the paused/destroyed state, and offers the start-activity, loading and toast helpers.
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getName();

    /**
     * Marks a field (of the activity or a superclass up to BaseActivity, private ones included)
     * that setContentLayout fills with the view of this id.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface AutoFind {
        int id();
    }

    /**
     * Public so that callbacks arriving late can check the screen's state before touching its
     * views.
     */
    public boolean paused = false;
    public boolean destroyed = false;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on creation, because an activity object is never reused after onDestroy.
        destroyed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        // Set before the dismissal, so a showLoading call arriving during teardown returns early.
        destroyed = true;
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Sets the layout and binds the @AutoFind fields; swipeBack asks for the swipe-back gesture.
     */
    public void setContentLayout(int layoutResID, boolean swipeBack) {
        // The layout must be set before injectViews, or findViewById finds nothing and every field
        // becomes null.
        setContentView(layoutResID);
        setSwipeBackEnabled(swipeBack);
        injectViews();
    }

    /**
     * Fills every @AutoFind field, from this class up to BaseActivity, with its view (null when
     * the layout has no view of that id).
     */
    public void injectViews() {
        // Walks from the runtime class up and stops before BaseActivity, so BaseActivity's own
        // fields are never bound; getDeclaredFields includes private fields.
        for (Class<?> cls = getClass(); cls != null && cls != BaseActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                AutoFind autoFind = field.getAnnotation(AutoFind.class);
                if (autoFind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A field whose type does not fit the found view throws; the error is logged,
                    // the field keeps its old value and binding goes on.
                    field.set(this, findViewById(autoFind.id()));
                } catch (Exception e) {
                    Logger.error(TAG, field.getName() + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * No swipe-back gesture is bundled, so screens close only through back and their own buttons.
     */
    public void setSwipeBackEnabled(boolean enabled) {
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideNavigationBar() {
        // With the sticky flag a swipe shows the bars for a moment and they hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // ---- starting screens ----

    /**
     * Starts the intent; a missing target is logged instead of crashing the screen.
     */
    public void launchActivity(Intent intent) {
        // Only ActivityNotFoundException is caught; any other failure still reaches the caller.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public void launchActivity(Class<?> cls) {
        launchActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls) {
        launchActivity(cls);
    }

    public void openActivity(Intent intent) {
        launchActivity(intent);
    }

    public void openIntent(Intent intent) {
        launchActivity(intent);
    }

    public void launchIntent(Intent intent) {
        launchActivity(intent);
    }

    public void startActivitySafely(Intent intent) {
        launchActivity(intent);
    }

    public void startChildActivity(Intent intent) {
        launchActivity(intent);
    }

    public void finishPage() {
        finish();
    }

    // ---- loading ----

    public void showLoading() {
        showLoading(null);
    }

    /**
     * Shows the loading dialog (after its delay) with the message, or the default text for null.
     */
    public void showLoading(String message) {
        // Showing a dialog on a finishing or destroyed activity fails, so the call is dropped.
        if (destroyed || isFinishing()) {
            return;
        }
        // One dialog per activity, reused by every later call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // hide keeps the dialog for the next showLoading; only onDestroy dismisses it.
            loadingDialog.hide();
        }
    }

    public void dismissProgress() {
        hideLoading();
    }

    /** Package-private so the browser's own final showProgress() can stand in its place. */
    void showProgress() {
        showLoading();
    }

    public void finishLoading() {
        hideLoading();
    }

    // ---- messages ----

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showHint(int resId) {
        showToast(resId);
    }

    public void showError(String text) {
        showToast(text);
    }

    // ---- analytics (no analytics service is bundled) ----

    public void recordEvent(String event) {
    }

    public void recordEvent(String event, String key, int value) {
    }

    public void logEvent(String event, String key, int value) {
        recordEvent(event, key, value);
    }
}
