/*
 * Handles a tap on the reading guide overlay. It removes the overlay from the reader's parent
 * container and clears guideView, so the back key no longer treats the guide as shown. When the
 * activity is a ContentActivity, it then shows a tips dialog.
 */
package com.zalratec.activity.readview;

import android.view.View;

import com.zalratec.activity.ContentActivity;
import com.zalratec.dialog.ConfirmDialogs;
import com.shuqi.cont1.R;

// 阅读界面引导页面
class GuideDismissListener implements View.OnClickListener {
    final BaseReadViewActivity activity;

    GuideDismissListener(BaseReadViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readerContainerParent.removeView(v);
        ((BaseReadViewActivity)activity).guideView = null;
        // 关闭引导页后弹出提示
        if (activity instanceof ContentActivity) {
            ConfirmDialogs.show(activity, R.string.client_tips);
        }
    }
}
