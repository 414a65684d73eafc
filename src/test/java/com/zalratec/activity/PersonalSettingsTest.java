/*
 * Drives SettingActivity's rows through Robolectric and checks that each choice lands where its
 * readers look: in ReadSetting or ReadSettings, and in their SharedPreferences files. Picker rows
 * open a bottom dialog whose item container alternates rows with dividers. For that reason pick
 * taps child index*2, and endText reads back the value label that the row shows. setUp resets the
 * ReadSettings flags before building the activity, so the screen starts from known switch states.
 * PersonalStubs provides the member server for the logout test. Several tests rebuild ReadSetting
 * with StubServer.reset to show that a value was stored, not just held in memory.
 */
package com.zalratec.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.control.PersonalStubs;
import com.utils.extract.SearchTestServer;
import com.zalratec.control.ReadSettings;
import com.zalratec.control.UCManager;
import com.zalratec.setting.ReadSetting;
import com.shuqi.cont1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings: each choice is stored where the reader and the rest of the app read it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {
    /**
     * Kept beside the activity so tests can pause and resume it, which makes the screen save or
     * re-read its state.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // The member server must be up before the activity is built.
        PersonalStubs.start();
        // Config's statics outlive a test
        ReadSettings.setShowPicOnlyInWifi(false);
        ReadSettings.setSecretHidden(false);
        // The activity is built after the flags are reset, so its switches start from false.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        PersonalStubs.stop();
    }

    /** Opens a row's bottom picker and taps its row {@code index}. */
    private void pick(int rowId, int index) {
        // The click must open a bottom dialog; ShadowDialog.getLatestDialog returns the one just
        // shown. A divider sits between rows, so row index maps to child index*2: row 2 is child
        // 4.
        activity.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LinearLayout) dialog.findViewById(R.id.layout_items)).getChildAt(index * 2).performClick();
    }

    /**
     * Reads the trailing value label inside a setting row, the text that changes after a pick.
     */
    private String endText(int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.text_view_setting_end)).getText().toString();
    }

    @Test
    public void pageAnimationChoiceIsReadBackByTheReader() {
        // Row 2 of the animation picker must show its label on the row and store the matching
        // AnimationType.
        pick(R.id.layout_setting_animation, 2);
        assertEquals("上下", endText(R.id.layout_setting_animation));
        // a fresh ReadSetting loads from storage, as the reader does on its next start
        StubServer.reset(ReadSetting.class);
        // Because ReadSetting was rebuilt from storage, this shows that Shangxia was saved, not
        // just set in memory.
        assertEquals(ReadSetting.AnimationType.Shangxia, ReadSetting.getInstance().getAnimationType());
    }

    @Test
    public void screenOffRowsMapToMinutesWithNeverAsZero() {
        // Row 2 of the screen-off picker means "never", which is stored as 0 minutes and shown
        // with its own label.
        pick(R.id.layout_setting_screen_off, 2);
        assertEquals(0, ReadSetting.getInstance().getScreenOffMinutes());
        assertEquals("从不", endText(R.id.layout_setting_screen_off));
        // Row 1 maps to 5 minutes. The reset before reading proves that the 5 was written to
        // storage.
        pick(R.id.layout_setting_screen_off, 1);
        StubServer.reset(ReadSetting.class);
        assertEquals(5, ReadSetting.getInstance().getScreenOffMinutes());
    }

    @Test
    public void volumeKeyAndWifiPictureSwitchesAreStored() throws Exception {
        // volume-key paging starts on, pictures on any network
        activity.findViewById(R.id.switch_volume_key).performClick();
        activity.findViewById(R.id.switch_wifi_pic).performClick();
        // The test waits for the volume-key value to flip in memory. It then pauses the activity
        // before reading the preference files, so any write tied to leaving the screen has
        // happened.
        SearchTestServer.waitFor(() -> !ReadSetting.getInstance().isUseVolumeKey());
        controller.pause();
        // The two switches land in two different preference files: volume-key paging in
        // "read_setting" and Wi-Fi-only pictures in "readsetting".
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("read_setting", Context.MODE_PRIVATE)
                .getBoolean("use_volume_key", true));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("readsetting", Context.MODE_PRIVATE)
                .getBoolean("show-pic-only-in-wifi", false));
    }

    @Test
    public void resetWithSecretsShownClearsThePassword() {
        // setUp left secrets shown, so the reset row clears the password at once without a dialog.
        ReadSettings.setSecretPasswords("1234");
        activity.findViewById(R.id.layout_setting_reset_pwd).performClick();
        assertEquals("", ReadSettings.getSecretPasswords());
        // The default "x" makes sure an absent key cannot pass as a cleared one; the stored value
        // itself must be empty.
        assertEquals("", ReadSettings.getPreferences().getString("secret_passwords", "x"));
    }

    @Test
    public void resetWithSecretsHiddenAsksFirst() {
        ReadSettings.setSecretPasswords("1234");
        // With secrets hidden, the reset row only opens resetDialog and leaves the password
        // untouched until the dialog is answered.
        ReadSettings.setSecretHidden(true);
        activity.findViewById(R.id.layout_setting_reset_pwd).performClick();
        assertTrue(activity.resetDialog.isShowing());
        assertEquals("1234", ReadSettings.getSecretPasswords());
    }

    @Test
    public void logoutFromSettings() throws Exception {
        final boolean[] done = new boolean[1];
        // Registers with an empty nickname. The failure callback does nothing, so on failure done
        // never turns true.
        UCManager.getInstance().register("settings", "pw", "", new UCManager.LoginCallback() {
            @Override
            public void onLoginSucceeded() {
                done[0] = true;
            }

            @Override
            public void onLoginFailed(UCManager.ResultCode resultCode, String message) {
            }
        });
        SearchTestServer.waitFor(() -> done[0]);
        // Pausing and resuming makes the screen re-read the login state, which shows the logout
        // button for a signed-in account.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.logoutButton.getVisibility());
        activity.logoutButton.performClick();
        // Logging out takes a confirmation: the OK button of the latest dialog. Afterwards the
        // account is logged out and the button is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(UCManager.getInstance().getAccount().isLogin());
        assertEquals(View.GONE, activity.logoutButton.getVisibility());
    }
}
