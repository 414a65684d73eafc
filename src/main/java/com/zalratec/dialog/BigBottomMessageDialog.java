package com.zalratec.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.shuqi.cont1.R;

/**
 * A bottom dialog for long texts, with a close button and its own back-key handling. Touches
 * outside do not close it, so the user always leaves it through one of its listeners.
 */
public class BigBottomMessageDialog extends BottomMessageDialog {
    private View.OnClickListener closeListener;
    private View.OnClickListener backListener;

    public BigBottomMessageDialog(Context context) {
        super(context);
        // Touches outside the dialog do not close it; only the close button and back key do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_big_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout from getLayoutId must contain dialog_close, or this throws a
        // NullPointerException.
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first, and the dialog then closes whether or not one is set.
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public void setBackListener(View.OnClickListener listener) {
        backListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            // No button was pressed, so the window's decor view stands in as the clicked view.
            backListener.onClick(getWindow().getDecorView());
        }
        // dismiss() rather than super.onBackPressed(), so the cancelable flag and any cancel
        // listener are bypassed.
        dismiss();
    }
}
