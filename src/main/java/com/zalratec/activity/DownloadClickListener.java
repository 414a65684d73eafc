/*
 * Restarts a cached item's download. The old DownloadManager entry is removed by its id, then a
 * new request for the item's uri is queued into the activity's storage directory under the same
 * file name.
 */
package com.zalratec.activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.view.View;

import com.shuqi.cont1.R;
import com.utils.log.Logger;

import java.io.File;

class DownloadClickListener implements View.OnClickListener {
   final CacheEbookManagerActivity activity;
   private final CacheEbookManagerActivity.CacheItem download;

   DownloadClickListener(CacheEbookManagerActivity activity, CacheEbookManagerActivity.CacheItem download) {
      this.activity = activity;
      this.download = download;
   }

   @Override
   public void onClick(View view) {
      // Removal runs before the try, so a failure building the new request still leaves the old
      // download removed.
      this.activity.downloadManager.remove(this.download.downloadId);

      try {
         String name = this.download.file.getName();
         DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.download.uri));
         // 3 combines the mobile (1) and Wi-Fi (2) network flags.
         request.setAllowedNetworkTypes(3);
         request.setMimeType(this.download.mimeType);
         Uri directory = Uri.fromFile(new File(this.activity.storage.getPath()));
         request.setDestinationUri(Uri.withAppendedPath(directory, name));
         request.setNotificationVisibility(0);
         request.setVisibleInDownloadsUi(true);
         request.setTitle(name);
         this.activity.downloadManager.enqueue(request);
         this.activity.showToast(R.string.discover_download_toast);
         this.download.status = 1;
         this.download.downloadId = 0L;
      } catch (Exception e) {
         // On failure only a log entry is made; status and id keep their old values because they
         // are set after enqueue.
         Logger.error("download manager", e);
      }

   }
}
