/*
 * Shows a dialog with ten digit buttons that collects a four-digit PIN, either to unlock or to set
 * a new one; subclasses decide how a PIN is checked and stored and whether one exists. show3
 * resets the state and picks the mode from isPasswordSet. Each digit tap goes first through
 * TouchListener, which stars the next slot, and then through KeyClickListener, which appends the
 * digit in onDigitPressed. After four digits, unlock mode checks the PIN, while setup mode asks
 * for it a second time and saves it if both entries match.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.shuqi.cont1.R;
import com.utils.log.LogUtils;

public abstract class PasswordDialog {
    /**
     * checkPassword and savePassword receive the four digits as a string such as "0715"; only
     * show3 asks isPasswordSet.
     */
    protected abstract boolean checkPassword(String password);
    protected abstract void savePassword(String password);
    protected abstract boolean isPasswordSet();
    
    /**
     * Quit hides the dialog before telling the listener; any id other than quit and clear is taken
     * as a digit button.
     */
    private class KeyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_password_quit:
                    dismiss();
                    if (listener != null) {
                        listener.onQuit();
                    }
                    break;
                case R.id.btn_password_clear:
                    reset();
                    break;
                default:
                    onDigitPressed(v.getId());
                    keyPressed = true;
            }
        }
    }

    /**
     * Returns false, so the button's own click handling still runs. The touch listener is called
     * before that handling, so on ACTION_UP pressCount still counts only the earlier digits. For
     * example, after two digits the third slot gets the star, and then onClick appends the digit
     * and pressCount becomes 3. Movement under 50 pixels on both axes counts as a tap.
     */
    class TouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.e("debug","down");
                    keyPressed = false;
                    downX = (int)event.getX();
                    downY = (int)event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    // a tap that did not move away marks the next pin slot
                    if (Math.abs(x - downX) < 50 && Math.abs(y - downY) < 50) {
                        pinViews[pressCount].setText("*");
                    }
                    LogUtils.e("debug","up");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    LogUtils.e("debug","cancel");
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.e("debug","move");
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    LogUtils.e("debug","outside");
                    break;
            }
            // Runs for every action, because each case above breaks out of the switch to here.
            LogUtils.e("debug","other:" + event.getAction());
            return false;
        }
    }

    public interface OnPasswordListener {
        void onSuccess();
        void onQuit();
    }

    TextView titleView;

    private Dialog dialog;
    /**
     * The views are looked up in the window after setContentView. The id arrays and the counts are
     * field initializers, which run before this body, so they are ready for the loops.
     */
    public PasswordDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.OperatorBookDialog);
        dialog.setContentView(R.layout.dialog_password);
        Window window = dialog.getWindow();

        pinViews = new TextView[pinLength];
        for (int i = 0; i < pinLength; ++i) {
            pinViews[i] = (TextView) window.findViewById(numberViewIds[i]);
        }

        keyClickListener = new KeyClickListener();
        touchListener = new TouchListener();
        quitView = (TextView) window.findViewById(R.id.btn_password_quit);
        clearView = (TextView) window.findViewById(R.id.btn_password_clear);
        quitView.setOnClickListener(keyClickListener);
        clearView.setOnClickListener(keyClickListener);

        digitButtons = new Button[digitCount];
        for (int i = 0; i < digitCount; ++i) {
            digitButtons[i] = (Button) window.findViewById(passwordButtonIds[i]);
            digitButtons[i].setOnClickListener(keyClickListener);
            digitButtons[i].setOnTouchListener(touchListener);
        }

        titleView = (TextView) window.findViewById(R.id.text_dialog_password_title);
    }

    /**
     * Returns to the start of the current mode. pressCount and confirming are cleared, both
     * buffers are emptied in place if they exist, and the slots are blanked. firstSetup and the
     * title are left as they are.
     */
    private void reset() {
        pressCount = 0;
        confirming = false;
        if (password != null) {
            password.delete(0, password.length());
        }
        if (confirmInput != null) {
            confirmInput.delete(0, confirmInput.length());
        }
        for (int i = 0; i < pinLength; ++i) {
            pinViews[i].setText("");
        }
    }

    /**
     * The digit is the button's index in passwordButtonIds, which lists buttons 0 to 9 in order;
     * an id not in that list counts as 0.
     */
    private void onDigitPressed(int id) {
        int num = 0;
        for (int i = 0; i < digitCount; ++i) {
            if (passwordButtonIds[i] == id) {
                num = i;
                break;
            }
        }

        LogUtils.e("debug","press_num:" + pressCount);
        // In unlock mode, taps one to three build the PIN, and the first tap starts a fresh
        // buffer; the fourth tap sets pressCount back to 0 before the check.
        if (!firstSetup) {
            switch (pressCount) {
                case 0:
                    password = new StringBuilder();
                    password.append(num);
                    ++pressCount;
                    break;
                case 1:
                    password.append(num);
                    ++pressCount;
                    break;
                case 2:
                    password.append(num);
                    ++pressCount;
                    break;
                case 3:
                    password.append(num);
                    pressCount = 0;
                    if (checkPassword(password.toString())) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        dismiss();
                    } else {
                        // A wrong PIN blanks all four slots, so entry starts over.
                        reset();
                        Toast.makeText(context, context.getString(R.string.password_window_login_fail_hint), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            // The second entry in setup mode is compared with the first, which is kept in
            // password. A match saves the PIN and reports success. A mismatch calls reset, which
            // also clears confirming, so the next four digits are taken as a new first entry.
            if (confirming) {
                switch (pressCount) {
                    case 0:
                        confirmInput = new StringBuilder();
                        confirmInput.append(num);
                        ++pressCount;
                        break;
                    case 1:
                        confirmInput.append(num);
                        ++pressCount;
                        break;
                    case 2:
                        confirmInput.append(num);
                        ++pressCount;
                        break;
                    case 3:
                        confirmInput.append(num);
                        pressCount = 0;
                        confirming = false;
                        if (confirmInput.toString().equals(password.toString())) {
                            savePassword(confirmInput.toString());
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            dismiss();
                        } else {
                            reset();
                            Toast.makeText(context, context.getString(R.string.password_window_second_error_hint), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } else {
                switch (pressCount) {
                    case 0:
                        password = new StringBuilder();
                        password.append(num);
                        ++pressCount;
                        break;
                    case 1:
                        password.append(num);
                        ++pressCount;
                        break;
                    case 2:
                        password.append(num);
                        ++pressCount;
                        break;
                    // The first entry in setup mode is done. password is kept for the comparison,
                    // only the slots are blanked, and the title asks for the PIN again.
                    case 3:
                        password.append(num);
                        pressCount = 0;
                        confirming = true;
                        titleView.setText(context.getString(R.string.password_window_second_set_hint));
                        for (int i = 0; i < pinLength; ++i) {
                            pinViews[i].setText("");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Hides the Dialog instead of dismissing it, so show3 can show the same instance again.
     */
    public void dismiss() {
        dialog.hide();
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the dialog; calling reset first drops any digits left from an earlier showing.
     */
    public void show3() {
        reset();
        if (!isPasswordSet()) {
            firstSetup = true;
            titleView.setText(context.getString(R.string.password_window_first_set_hint));
        } else {
            firstSetup = false;
            titleView.setText(context.getString(R.string.password_window_login_hint));
        }
        dialog.show();
    }

    Button[] digitButtons;

    KeyClickListener keyClickListener = null;
    TouchListener touchListener = null;

    private int[] passwordButtonIds = new int[] {R.id.btn_password_0, R.id.btn_password_1, R.id.btn_password_2,
            R.id.btn_password_3, R.id.btn_password_4, R.id.btn_password_5, R.id.btn_password_6,
            R.id.btn_password_7, R.id.btn_password_8, R.id.btn_password_9};

    TextView[] pinViews;
    /**
     * Four slot ids, one per PIN digit; the constructor reads pinLength entries from this array.
     */
    private int[] numberViewIds = new int[] {R.id.tv_num_1,R.id.tv_num_2,R.id.tv_num_3,R.id.tv_num_4};

    final int digitCount = 10;
    final int pinLength = 4;

    TextView clearView = null;
    TextView quitView = null;

    OnPasswordListener listener = null;

    boolean keyPressed = false;
    /**
     * Digits taken in the current entry, from 0 to 3; it also indexes the next slot in pinViews.
     */
    int pressCount;

    int downX,downY;

    /**
     * True only between the first and second entry while a PIN is being set.
     */
    boolean confirming;
    StringBuilder confirmInput;
    Context context = null;

    /**
     * Set by show3 from isPasswordSet; onDigitPressed uses it to choose between unlock and setup
     * handling.
     */
    boolean firstSetup = false;
    StringBuilder password = null;
}
