/*
 * Runs the app's start-up inside Robolectric and prints one line of visible text for each tab of
 * the main screen. run() starts StubServer and grants the permissions. It then builds
 * LoadingActivity and polls the main looper until that activity has started an explicit intent.
 * That intent opens MainActivity, whose ViewPager is stepped through tab by tab. For each tab,
 * collect walks the current page's view tree and gathers the trimmed text of its visible
 * TextViews, which run joins with " | ".
 */
package launcher;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.zalratec.activity.LoadingActivity;
import com.zalratec.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * The app's start under Robolectric, as the host runs it: the stand-in server on loopback with the
 * app's URL settings pointed at it, the application from the manifest, the launcher activity, the
 * splash into the main screen; then it prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in server on " + server.baseUrl());
        // pointApp runs before any activity is built, so whatever it changes is already in place
        // when LoadingActivity's setup() runs.
        server.pointApp();
        // the user grants what the splash asks for
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // setup() takes LoadingActivity through create, start, resume and visible in one call;
        // work it posts with a delay stays queued until the looper is idled below.
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = null;
        // At most 100 rounds of 50 ms real sleep plus 100 ms of looper time, so the wait tops out
        // near 5 s of wall time. The sleep gives other threads time to post back to the main
        // thread, and idling then runs what is due.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent started = Shadows.shadowOf(splash.get()).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so an intent with no component
            // is dropped and polling goes on to the next one.
            if (started != null && started.getComponent() != null) next = started;
        }
        if (next == null) throw new AssertionError("the splash did not open the main screen");
        System.out.println("splash -> " + next.getComponent().getClassName());
        // The captured intent is handed on unchanged, so MainActivity sees any extras the splash
        // put in it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewPager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // Without smooth scrolling the page switch is immediate. The 20 rounds that follow
            // (about 1 s real, 2 s looper time) let the page's content arrive before its text is
            // read.
            pager.setCurrentItem(tab, false);
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            // The label is taken as the tab-th child of the tabindicator group cast to TextView,
            // so any other child type there throws ClassCastException.
            System.out.println("== tab " + tab + " " + ((TextView) ((ViewGroup) main.get().findViewById(R.id.tabindicator)).getChildAt(tab)).getText());
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // ViewPager also keeps neighbouring pages as children, so the shown one is picked
                // by its left edge matching the scroll offset: with a 480 px wide pager, tab 2
                // sits at left 960 and scrollX is 960.
                if (page.getLeft() == pager.getScrollX()) {
                    List<String> texts = new ArrayList<String>();
                    collect(page, texts);
                    System.out.println("   " + (texts.isEmpty() ? "(nothing shown)" : String.join(" | ", texts)));
                }
            }
        }
        main.pause().stop().destroy();
        server.stop();
    }

    /**
     * Depth-first, parent before children. A view that is not VISIBLE is skipped along with its
     * whole subtree, and text that is only whitespace is left out.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
