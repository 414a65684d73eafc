/*
 * On each network broadcast, reads the current network type, logs it in Statistic as a "NETSTATUS"
 * entry and then passes it to CacheManager.
 */
package com.zalratec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.Statistic;
import com.utils.NetworkUtils;

/**
 * 网络变化时通知缓存队列，并记入网络记录
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	final MainService service;

	NetworkChangeReceiver(MainService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CacheJob.NetType netType = NetworkUtils.getNetType();
		Statistic.getInstance().add("NETSTATUS", netType.getValue());
		CacheManager.getInstance().onNetChanged(netType);
	}
}
