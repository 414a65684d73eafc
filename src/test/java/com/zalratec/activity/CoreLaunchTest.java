/*
 * Walks the app's launch path against a StubServer. Each test builds its activities through start,
 * which keeps every controller so tearDown can destroy the ones still alive, stop the server and
 * restore the shared config values. Because the app does work in the background, awaitStarted and
 * awaitDialog alternate main-looper idling with short real sleeps until a new activity or dialog
 * appears. launchToMain grants permissions, lets the splash hand over to MainActivity and builds
 * that activity from the forwarded intent. The update tests set the server's newest version and
 * update type before launching, and then check the prompt or screen each type leads to.
 */
package com.zalratec.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalratec.control.MoreMenuManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.widget.TabIndicator;
import com.shuqi.cont1.R;
import com.utils.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash with permissions and privacy consent, the main screen's tabs, its more menu,
 * the way back to it, and the update prompt, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreLaunchTest {
    /**
     * These three permissions are granted in most tests and denied all at once in the privacy
     * test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private StubServer server;
    /**
     * Every controller from start lands here, so tearDown can destroy those the test left alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.reset(MoreMenuManager.class);
        server = StubServer.start();
        server.pointApp();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
        StubServer.reset(MoreMenuManager.class);
        // Restores the secret-book config values that the more-menu test changes through its PIN
        // flow.
        Config.secretHideFlag = true;
        Config.secretPasswords = "";
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume, so it is visible before it
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Runs the main looper (and the app's background work) until the activity starts another one. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // At most 200 rounds, each giving 100 ms of looper time and 20 ms of real sleep for
        // background threads, so about 20 s of looper time and 4 s of wall time before it gives up
        // and returns null.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // getNextStartedActivity consumes the intent, so a later peek on the same activity sees
        // only what starts after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Dialog awaitDialog(Dialog old) throws InterruptedException {
        // Uses the same 200-round bound, stopping on a showing dialog other than old; after a
        // timeout it still returns the latest dialog, which may be old or null.
        for (int i = 0; i < 200; i++) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != old && latest.isShowing()) {
                break;
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    private ActivityController<MainActivity> launchToMain() throws InterruptedException {
        // With the permissions granted, the splash goes on without asking for them; the privacy
        // test shows it asks otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<LoadingActivity> splash = start(LoadingActivity.class, null);
        Intent next = awaitStarted(splash.get());
        assertNotNull("the splash opens the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands over, so only the main screen stays open.
        assertTrue(splash.get().isFinishing());
        return start(MainActivity.class, next);
    }

    private static List<String> tabTitles(MainActivity main) {
        TabIndicator tabs = (TabIndicator) main.findViewById(R.id.tabindicator);
        List<String> titles = new ArrayList<>();
        // Each child of the TabIndicator must be a TextView holding a tab title; any other child
        // breaks the cast.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void splashLeadsToMainScreenWithItsTabs() throws Exception {
        MainActivity main = launchToMain().get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("书架", "发现", "书城", "分类", "我的"), tabTitles(main));
        // The adapter must create a PersonalFragment for page 4, the last of the five.
        assertTrue(pager.getAdapter().instantiateItem(pager, 4) instanceof PersonalFragment);

        // a tap on a title shows its page
        ((TabIndicator) main.findViewById(R.id.tabindicator)).getChildAt(2).performClick();
        // Clicking child 2 of the indicator selects pager page 2, since tab children and pages
        // share the same index.
        assertEquals(2, pager.getCurrentItem());

        main.findViewById(R.id.actionbar_imagebutton_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back once only hints, twice within 2 s quits
        pager.setCurrentItem(1);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The second press follows at once, well within the 2 s window, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSplashLeftInTheBackgroundOpensTheMainScreenWhenBackInFront() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<LoadingActivity> splash = start(LoadingActivity.class, null);
        // Pausing before loading ends keeps the splash in the background when its readyToEnter
        // flag is set.
        splash.pause();
        // loading ends while the splash is in the background
        for (int i = 0; i < 200 && !splash.get().readyToEnter; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // While paused, a ready splash neither starts the main screen nor finishes.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        // Resuming alone is enough to start the main screen, with no extra looper idling.
        splash.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void privacyConsentCancelQuitsOtherwiseLoadingGoesOn() throws Exception {
        // The loop runs the same launch twice: answer 0 takes the consent dialog's second button,
        // answer 1 presses back.
        Config.privacyAlertEnabled = true;
        for (int answer = 0; answer < 2; answer++) {
            ActivityController<LoadingActivity> splash = start(LoadingActivity.class, null);
            // the system is asked for the permissions; the host refuses them
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash.get()).getNextStartedActivity().getAction());
            Fragment request = splash.get().getFragmentManager().findFragmentByTag("permission_request");
            // The result reaches the request fragment, found by its tag, directly, with all three
            // permissions denied.
            request.onRequestPermissionsResult(0x51, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                    PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(consent.isShowing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.privacy_alert),
                    ((TextView) consent.findViewById(R.id.dialog_title)).getText().toString());
            if (answer == 0) {
                // The second button finishes the splash, and 2 s of looper time later no activity
                // has been started.
                consent.findViewById(R.id.dialog_button_second).performClick();
                assertTrue(splash.get().isFinishing());
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                assertNull(shadowOf(splash.get()).peekNextStartedActivity());
            } else {
                // the back key closes the dialog and loading goes on
                consent.onBackPressed();
                assertFalse(consent.isShowing());
                assertEquals(MainActivity.class.getName(), awaitStarted(splash.get()).getComponent().getClassName());
            }
        }
    }

    @Test
    public void moreMenuReachesItsScreensAndTogglesSecretBooks() throws Exception {
        MainActivity main = launchToMain().get();
        // Each index doubles as the view id of a menu row; entries 0 and 4 are null and skipped,
        // and row 4 is the secret toggle tested below.
        Class<?>[] screens = {null, CacheManagerActivity.class, ReadRecordActivity.class, com.zalratec.localreader.LocalBookBrowseActivity.class, null, SettingActivity.class};
        for (int item = 1; item < screens.length; item++) {
            if (screens[item] == null) continue;
            main.findViewById(R.id.actionbar_imagebutton_more).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            // findViewById is given the array index itself as the id, so row 1 opens the cache
            // manager and row 5 opens the settings.
            menu.findViewById(item).performClick();
            assertEquals(screens[item].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // secret books start hidden; showing them asks for a new 4-digit PIN twice
        assertTrue(ReadSettings.isSecretHidden());
        main.findViewById(R.id.actionbar_imagebutton_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.menu_unlock_show), ((TextView) menu.findViewById(4)).getText().toString());
        menu.findViewById(4).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // The four keys are pressed twice: the first round enters the new PIN, the second confirms
        // it, which gives 1234.
        int[] keys = {R.id.btn_password_1, R.id.btn_password_2, R.id.btn_password_3, R.id.btn_password_4};
        for (int round = 0; round < 2; round++) {
            for (int key : keys) {
                pin.findViewById(key).performClick();
            }
        }
        // Idled once so the dialog's work after the last key press runs before the PIN and setting
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("1234", ReadSettings.getSecretPasswords());
        assertFalse(ReadSettings.isSecretHidden());
        // The same menu row now shows the hide label, so the text follows the current setting.
        assertEquals(main.getString(R.string.menu_lock_hideen), ((TextView) menu.findViewById(4)).getText().toString());

        // hiding again needs no PIN
        main.findViewById(R.id.actionbar_imagebutton_more).performClick();
        // Row 4 now hides secret books at once, with no PIN dialog in between.
        ShadowDialog.getLatestDialog().findViewById(4).performClick();
        assertTrue(ReadSettings.isSecretHidden());
    }

    @Test
    public void otherScreensBringBackTheOneMainScreenOnTheAskedTab() throws Exception {
        ActivityController<MainActivity> main = launchToMain();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewPager);
        Activity other = start(Activity.class, null).get();

        // launchTab must set FLAG_ACTIVITY_CLEAR_TOP, and sending its intent to the running main
        // screen through newIntent must switch that screen to tab 3.
        MainActivity.launchTab(other, 3);
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.newIntent(intent);
        assertEquals(3, pager.getCurrentItem());

        // launchBook's intent, sent the same way, brings the existing main screen back to tab 0.
        MainActivity.launchBook(other, "1001");
        main.newIntent(shadowOf(other).getNextStartedActivity());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void newerVersionPromptsAndOpensTheUpdateScreen() throws Exception {
        // A newest version of 2 with update type 4 shows a prompt; types 5 and 3 in the next tests
        // behave in other ways.
        server.newestVersion = 2;
        server.updateType = 4;
        MainActivity main = launchToMain().get();
        Dialog prompt = awaitDialog(null);
        assertEquals(main.getString(R.string.update_dialog_title),
                ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
        // While the update is pending, the more-menu indicator is visible on the main screen.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.moremenu_indicator).getVisibility());
        prompt.findViewById(R.id.dialog_button_ok).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), update.getComponent().getClassName());
        // an optional update leaves the main screen open
        assertFalse(main.isFinishing());
    }

    @Test
    public void updateTypeFiveOpensTheUpdateScreenAtOnce() throws Exception {
        server.newestVersion = 2;
        server.updateType = 5;
        MainActivity main = launchToMain().get();
        // With type 5 the update screen opens without any prompt, so the test waits for a started
        // activity, not a dialog.
        Intent update = awaitStarted(main);
        assertEquals(VersionUpdateActivity.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateClosesTheMainScreenWhenDismissed() throws Exception {
        server.newestVersion = 2;
        server.updateType = 3;
        MainActivity main = launchToMain().get();
        Dialog prompt = awaitDialog(null);
        // With type 3 the prompt has no second button, and dismissing it finishes the main screen
        // once the looper runs.
        assertEquals(android.view.View.GONE, prompt.findViewById(R.id.dialog_button_second).getVisibility());
        prompt.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
