/*
 * Checks CacheManager's network rules, with the cache thread stopped between tests and the manager
 * singletons reset. network() sets the shadow ConnectivityManager's active network, broadcasts
 * CONNECTIVITY_CHANGE and idles the main looper. confirm() clicks the confirm text in the latest
 * dialog. With no network, a request only shows a toast. On mobile, a request or a resume waits
 * for the confirm. A second request for a paused, queued job puts it back to WAITING instead of
 * adding a job.
 */
package com.zalratec.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBCacheJob;
import com.zalratec.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The queue's network rules: no network adds nothing; mobile data needs the user's yes, for a
 * new download and for resuming a paused one; a second request for a queued book resumes that job.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheQueueRulesTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The cache thread is stopped before and after each test, so a job from another test
        // cannot run during this one.
        CacheQueueTest.stopCacheThread();
        // a database helper left by an earlier test points at that test's files
        OpenHelperManager.setHelper(null);
        SearchTestServer.start();
        // These singletons are reset so each test starts from its own queue and bookshelf state.
        stubs.StubServer.reset(CacheManager.class, CacheDownloadManager.class, BookshelfManager.class, BookCacheManager.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        CacheQueueTest.stopCacheThread();
        SearchTestServer.stop();
    }

    /** Switches the shadow network and tells the app the way the system does. */
    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; otherwise a connected NetworkInfo of the
        // given type is set.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Idling the main looper runs the broadcast's receivers before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickText(View root, String text) {
        // Searches depth first and clicks the first TextView whose text equals the given string;
        // it returns performClick's result, or false if no view matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void confirm() {
        // Fails if the latest dialog has no view showing the confirm string.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.confirm)));
    }

    @Test
    public void mobileDataIsUsedOnlyAfterTheUserAgrees() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        SearchTestServer.loadRules();
        // The MOBILE net type check below shows that, after startListening, network() changes
        // reach CacheManager.
        new MainService().startListening(RuntimeEnvironment.getApplication());
        CacheManager.getCacheThread().start();

        network(ConnectivityManager.TYPE_WIFI, false);
        CacheManager.getInstance().requestDownload(host, "1001", "SO", 0, 3, null);
        // With no network, the request only shows the network error toast and adds no job.
        assertEquals(host.getString(R.string.network_error_and_refresh), ShadowToast.getTextOfLatestToast());
        assertFalse(CacheManager.getInstance().containsJob("1001"));

        network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(CacheJob.NetType.MOBILE, CacheManager.getInstance().getNetType());
        CacheManager.getInstance().requestDownload(host, "1001", "SO", 0, 3, null);
        // On mobile, no job exists until the confirm; after it, the book is cached fully and the
        // job leaves the queue.
        assertFalse(CacheManager.getInstance().containsJob("1001"));
        confirm();
        CacheQueueTest.waitWithClock(() -> BookshelfManager.getInstance().isBookCacheComplete("1001"));
        assertFalse(CacheManager.getInstance().containsJob("1001"));
    }

    @Test
    public void aJobWaitingForWifiIsRemovedOrRunsOnMobileOnceTheUserAgrees() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        SearchTestServer.loadRules();
        new MainService().startListening(RuntimeEnvironment.getApplication());
        // Both jobs are queued on Wi-Fi, then the network turns mobile before the thread starts.
        CacheManager.getInstance().requestDownload(host, "1002", "SO", 0, 3, null);
        CacheManager.getInstance().requestDownload(host, "1001", "SO", 0, 3, null);
        network(ConnectivityManager.TYPE_MOBILE, true);
        CacheManager.getCacheThread().start();
        // the queue holds the first job while it waits for Wi-Fi
        CacheQueueTest.waitWithClock(() -> CacheManager.getInstance().currentJob != null);
        // Deleting the held job lets the queue move on to 1001, which then needs startJob and a
        // confirm to run on mobile.
        CacheManager.getInstance().deleteJob("1002");
        CacheQueueTest.waitWithClock(() -> !CacheManager.getInstance().containsJob("1002"));

        CacheQueueTest.waitWithClock(() -> {
            CacheJob current = CacheManager.getInstance().currentJob;
            return current != null && "1001".equals(current.getKey());
        });
        CacheManager.getInstance().startJob(host, (DBCacheJob) CacheManager.getInstance().getJob("1001"), isStarted -> { });
        confirm();
        CacheQueueTest.waitWithClock(() -> BookshelfManager.getInstance().isBookCacheComplete("1001"));
        // Once the book is cached, no jobs are left in the queue.
        assertEquals(0, CacheManager.getInstance().getAllJobs().size());
    }

    @Test
    public void aPausedJobAsksBeforeResumingOnMobileAndARepeatedRequestResumesIt() throws Exception {
        // the queue thread is not started, so jobs stay where these calls put them
        network(ConnectivityManager.TYPE_WIFI, true);
        CacheManager.getCacheThread();
        // The net type is set directly with onNetChanged, because nothing is listening for
        // broadcasts in this test.
        CacheManager.getInstance().onNetChanged(CacheJob.NetType.WIFI);
        CacheManager.getInstance().requestDownload(host, "1002", "SO", 0, 3, null);
        DBCacheJob job = (DBCacheJob) CacheManager.getInstance().getJob("1002");
        CacheManager.getInstance().pauseJob(job);

        final boolean[] resumed = new boolean[1];
        // On MOBILE, startJob leaves the job in PAUSE until the confirm, then reports true and
        // sets it to WAITING. checkValidAndSetNetType(MOBILE) returning true shows that the job
        // now accepts mobile.
        CacheManager.getInstance().onNetChanged(CacheJob.NetType.MOBILE);
        CacheManager.getInstance().startJob(host, job, new CacheManager.CacheJobCallback() {
            @Override
            public void onResult(boolean isStarted) {
                resumed[0] = isStarted;
            }
        });
        assertEquals(CacheJob.Status.PAUSE, CacheManager.getInstance().getJob("1002").getStatus());
        confirm();
        assertTrue(resumed[0]);
        DBCacheJob stored = (DBCacheJob) CacheManager.getInstance().getJob("1002");
        assertEquals(CacheJob.Status.WAITING, stored.getStatus());
        assertTrue(stored.checkValidAndSetNetType(CacheJob.NetType.MOBILE));

        // asking again for a queued book resumes its job instead of adding one
        CacheManager.getInstance().pauseJob(stored);
        CacheManager.getInstance().onNetChanged(CacheJob.NetType.WIFI);
        // The repeated request for the paused book shows the waiting toast, keeps a single job and
        // moves it back to WAITING.
        CacheManager.getInstance().requestDownload(host, "1002", "SO", 0, 3, null);
        assertEquals(host.getString(R.string.download_book_waiting), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CacheManager.getInstance().getAllJobs().size());
        assertEquals(CacheJob.Status.WAITING, CacheManager.getInstance().getJob("1002").getStatus());
    }
}
