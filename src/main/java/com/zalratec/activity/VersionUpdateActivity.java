/*
 * Starts UpdateService and binds to it in the same onCreate, passing this activity's intent extras
 * on to the service. The connection, the download callback and the progress handler are separate
 * classes that receive this activity and use binder and progressText. onDestroy detaches the
 * listener and unbinds; it does not stop the service.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalratec.control.MoreMenuManager;
import com.zalratec.service.UpdateService;
import com.shuqi.cont1.R;

/**
 * 版本更新页：启动并绑定 UpdateService 下载新版本，显示下载进度
 */
public class VersionUpdateActivity extends BaseActivity {
    UpdateService.UpdateBinder binder;
    UpdateService.UpdateListener downloadCallback = new DownloadCallback(this);
    Handler downloadHandler = new DownloadProgressHandler(this);
    TextView progressText;
    private UpdateServiceConnection connection;

    public static void start(Context context) {
        Intent intent = MoreMenuManager.getInstance(context).wrapIntent(new Intent(context, VersionUpdateActivity.class));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_version_update, false);
        findViewById(R.id.actionbar_imagebutton_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressText = (TextView) findViewById(R.id.text_view_update_progress);
        progressText.setText(R.string.update_waiting);

        // 下载地址和版本号随 Intent 交给服务
        Intent service = new Intent(this, UpdateService.class);
        service.putExtras(getIntent());
        // The service is started before it is bound, so the download keeps running after this
        // activity unbinds; a started service outlives its bindings.
        startService(service);
        connection = new UpdateServiceConnection(this);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // binder may still be null if the service never connected. The listener is cleared before
        // unbinding so the service stops calling into this activity.
        if (binder != null) {
            binder.setListener(null);
        }
        unbindService(connection);
    }
}
