/*
 * Routes menu-panel requests from the reader view. The activity's menuRequestListener gets the
 * first say, and only when it is missing or returns false does this handler toggle the
 * auto-refresh or auto-speak dialog. Each dialog is created lazily on the activity, with the
 * activity as its listener. Every other panel type does nothing here.
 */
package com.zalratec.activity.readview;

import com.zalratec.view.AutoRefreshDialog;
import com.zalratec.view.AutoSpeakDialog;

class MenuRequestHandler implements BaseReadViewActivity.OnMenuRequestListener {
    final BaseReadViewActivity activity;

    MenuRequestHandler(BaseReadViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuPanelSelected(MenuPannelType menuType) {
        boolean rs = false;
        if (activity.menuRequestListener != null) {
            rs = activity.menuRequestListener.onMenuPanelSelected(menuType);
        }
        if (!rs) {
            switch (menuType) {
            case AUTO_REFRESH: {
                // The dialog is stored on the activity and reused. reinitReader and applyTheme set
                // it to null, which forces a new one on the next request.
                if (activity.autoRefreshDialog == null) {
                    activity.autoRefreshDialog = new AutoRefreshDialog(activity);
                    activity.autoRefreshDialog.setListener(activity);
                }

                // Selecting the same panel again closes a dialog that is already open.
                if (activity.autoRefreshDialog.isShowing()) {
                    activity.autoRefreshDialog.dismiss();
                } else {
                    activity.autoRefreshDialog.show();
                }
                break;
            }
            case AUTO_SPEEK: {
                if (((BaseReadViewActivity) activity).autoSpeakDialog == null) {
                    ((BaseReadViewActivity) activity).autoSpeakDialog = new AutoSpeakDialog(
                            activity);
                    ((BaseReadViewActivity) activity).autoSpeakDialog
                            .setListener(activity);
                }

                if (((BaseReadViewActivity) activity).autoSpeakDialog
                        .isShowing()) {
                    ((BaseReadViewActivity) activity).autoSpeakDialog
                            .dismiss();
                } else {
                    ((BaseReadViewActivity) activity).autoSpeakDialog.show();
                }
                break;
            }
            case Menu:
            case CHANGE_SOURCE:
            case EXIT_AUTO_SPEEK:
            default:
                break;
            }
        }
        // Always reports the request as handled, whether or not anything was done.
        return true;
    }

    @Override
    public boolean isMenuHandled() {
        // Without a listener, the menu counts as not handled.
        return activity.menuRequestListener != null ?
                activity.menuRequestListener.isMenuHandled() : false;
    }
}
