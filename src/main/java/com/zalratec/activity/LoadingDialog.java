/*
 * A loading dialog that delays its appearance and its removal. show() only schedules the real show
 * after delayMillis (500 ms by default). hide() cancels a pending show, or keeps a visible dialog
 * up until 800 ms have passed since show() was called. A MessageHandler carries ShowDialogTask and
 * HideDialogTask as message objects; those tasks, like dismiss(), do nothing once the host
 * activity is finishing or destroyed. showRequested and showStartTime link each show() call to the
 * hide that follows it.
 */
package com.zalratec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.ApiLevels;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FrameAnimationDrawable;
import com.shuqi.cont1.R;
import com.utils.LogUtils.Logger;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    /**
     * Log tag shared with ShowDialogTask and HideDialogTask.
     */
    static final String TAG = LoadingDialog.class.getName();

    private String message;
    private String loadingText;
    /**
     * Milliseconds between show() and the actual display; a hide inside this window means the
     * dialog never appears.
     */
    private int delayMillis = 500;

    /**
     * Package-visible so the show and hide tasks can start and stop it; onCreate creates it only
     * if it is not already set.
     */
    FrameAnimationDrawable animDrawable;
    private TextView infoText;
    private View closeButton;
    /**
     * Applied to the close button only in onCreate, through updateCloseVisibility.
     */
    private boolean closable = true;
    private View.OnClickListener closeListener;
    /**
     * Created by the first postShow or postHide call, so it binds to the looper of the thread that
     * makes that call.
     */
    private Handler handler;

    //reminder if dialog show is called
    private boolean showRequested = false;
    /**
     * Set only when the context is an Activity; the show, hide and dismiss paths check it for
     * finishing or destroyed.
     */
    Activity hostActivity;
    /**
     * Uptime in ms of the show() call that set showRequested; hideAfterDelay measures the 800 ms
     * minimum from it.
     */
    private long showStartTime = 0;//record dialog showed time


    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        if (animDrawable == null) {//loading animation
            this.animDrawable = new FrameAnimationDrawable(getContext(), "loading_", 8, 120);
        }
        bindViews();
        loadingText = getContext().getString(R.string.label_loading);
        // Applies again a message set before onCreate, now that infoText exists; empty input falls
        // back to the loading label read just above.
        setMessage(message);
        // Back and outside touches cannot close the dialog; only the close button or a hide or
        // dismiss call ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        updateCloseVisibility();
    }

    @Override
    public void onClick(View view) {
        if (closeListener != null) {
            // A null view, from a direct call, is replaced by a new view with the close-button id,
            // so the listener can always check getId.
            if (view == null) {
                view = new View(getContext());
                view.setId(R.id.loading_close);
            }
            closeListener.onClick(view);
        }
        // Closing passes forceDismiss, so a visible dialog is dismissed at once instead of waiting
        // for the 800 ms minimum.
        hideAfterDelay(true);
    }


    /**
     * hide dialog, keeping it visible for at least 0.8 second after it was shown
     */
    @Override
    public void hide() {
        hideAfterDelay(false);
    }


    /**
     * Cancels any pending show, then dismisses a visible dialog now or after the rest of 800 ms.
     * Example: show() at uptime 1000 and hide() at 1300 give costTime 300 and deplay 500, so a
     * hide is posted for 500 ms later; a hide at 2000 gives -200 and dismisses at once. If the
     * delayed display has not run yet, only showRequested is cleared, so the dialog never shows.
     */
    private void hideAfterDelay(boolean forceDismiss) {
        final int STEEL_HIDE_DELAY = 800;
        if (handler != null && handler.hasMessages(MSG_SHOW_DIALOG)) {
            handler.removeMessages(MSG_SHOW_DIALOG);
            Logger.debug(TAG, "clear msg");
        }
        if (showRequested && isShowing()) {
            showRequested = false;
            long uptime = SystemClock.uptimeMillis();
            long costTime = uptime - showStartTime;
            long deplay = STEEL_HIDE_DELAY - costTime;
            // Caps the delay at 800 when costTime is negative.
            deplay = deplay > STEEL_HIDE_DELAY ? STEEL_HIDE_DELAY : deplay;
            Logger.debug(TAG, String.format("from show cost:%d, steel deplay:%d", costTime, deplay));
            if (deplay <= 0 || forceDismiss) {
                dismiss();
            } else {
                postHide(deplay);
            }
        } else {
            showRequested = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void dismiss() {
        // Clears both kinds of pending message, so neither a delayed show nor a delayed hide runs
        // after this.
        Logger.debug(TAG, "dismiss");
        if (handler != null) {
            if (handler.hasMessages(MSG_SHOW_DIALOG)) {
                handler.removeMessages(MSG_SHOW_DIALOG);
            }
            if (handler.hasMessages(MSG_DISMISS_DIALOG)) {
                handler.removeMessages(MSG_DISMISS_DIALOG);
            }
            Logger.debug(TAG, "clear msg");
        }
        // The same host-activity check as the show and hide tasks; super.dismiss is skipped for a
        // finishing or destroyed host.
        if (getContext() == null
                || hostActivity != null
                && (hostActivity.isFinishing()
                || ApiLevels.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && hostActivity.isDestroyed())) {
            return;
        }
        super.dismiss();
    }

    private void postHide(long delay) {
        Logger.debug(TAG, "delay hide");
        if (handler == null)
            handler = new MessageHandler();
        // The HideDialogTask travels in msg.obj; MessageHandler runs it when the message arrives.
        Message msg = new Message();
        msg.what = MSG_DISMISS_DIALOG;
        msg.obj = new HideDialogTask(this);
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void show() {
        Logger.debug(TAG, "isShowing():" + isShowing() + ",mIsShow:" + showRequested);
        // Calls made while a show is pending or the dialog is visible are ignored.
        if (!isShowing() && !showRequested) {
            showRequested = true;
            Logger.debug(TAG, "show");
            showStartTime = SystemClock.uptimeMillis();
            postShow();
        }
    }

    /**
     * Package-visible path around the delayed show(); ShowDialogTask calls it when its message
     * fires.
     */
    final void showNow() {
        super.show();
    }

    private void postShow() {
        if (handler == null)
            handler = new MessageHandler();
        Message msg = new Message();
        msg.what = MSG_SHOW_DIALOG;
        msg.obj = new ShowDialogTask(this);

        handler.sendMessageDelayed(msg, delayMillis);
    }

    private static final int MSG_SHOW_DIALOG = 100;
    private static final int MSG_DISMISS_DIALOG = 200;


    /**
     * Static, with no field of its own; the dialog reaches it only inside each message's Runnable.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "receve msg:" + msg.what);
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                case MSG_DISMISS_DIALOG:
                    if (msg.obj != null)
                        ((Runnable) msg.obj).run();

                    break;
            }
        }
    }


    private void bindViews() {
        if (animDrawable != null) {
            ((ImageView) findViewById(R.id.loading_animation)).setImageDrawable(animDrawable);
        }
        infoText = (TextView) findViewById(R.id.loading_info);
        closeButton = findViewById(R.id.loading_close);
        // The dialog handles close clicks itself: it forwards them to closeListener and then
        // hides.
        closeButton.setOnClickListener(this);
    }

    private void updateCloseVisibility() {
        if (closable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置close图标的监听
     *
     * @param listener
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    /**
     * 设置是否显示close按钮
     *
     * @param closable
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    /**
     * set loading animation delay time
     *
     * @param delay
     */
    public void setDelay(int delay) {
        this.delayMillis = delay;
    }

    /**
     * set loading dialog message
     *
     * @param text
     */
    public void setMessage(String text) {
        // Before onCreate, loadingText is null, so empty text leaves message null until onCreate
        // applies it again.
        message = StringUtils.isEmpty(text) ? loadingText : text;
        if (infoText != null) {
            infoText.setText(message);
        }
    }

}
