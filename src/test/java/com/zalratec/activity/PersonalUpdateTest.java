/*
 * Checks the app-update path. The Settings update row asks the server from PersonalStubs for the
 * newest version and then either starts VersionUpdateActivity or shows the "newest" toast. The
 * update screen binds UpdateService, starts it with the version it was given, and shows the
 * download's failure. Each test sets server.newestVersion or server.apk before acting. In the
 * service test the service is built by hand. Its binder is registered for bindService, and the
 * start intent the activity sent is fed to onStartCommand, because Robolectric records service
 * calls rather than running them.
 */
package com.zalratec.activity;

import android.content.ComponentName;
import android.content.Intent;

import com.zalratec.control.PersonalStubs;
import com.utils.extract.SearchTestServer;
import com.zalratec.service.UpdateService;
import com.shuqi.cont1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check from Settings and the update screen's progress.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalUpdateTest {
    /**
     * The handle returned by PersonalStubs.start; tests set what it serves.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PersonalStubs.start();
    }

    @After
    public void tearDown() {
        PersonalStubs.stop();
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreen() throws Exception {
        // With 2, the check must open the update screen. The next test shows that 1 counts as the
        // installed version.
        server.newestVersion = 2;
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_setting_update).performClick();
        final Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the started intent once it appears, so it can be
        // checked after the wait.
        SearchTestServer.waitFor(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(VersionUpdateActivity.class.getName(), started[0].getComponent().getClassName());
        // The update screen gets the server's APK URL and the newest version number as extras.
        assertEquals(server.baseUrl() + "/update/app.apk", started[0].getStringExtra("downloadUrl"));
        assertEquals(2, started[0].getIntExtra("newestVersion", 0));
        // The dialog may never have been created, so a null dialog also passes.
        assertFalse(settings.loadingDialog != null && settings.loadingDialog.isShowing());
    }

    @Test
    public void theInstalledVersionIsReportedAsNewest() throws Exception {
        server.newestVersion = 1;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_setting_update).performClick();
        SearchTestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpdateScreenRunsTheServiceAndRejectsAnApkThatIsNotTheApps() throws Exception {
        // The served file is plain text, so the download cannot pass as the app's APK.
        server.apk = "not an apk".getBytes("UTF-8");
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Registering the built service's binder means the activity's bindService connects to this
        // service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        Intent intent = new Intent().putExtra("downloadUrl", server.baseUrl() + "/update/app.apk").putExtra("newestVersion", 2);
        final VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup().get();
        // The activity sets binder once the connection is made; the service can only be driven
        // after that.
        SearchTestServer.waitFor(() -> activity.binder != null);

        // The activity must also start the service with the same newestVersion. That intent is
        // passed on by hand with start id 1.
        Intent startedService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2, startedService.getIntExtra("newestVersion", 0));
        service.onStartCommand(startedService, 0, 1);
        // The rejection must show both a failure label on the progress text and a toast about the
        // bad APK file.
        SearchTestServer.waitFor(() -> "下载失败".equals(activity.progressText.getText().toString()));
        assertEquals(activity.getString(R.string.download_fail_apk_file), ShadowToast.getTextOfLatestToast());
    }
}
