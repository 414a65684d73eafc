/*
 * Reports cache-download progress on the intro page's downloading dialog, which it creates lazily
 * and stores in page.dialog, where the page's download receiver updates it too.
 */
package com.zalratec.activity;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.CacheJob;
import com.zalratec.view.DownloadingDialog;

class BookIntroCacheListener implements CacheManager.DownloadStateListener {
	final BookIntroPage page;

	BookIntroCacheListener(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onProgress(int percent, CacheJob.Status status) {
		if (page.dialog == null) {
			page.dialog = new DownloadingDialog(page);
			page.dialog.setCancelable(true);
			page.dialog.setCanceledOnTouchOutside(true);
		}
		// show() runs on every report, so a dialog the user cancelled appears again at the next
		// one.
		page.dialog.show();
		page.dialog.setPercent(percent);
		page.dialog.setStatus(status);
	}
}
