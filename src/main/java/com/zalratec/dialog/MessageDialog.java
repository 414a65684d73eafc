/*
 * Setters store the title, message and each button's text and listener in fields, then call
 * updateViews. updateViews does nothing until onCreate has found the views. onCreate inflates the
 * layout and applies everything stored so far, so setters work both before and after show. Index
 * 0, 1 and 2 of buttonTexts and buttonListeners belong to the view id at the same index in
 * BUTTON_IDS, and the dialog itself is each button's click listener.
 */
package com.zalratec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.shuqi.cont1.R;

/**
 * A titled message with up to three buttons: the first (positive) one, a second (usually cancel)
 * and a third. A button shows only once it is set; a click runs its listener (if any) and closes
 * the dialog.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {
    private CharSequence title;
    private CharSequence message;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final View.OnClickListener[] buttonListeners = new View.OnClickListener[3];
    /**
     * Kept parallel to buttonTexts and buttonListeners; both arrays are sized 3 to match these
     * ids.
     */
    private static final int[] BUTTON_IDS = {R.id.dialog_button_ok, R.id.dialog_button_second, R.id.dialog_button_third};

    private TextView titleView;
    private TextView messageView;

    public MessageDialog(Context context) {
        super(context, R.style.MessageDialog);
    }

    protected int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // The window takes the full screen width and is as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            findViewById(BUTTON_IDS[i]).setOnClickListener(this);
        }
        updateViews();
    }

    private void updateViews() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // A null title hides the title view; the message view's visibility is never changed here.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            TextView button = (TextView) findViewById(BUTTON_IDS[i]);
            button.setText(buttonTexts[i]);
            // Visibility depends only on the text, so a button given a listener but null text
            // stays hidden.
            button.setVisibility(buttonTexts[i] != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        updateViews();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(String message) {
        this.message = message;
        updateViews();
    }

    public void setMessageResource(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    /**
     * Text and listener are replaced together; passing null text hides that button again.
     */
    private void setButton(int index, CharSequence text, View.OnClickListener listener) {
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        updateViews();
    }

    /**
     * The first (positive) button.
     */
    public void setRechargeFinishButton(int textId, View.OnClickListener listener) {
        setButton(0, getContext().getString(textId), listener);
    }

    public void setRechargeFinishButton(String text, View.OnClickListener listener) {
        setButton(0, text, listener);
    }

    /**
     * The second button; a null listener just closes the dialog.
     */
    public void setSecondButton(int textId, View.OnClickListener listener) {
        setButton(1, getContext().getString(textId), listener);
    }

    public void setSecondButton(String text, View.OnClickListener listener) {
        setButton(1, text, listener);
    }

    public void setThirdButton(int textId, View.OnClickListener listener) {
        setButton(2, getContext().getString(textId), listener);
    }

    @Override
    public void onClick(View view) {
        // The index of the tapped view's id selects the listener. The listener runs before
        // dismiss, and a click on any other view does nothing.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (view.getId() == BUTTON_IDS[i]) {
                if (buttonListeners[i] != null) {
                    buttonListeners[i].onClick(view);
                }
                dismiss();
                return;
            }
        }
    }
}
