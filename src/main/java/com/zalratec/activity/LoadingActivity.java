/*
 * Shows a full-screen splash and opens MainActivity once configs are loaded and at least 1200 ms
 * have passed. startLoading stamps the start time and runs LoadConfigTask on its own thread, and
 * LoadingHandler then steps through messages 100, 101 and 102. readyToEnter is shared between the
 * handler and the lifecycle callbacks so the main screen opens only while this screen is in front.
 */
package com.zalratec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.zalratec.utils.StatusBarUtils;
import com.shuqi.cont1.R;
import com.utils.config.AdConfigHolder;
import com.utils.config.ConfigManager;
import com.utils.permission.PermissionRequest;

import proto.ReaderConfig;

public class LoadingActivity extends BaseActivity {

    /**
     * Minimum splash time in milliseconds, measured from startLoading.
     */
    private long minDisplayTime = 1200;
    private long startTime = 0;

    public boolean readyToEnter = false;

    LoadingHandler handler = null;

    final void startLoading() {
        startTime = System.currentTimeMillis();
        new Thread(new LoadConfigTask(this)).start();
    }

    class LoadingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 100 moves on to 101, which schedules 102; 102 opens the main screen, or waits
                // for this screen to come back to the front.
                case 100:
                    ReaderConfig.AdDetail[] details = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getDetails().get(1);
                    // The configs are loaded now; newer versions are asked from the config server.
                    ConfigManager.getInstance().refresh();
                    sendEmptyMessage(101);
                    break;
                case 101:
                    long interval = System.currentTimeMillis() - startTime;
                    // Waits out the rest of the minimum: if 101 arrives 500 ms after start, 102 is
                    // delayed 700 ms; at 1500 ms it is sent with no delay.
                    sendEmptyMessageDelayed(102, interval < minDisplayTime ? minDisplayTime - interval : 0);
                    break;
                case 102:
                    enterMainOrWait();
            }
        }
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setSwipeBackEnabled(false);
        StatusBarUtils.setTranslucent(this);
        setFullScreen();
        setContentLayout(R.layout.activity_loading, false);
        handler = new LoadingHandler();
        PermissionRequest.from(this).request(new PermissionCallbackImpl(this));
    }
    
    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        hideNavigationBar();
    }

    /**
     * The first call only marks readiness and the second launches. onResume sets the flag and
     * onPause clears it, so 102 launches while the screen is resumed. If 102 came during a pause,
     * the next onResume launches instead.
     */
    private void enterMainOrWait() {
        if (readyToEnter) {
            launchActivity(MainActivity.class);
            finish();
        } else {
            readyToEnter = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        readyToEnter = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (readyToEnter) {
            enterMainOrWait();
        }
        readyToEnter = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending 102 so the main screen isn't opened after this screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed so the splash can't be left while loading.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
