/*
 * Shows the download outcome on the handler's thread: what -1 gives a failure toast, and 0 gives a
 * success toast and then installs the service's apkFile; other codes are ignored.
 */
package com.zalratec.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

class UpdateHandler extends Handler {
    final UpdateService service;

    UpdateHandler(UpdateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case -1:
            // The duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(service.getApplicationContext(), R.string.download_fail_apk_file, 1).show();
            break;
        case 0:
            Toast.makeText(service.getApplicationContext(), R.string.download_success, 1).show();
            DensityUtils.installApk(service, service.apkFile);
            break;
        }
    }
}
