/*
 * Shows a full-width panel pinned to the bottom of the screen with speed-down, speed-up and exit
 * buttons for auto reading. The speed label is refreshed from ReadSetting each time the dialog is
 * shown, and the optional AutoRefreshListener is told when the dialog shows and when it stops.
 */
package com.zalratec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalratec.setting.ReadSetting;
import com.shuqi.cont1.R;

/**
 * 自动阅读浮动对话框
 */
public class AutoRefreshDialog extends Dialog{
    TextView speedView;
    String speedText;

    public AutoRefreshDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auto_refresh);
        Window wd = getWindow();
        WindowManager.LayoutParams wl = wd.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Writes the changed width, height and gravity back to the window so the panel spans the
        // screen width and sits at the bottom.
        onWindowAttributesChanged(wl);

        wd.setBackgroundDrawableResource(R.color.transparent);
        wd.setWindowAnimations(R.style.BottomPopupAnimation);
        setCanceledOnTouchOutside(true);

        // The label prefix is read once here; show() appends the current speed to it on each
        // display.
        speedText = context.getString(R.string.auto_refresh_speed);
        speedView = (TextView)findViewById(R.id.text_view_speed);

        findViewById(R.id.text_view_decelerate).setOnClickListener(new FontSizeDecreaseListener(this));
        findViewById(R.id.text_view_accelerate).setOnClickListener(new FontSizeIncreaseListener(this));
        findViewById(R.id.text_view_exit).setOnClickListener(new StopAndDismissListener(this));
    }

    AutoRefreshListener listener = null;
    public void setListener(AutoRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStop() {
        if(listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void show() {
        // Guards against repeat calls, so the label update and onShow are not repeated while the
        // dialog is already visible.
        if(!isShowing()) {
            super.show();
            if (speedView != null) {
                speedView.setText(speedText + ReadSetting.getInstance().getRefreshSpeed());
            }
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public interface AutoRefreshListener {
        public void onSpeedChanged();

        public void onShow();

        public void onDismiss();
    }
}
