/*
 * Confirm handler of the reset dialog. It passes the previous clearTask to
 * DensityUtils.cancelTask, shows loading, then stores and runs a new ClearCacheTask.
 */
package com.zalratec.activity;

import android.view.View;

import com.utils.DensityUtils;

class ResetConfirmClickListener implements View.OnClickListener {

	final ResetPasswordClickListener holder;
	ResetConfirmClickListener(ResetPasswordClickListener holder) {
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		DensityUtils.cancelTask(holder.activity.clearTask);
		holder.activity.showLoading();
		holder.activity.clearTask = new ClearCacheTask(this);
		holder.activity.clearTask.execute();
	}
	
}
