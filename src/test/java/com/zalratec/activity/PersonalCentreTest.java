/*
 * Drives the profile fragment inside a bare FragmentActivity under Robolectric, with PersonalStubs
 * started before each test and stopped after it. Each flow taps the fragment's panel, which starts
 * UCActivity; the test builds that form from the captured intent, fills and submits it, then polls
 * with SearchTestServer.waitFor until the form finishes or a toast shows. Pausing and resuming the
 * host comes before the tab's views are checked, and login state is read from the UCManager
 * singleton. The last test round-trips a MemberResult.Member through its bytes.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.control.PersonalStubs;
import com.utils.extract.SearchTestServer;
import com.zalratec.control.UCManager;
import com.zalratec.uc.UCActivity;
import com.shuqi.cont1.R;

import proto.MemberResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab with login, register and logout against the stand-in member service.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    private ActivityController<FragmentActivity> host;
    private PersonalFragment fragment;

    @Before
    public void setUp() throws Exception {
        PersonalStubs.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new PersonalFragment();
        // commitNow attaches the fragment synchronously, so getView() is already non-null when a
        // test calls find.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        PersonalStubs.stop();
    }

    private View find(int id) {
        return fragment.getView().findViewById(id);
    }

    /** Taps the logged-out panel and fills the login form it opens; returns the form. */
    private UCActivity submitForm(boolean register, String account, String password, String nick) {
        find(R.id.layout_personal_info).performClick();
        // The shadow records the intent the panel click started; if the click starts nothing this
        // is null and the next line fails.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(UCActivity.class.getName(), intent.getComponent().getClassName());
        UCActivity form = Robolectric.buildActivity(UCActivity.class, intent).setup().get();
        // Register mode is reached by tapping the switch view before the nick is filled; in login
        // mode the nick argument is ignored, so null is accepted.
        if (register) {
            form.findViewById(R.id.text_view_uc_switch).performClick();
            ((EditText) form.findViewById(R.id.edit_text_uc_nick)).setText(nick);
        }
        ((EditText) form.findViewById(R.id.edit_text_uc_account)).setText(account);
        ((EditText) form.findViewById(R.id.edit_text_uc_password)).setText(password);
        form.findViewById(R.id.button_uc_submit).performClick();
        return form;
    }

    private void returnToTab() {
        // Pausing then resuming the host stands for coming back from the form before the tab's
        // views are read.
        host.pause().resume();
    }

    @Test
    public void registerLogoutAndLoginAgain() throws Exception {
        assertEquals(View.GONE, find(R.id.text_view_logout).getVisibility());

        final UCActivity form = submitForm(true, "reader01", "secret", "书虫");
        // The form finishing is the sign that the server reply was handled.
        SearchTestServer.waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        returnToTab();
        assertEquals("书虫", ((TextView) find(R.id.text_view_panel_name)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.text_view_logout).getVisibility());
        // A logged-in tab shows two task rows; after logout the list is empty.
        assertEquals(2, ((LinearLayout) find(R.id.layout_task)).getChildCount());

        find(R.id.text_view_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The logout takes effect on this click alone, since the next assertions read the state
        // with no wait.
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(UCManager.getInstance().getPersonalInfo().isLogin());
        assertEquals(View.GONE, find(R.id.text_view_logout).getVisibility());
        assertEquals(0, ((LinearLayout) find(R.id.layout_task)).getChildCount());

        // Same account and password as the registration, so the display name checked below must
        // carry over from it.
        final UCActivity login = submitForm(false, "reader01", "secret", null);
        SearchTestServer.waitFor(() -> login.isFinishing());
        returnToTab();
        assertTrue(UCManager.getInstance().getPersonalInfo().isLogin());
        assertEquals("书虫", ((TextView) find(R.id.text_view_panel_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysLoggedOut() throws Exception {
        final UCActivity form = submitForm(true, "reader02", "right", "");
        SearchTestServer.waitFor(() -> form.isFinishing());
        // Logs out directly through UCManager, skipping the dialog, to set up a logged-out tab.
        UCManager.getInstance().getPersonalInfo().logout();
        returnToTab();
        // Clears earlier toasts so the wait below can only end on one raised by this login.
        ShadowToast.reset();

        final UCActivity login = submitForm(false, "reader02", "wrong", null);
        SearchTestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login leaves the form open.
        assertFalse(login.isFinishing());
        assertFalse(UCManager.getInstance().getPersonalInfo().isLogin());
    }

    @Test
    public void aMemberReplyPrintsAndComparesByItsFields() throws Exception {
        MemberResult.Member member = MemberResult.Member.newBuilder().setRescode(2).build();
        // The parsed copy is equal to the built message, so equality is by field values.
        assertEquals(member, MemberResult.Member.parseFrom(member.toByteArray()));
        assertTrue(member.toString().contains("rescode: 2"));
    }
}
