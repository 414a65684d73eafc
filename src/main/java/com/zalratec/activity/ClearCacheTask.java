/*
 * Background task that removes secret bookshelf records, secret local books and secret web pages.
 * It then refreshes the settings screen's secret state and hides its loading view. It reaches
 * SettingActivity through the confirm listener and that listener's password listener.
 */
package com.zalratec.activity;

import android.os.AsyncTask;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.WebPageManager;
import com.zalratec.localreader.LocalBookStore;

class ClearCacheTask extends AsyncTask<Object,Integer,Boolean> {
	
	final ResetConfirmClickListener holder;
	ClearCacheTask(ResetConfirmClickListener holder) {
		this.holder = holder;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		BookshelfManager.getInstance().removeSecretRecords();
        LocalBookStore.getInstance().deleteSecretBooks();
        WebPageManager.getInstance().deleteSecretPages();
		// onPostExecute does not read this result.
		return false;
	}

	@Override
	protected void onCancelled() {
		// A cancelled task only hides loading and does not refresh the secret state.
		holder.holder.activity.hideLoading();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		holder.holder.activity.updateSecretState();
		holder.holder.activity.hideLoading();
	} 
	
}
