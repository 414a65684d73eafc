/*
 * Builds a MessageDialog with the alert title, the given message and an OK button, shows it unless
 * the activity is finishing, and returns it in either case.
 */
package com.zalratec.dialog;

import android.app.Activity;
import android.view.View;

import com.shuqi.cont1.R;

/**
 * One-call confirmations: the message with an OK button, plus Cancel when OK has an action.
 */
public class ConfirmDialogs {

    public static MessageDialog show(Activity activity, int messageId) {
        return show(activity, activity.getString(messageId), null);
    }

    public static MessageDialog show(Activity activity, int messageId, View.OnClickListener okListener) {
        return show(activity, activity.getString(messageId), okListener);
    }

    public static MessageDialog show(Activity activity, String message, View.OnClickListener okListener) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.alert_title);
        dialog.setMessage(message);
        dialog.setRechargeFinishButton(R.string.system_ok, okListener);
        // Cancel appears only next to an OK action and has no listener, so it just closes the
        // dialog. With a null okListener, OK alone also just closes it.
        if (okListener != null) {
            dialog.setSecondButton(R.string.system_cancel, null);
        }
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
