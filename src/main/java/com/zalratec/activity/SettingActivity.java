/*
 * Builds the settings screen in onCreate, wiring each row to a switch, a BottomSelectDialog or a
 * listener object that receives this activity and calls back into its package-private members. The
 * two select dialogs are made once and opened at the current value's index. Their row labels come
 * from the same string arrays, so indexes and arrays must stay aligned. onResume refreshes login
 * and new-item state and subscribes to MoreMenuManager; onPause unsubscribes and writes pending
 * settings; onDestroy cancels clearTask and dismisses both dialogs.
 */
package com.zalratec.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalratec.ReaderApplication;
import com.zalratec.control.MoreMenuManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.control.UCManager;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.setting.ReadSetting;
import com.zalratec.widget.BottomSelectDialog;
import com.zalratec.widget.SwitchButton;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.Config;

/**
 * 设置页：音量键翻页、仅 Wi-Fi 显示图片、熄屏时间、翻页动画、重置私密书架密码、检查更新、关于、网络信息和退出登录
 */
public class SettingActivity extends BaseActivity {

    /**
     * 设置页中的一行：标题和右侧文字；带新标记的行在 refresh 时按是否有新内容显示标记
     */
    static class SettingItem {
        private final View view;
        private final TextView endText;
        /**
         * A row's layout may lack the point indicator, so refresh checks it for null.
         */
        private final View pointView;

        SettingItem(View view) {
            this.view = view;
            this.endText = (TextView) view.findViewById(R.id.text_view_setting_end);
            this.pointView = view.findViewById(R.id.point_indicator);
        }

        void setEndText(CharSequence text) {
            endText.setText(text);
        }

        void refresh() {
            if (pointView != null) {
                // Gets MoreMenuManager from the row view's context, so refresh needs no activity
                // reference.
                pointView.setVisibility(MoreMenuManager.getInstance(view.getContext()).hasNewItems()
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * These package-private fields are what the listener classes, given only this activity, read
     * and use.
     */
    MessageDialog resetDialog;
    AsyncTask clearTask;
    View logoutButton;
    View anchorView;
    SettingItem pageCountItem;
    SettingItem animationItem;
    SettingItem updateItem;

    private BottomSelectDialog pageCountDialog;
    private BottomSelectDialog animationDialog;
    /**
     * Held in a field so that the same instance added in onResume is the one removed in onPause.
     */
    private final VersionCheckCallback versionCheckCallback = new VersionCheckCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_setting, false);
        findViewById(R.id.actionbar_imagebutton_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwitchButton volumeKeySwitch = (SwitchButton) findViewById(R.id.switch_volume_key);
        volumeKeySwitch.setChecked(ReadSetting.getInstance().isUseVolumeKey());
        // Each switch is set from the stored value before its listener is attached, so the initial
        // setChecked cannot trigger the listener.
        volumeKeySwitch.setOnCheckedChangeListener(new ReadSettingCheckListener(this));

        SwitchButton wifiPicSwitch = (SwitchButton) findViewById(R.id.switch_wifi_pic);
        wifiPicSwitch.setChecked(Config.showPicOnlyInWifi);
        wifiPicSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this));

        View pageCountView = findViewById(R.id.layout_setting_screen_off);
        pageCountItem = new SettingItem(pageCountView);
        // pageCountItem is the screen-off row; its label and dialog both come from the
        // setting_screen_off array.
        pageCountItem.setEndText(getPageCountLabel());
        pageCountView.setOnClickListener(new SettingOptionClickListener(this));
        pageCountDialog = new BottomSelectDialog(this, getResources().getStringArray(R.array.setting_screen_off));
        pageCountDialog.setItemSelectListener(new PageCountListener(this));

        View animationView = findViewById(R.id.layout_setting_animation);
        animationItem = new SettingItem(animationView);
        animationItem.setEndText(getAnimationLabel());
        animationView.setOnClickListener(new SettingActionClickListener(this));
        animationDialog = new BottomSelectDialog(this, getResources().getStringArray(R.array.setting_animation));
        animationDialog.setItemSelectListener(new AnimationTypeListener(this));

        findViewById(R.id.layout_setting_reset_pwd).setOnClickListener(new ResetPasswordClickListener(this));

        anchorView = findViewById(R.id.layout_setting_update);
        updateItem = new SettingItem(anchorView);
        updateItem.setEndText(ReaderApplication.getPackageInfo().versionName);
        anchorView.setOnClickListener(new UpdateCheckClickListener(this));

        findViewById(R.id.layout_setting_about).setOnClickListener(new AboutClickListener(this));
        findViewById(R.id.layout_setting_netinfo).setOnClickListener(new NetInfoClickListener(this));

        logoutButton = findViewById(R.id.text_view_setting_logout);
        logoutButton.setOnClickListener(new LogoutClickListener2(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so that a login or logout done elsewhere is reflected.
        logoutButton.setVisibility(UCManager.getInstance().getAccount().isLogin() ? View.VISIBLE : View.GONE);
        updateItem.refresh();
        MoreMenuManager.getInstance(this).addListener(false, versionCheckCallback, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoreMenuManager.getInstance(this).removeListener(versionCheckCallback);
        // setShowPicOnlyInWifi 只暂存在编辑器中，离开设置页时写入
        ReadSettings.applyEditor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DensityUtils.cancelTask(clearTask);
        pageCountDialog.dismiss();
        animationDialog.dismiss();
    }

    /**
     * 翻页动画选择
     */
    void showActionMenu() {
        // The selection is the enum ordinal, which must match the order of the setting_animation
        // entries.
        animationDialog.showWithSelection(ReadSetting.getInstance().getAnimationType().ordinal());
    }

    /**
     * 熄屏时间选择
     */
    void showOptionMenu() {
        pageCountDialog.showWithSelection(getPageCountIndex());
    }

    private int getPageCountIndex() {
        // Maps the stored minutes to a dialog index: 5 gives 1, 0 gives 2, and any other value
        // gives 0. For example, 10 minutes selects the first entry.
        switch (ReadSetting.getInstance().getScreenOffMinutes()) {
            case 5:
                return 1;
            case 0:
                return 2;
            default:
                return 0;
        }
    }

    CharSequence getPageCountLabel() {
        // Indexes the same array the dialog shows, so the label matches the selected entry.
        return getResources().getStringArray(R.array.setting_screen_off)[getPageCountIndex()];
    }

    CharSequence getAnimationLabel() {
        return getResources().getStringArray(R.array.setting_animation)[ReadSetting.getInstance()
                .getAnimationType().ordinal()];
    }

    /**
     * 重置私密书架：清掉密码并取消隐藏
     */
    void updateSecretState() {
        // Clears the password to an empty string and unhides the secret shelf, then calls
        // applyEditor at once instead of waiting for onPause.
        ReadSettings.setSecretPasswords("");
        ReadSettings.setSecretHidden(false);
        ReadSettings.applyEditor();
        showToast(R.string.reset_secret_pwd_done);
    }

    void showConfirmDialog(int messageId, View.OnClickListener confirmListener) {
        // A new dialog is made per call. Confirm runs confirmListener, and cancel has no listener.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.alert_title);
        dialog.setMessageResource(messageId);
        dialog.setRechargeFinishButton(R.string.confirm, confirmListener);
        dialog.setSecondButton(R.string.cancel, null);
        dialog.show();
    }

    void startPage(Class<?> cls) {
        openActivity(cls);
    }
}
