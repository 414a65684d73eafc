/*
 * Connects VersionUpdateActivity to UpdateService. It stores the UpdateBinder on the activity and
 * registers the activity's download callback, so progress events reach the screen.
 */
package com.zalratec.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalratec.service.UpdateService;

class UpdateServiceConnection implements ServiceConnection {
	
	final VersionUpdateActivity activity;
	
	UpdateServiceConnection(VersionUpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.binder = (UpdateService.UpdateBinder) service;
		activity.binder.setListener(activity.downloadCallback);
	}
	
}
