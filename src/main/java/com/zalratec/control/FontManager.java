/*
 * Keeps a fixed catalogue of reader fonts, downloads them through the Android DownloadManager,
 * checks the downloaded files against stored hashes and loads the chosen font as a Typeface. Each
 * font's download id is saved in a private SharedPreferences file under a key built from its file
 * name, so it survives restarts. getDownloadIds, getFontStatus and updateDownload read those ids
 * back and ask DownloadManager for live status. FontDownloadTracker takes a snapshot of the ids,
 * listens to the downloads content URI and the download-complete broadcast, and reports progress
 * through onDownloadUpdate. updateDownload writes a fresh id into a tracker and registers it if it
 * is not yet registered.
 */
package com.zalratec.control;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;

import com.zalratec.ReaderApplication;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.PrefUtils;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.UrlConfig;
import com.utils.io.FileStorage;
import com.utils.io.IOUtils;
import com.utils.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FontManager {
	public static final String TAG = FontManager.class.getName();
	/**
	 * One catalogue entry: display name, icon resource, file name inside the download directory,
	 * source URL, full-file and partial hashes, and expected size in bytes. equals and hashCode
	 * are not overridden, so tracker map lookups only match the same instances that getFonts hands
	 * out.
	 */
	public static class FontInfo {
		public String name;
		public int iconRes;
		public String fileName;
		public String url;
		public String md5;
		public String partialMd5;
		public long size;
		
		protected FontInfo(String name, int iconRes, String fileName, String url, String md5, String partialMd5, long size) {
			this.name = name;
			this.iconRes = iconRes;
			this.fileName = fileName;
			this.url = url;
			this.md5 = md5;
			this.partialMd5 = partialMd5;
			this.size = size;
			// Size is clamped to at least 1; the "default" entry is built with 0 and ends up with
			// size 1, so getFontStatus reports totalSize 1 for it.
			if (this.size <= 0) {
				this.size = 1;
			}
		}
		
		/**
		 * All five strings must be non-empty; the "default" entry passes because its placeholder
		 * fields are "0".
		 */
		protected boolean isValid() {
			return !com.zalratec.utils.StringUtils.isEmpty(name) &&
						!com.zalratec.utils.StringUtils.isEmpty(fileName) &&
						!com.zalratec.utils.StringUtils.isEmpty(url) &&
						!com.zalratec.utils.StringUtils.isEmpty(md5) &&
						!com.zalratec.utils.StringUtils.isEmpty(partialMd5);
		}
	}
	
	/**
	 * Byte counts for one font; getFontStatus treats bytesSoFar equal to totalSize as a complete
	 * file.
	 */
	public static class DownloadStatus {
		public long bytesSoFar;
		public long totalSize;
	}
	
	/**
	 * 跟踪下载字体的状态的观察者
	 */
	public abstract static class FontDownloadTracker {
		/**
		 * Registered with notifyForDescendants true, so changes to individual download rows under
		 * this URI also reach the observer.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
		private DownloadObserver observer;
		private DownloadCompleteReceiver receiver;
		/**
		 * Snapshot taken at construction; -1 marks a font with no active download, which both
		 * listeners skip. setDownloadId replaces entries, and unregister resets them all to -1.
		 */
		private HashMap<FontInfo, Long> downloadIds;
		private Context context = null;
		private boolean registered = false;
		
		public FontDownloadTracker(Context context, List<FontInfo> fonts) {
			this.context = context;
			downloadIds = FontManager.getInstance().getDownloadIds(fonts);
		}
		
		/**
		 * Fonts that are not in the map also give -1.
		 */
		public long getDownloadId(FontInfo font) {
			Long downloadId = downloadIds.get(font);
			return downloadId == null ? -1 : downloadId;
		}
		
		protected void setDownloadId(FontInfo font, long downloadId) {
			downloadIds.put(font, downloadId);
		}
		
		/**
		 * 返回当前跟踪器是否注册
		 */
		public boolean isRegistered() {
			return registered;
		}
		
		class DownloadObserver extends ContentObserver {
			public DownloadObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				// Any change in the downloads provider reports every tracked font that has an id.
				// getFontStatus reads the id saved in preferences, not the one held in this map.
				for (Map.Entry<FontInfo, Long> item: downloadIds.entrySet()) {
					if (item.getValue() == -1) {
						continue;
					}
					onDownloadUpdate(item.getKey(), FontManager.getInstance().getFontStatus(item.getKey()));
				}
			}
		};
		
		class DownloadCompleteReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra falls back to -1 when missing. Only the first font whose tracked id
				// equals the broadcast id is reported, because of the break.
				Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (downloadId != -1) {
					for (Map.Entry<FontInfo, Long> item: downloadIds.entrySet()) {
						if (downloadId.equals(item.getValue())) {
							// getDownloadStatus returns null once the download is no longer
							// paused, running or pending, which is the usual case at completion.
							// The status is then rebuilt from the file hash: a 2002564-byte font
							// that matches gives 2002564 of 2002564, and a mismatch gives
							// bytesSoFar -1.
							DownloadStatus status = FontManager.getInstance().getDownloadStatus(item.getValue());
							if (status == null) {
								status = new DownloadStatus();
								if (FontManager.getInstance().isMd5Matched(item.getKey())) {
									status.bytesSoFar = item.getKey().size;
									status.totalSize = item.getKey().size;
								} else {
									status.bytesSoFar = -1;
								}
							}
							onDownloadUpdate(item.getKey(), status);
							break;
						}
					}
				}
			}
		};
		
		/**
		 * 更新下载字体的状态
		 * @param status -1 表示下载失败
		 */
		public abstract void onDownloadUpdate(FontInfo font, DownloadStatus status);
		
		/**
		 * 注册字体下载监听器
		 */
		public synchronized boolean register() {
			// Refuses when already registered or when there is no context. The null checks keep a
			// listener that registered during an earlier failed attempt from being registered
			// twice.
			if (registered || context == null) {
				return false;
			}
			
			try {
				if (observer == null) {
					// The handler uses the main looper, so onChange, and with it onDownloadUpdate,
					// runs on the main thread.
					observer = new DownloadObserver(new Handler(context.getMainLooper()));
					context.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
				}
				
				if (receiver == null) {
					receiver = new DownloadCompleteReceiver();
					IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
					context.registerReceiver(receiver, filter);
				}
				
				// Set only after both registrations succeed; if one throws, the flag stays false
				// and a later call tries again.
				registered = true;
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage());
			}
			
			return true;
		}
		
		/**
		 * 注销文件下载监听器
		 */
		public synchronized void unregister() {
			if (!registered) {
				return;
			}
			
			try {
				if (observer != null) {
					context.getContentResolver().unregisterContentObserver(observer);
					observer = null;
				}

				if (receiver != null) {
					context.unregisterReceiver(receiver);
					receiver = null;
				}
				
				// All ids are reset to -1 so the observer and receiver ignore these fonts until
				// updateDownload sets new ids. registered is cleared, so register() can run
				// again on this tracker.
				for(FontInfo font: downloadIds.keySet()) {
					downloadIds.put(font, -1L);
				}
				registered = false;
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage());
			}
		}
	};

	/**
	 * Created lazily on the first getInstance call, and shared after that.
	 */
	private static FontManager instance;
	
	private DownloadManager downloadManager;
	private FileStorage storage;
	private SharedPreferences fontPrefs;
	private LinkedList<FontInfo> fonts;
	
	public FontManager() {
		// Needs ReaderApplication to be initialised, because the download service and the
		// "font-manager" preferences both come from it.
		downloadManager = (DownloadManager) ReaderApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		storage = FileStorage.getInstance();
		fontPrefs = ReaderApplication.getInstance().getSharedPreferences("font-manager", ReaderApplication.MODE_PRIVATE);
		fonts = new LinkedList<FontInfo>();
		
		String resPath = UrlConfig.getInstance().getUrl("APP_RESOURCE_PATH");
		// The first entry stands for the system font: getTypeface maps the key "default" to
		// Typeface.DEFAULT. Every other entry downloads from the resource path plus "/fonts/" plus
		// its file name, and the last number is its size in bytes.
		fonts.add(new FontInfo("系统字体", R.drawable.font_file_default, "default", "0", "0", "0", 0));
		fonts.add(new FontInfo("新楷体", R.drawable.font_file_fzxkt, "fzxkt.ttf", resPath + "/fonts/fzxkt.ttf", "6566f93a5cc72f3753c07d20cec72935", "587141a6c2d1329d908966c2a051b712", 2002564));
		fonts.add(new FontInfo("宋简体", R.drawable.font_file_fzsjt, "fzsjt.ttf", resPath + "/fonts/fzsjt.ttf", "6447add079b7166a3ce4ad4b47aecc1b", "1007fbe92369d5c5f49ad965f290a5a2", 3502876));
		fonts.add(new FontInfo("宋繁体", R.drawable.font_file_fzsft, "fzsft.ttf", resPath + "/fonts/fzsft.ttf", "e52ba9534a245707458da626ed146438", "e2c06467a017d38de69a1467f092751c", 4024096));
		fonts.add(new FontInfo("仿宋体", R.drawable.font_file_fzfst, "fzfst.ttf", resPath + "/fonts/fzfst.ttf", "5bc460d9b7dae0ca7046fced5c767ca8", "e3d81ae5c64f7778b0a6ce84bf88f55f", 3722866));
		fonts.add(new FontInfo("细圆简体", R.drawable.font_file_fzxyjt, "fzxyjt.ttf", resPath + "/fonts/fzxyjt.ttf", "9d0258aed22c170504592405bb41d1a5", "ad8c7a74f980098c5633442f49644e58", 3002476));
		fonts.add(new FontInfo("卡通简体", R.drawable.font_file_fzktjt, "fzktjt.ttf", resPath + "/fonts/fzktjt.ttf", "8d65f94f91038868d1e4fdeae8b361fc", "cc2832e5720113c437c0e30b55cdb022", 2862532));
		fonts.add(new FontInfo("俊黑简体", R.drawable.font_file_fzjhjt, "fzjhjt.ttf", resPath + "/fonts/fzjhjt.ttf", "d2f32d3a923c2af54992281aef8c4a6a", "279c89024bf88a70f6a93cfae9d2e677", 2017244));
		fonts.add(new FontInfo("华康翩翩", R.drawable.font_file_hkpp, "hkpp.otf", resPath + "/fonts/hkpp.otf", "f650d3fc644a6f3adcd489c35e4ad727", "e15bd133be3d94851f8ac023007de026", 6096824));
		fonts.add(new FontInfo("华康娃娃体", R.drawable.font_file_hkwwt, "hkwwt.otf", resPath + "/fonts/hkwwt.otf", "4d2c2017153787714f6b9b703449d729", "688740ad29ab54544e93f7f9beb34deb", 3257280));
		fonts.add(new FontInfo("方正宋刻本秀楷体", R.drawable.font_file_fzskbxkt, "fzskbxkt.ttf", resPath + "/fonts/fzskbxkt.ttf", "3cc8b9d1e7dc290ee1ee42c719e44eac", "4358f781bf862ae5fa439b898deec5ad", 7692344));
		fonts.add(new FontInfo("方正苏新诗柳楷", R.drawable.font_file_fzsxslk, "fzsxslk.ttf", resPath + "/fonts/fzsxslk.ttf", "d772656676926fa4ecdea7f04d78a7b5", "b1070c14764da104ab8062823bb79a08", 6987404));
		fonts.add(new FontInfo("方正魏碑", R.drawable.font_file_fzwb, "fzwb.ttf", resPath + "/fonts/fzwb.ttf", "3b868f8a38d10c3765c3b90cdf739363", "e3292fde86c5bc92ce33df217166b222", 16361084));
		fonts.add(new FontInfo("方正雅艺", R.drawable.font_file_fzyy, "fzyy.ttf", resPath + "/fonts/fzyy.ttf", "59a15402b1226bf0adb617029bdf68a5", "7cdad0be09bfafc3f3d42bb36fd39ff6", 4489020));
		fonts.add(new FontInfo("方正准圆", R.drawable.font_file_fzzy, "fzzy.ttf", resPath + "/fonts/fzzy.ttf", "03bce02a08ffef0f4383ae737f526301", "40a4c141c7b1bfc26c13c13abad5cb16", 2056268));
		fonts.add(new FontInfo("华康手札", R.drawable.font_file_hksz, "hksz.ttf", resPath + "/fonts/hksz.ttf", "bcc167ac82f38fd7ca08b85ec8cff6f2", "9e2d9083cdf7d3657554092246ef7d90", 5988897));
		fonts.add(new FontInfo("华康宋体", R.drawable.font_file_hkst, "hkst.otf", resPath + "/fonts/hkst.otf", "78e070c198e9c9d0c2ce707947fa63db", "8fbb4e7c51b99c62f93662640421b0d1", 3309140));
		fonts.add(new FontInfo("思源黑体", R.drawable.font_file_syht, "syht.ttf", resPath + "/fonts/syht.ttf", "1335002f1b5b62480d865fb91ccfdfa8", "dac27411afac4e2b9fbe0d4aa8b3bfba", 8164040));
		fonts.add(new FontInfo("方正喵呜体", R.drawable.font_file_fzmwt, "fzmwt.ttf", resPath + "/fonts/fzmwt.ttf", "f9ef408c4dad263c4f4eb2f692d27094", "0619651ab0538dac993079908d58d4c0", 19377884));
		fonts.add(new FontInfo("方正宋三", R.drawable.font_file_fzss, "fzss.ttf", resPath + "/fonts/fzss.ttf", "4c1445c021b11129d5dd746eac64eb67", "ca3161d8d9512016ab518da436b04a84", 10629508));
		fonts.add(new FontInfo("方正韵动中黑", R.drawable.font_file_fzydzh, "fzydzh.ttf", resPath + "/fonts/fzydzh.ttf", "49260c78a3650f6b82b6467578a5acfd", "cde3b151f3cd849b9d22c694946ae073", 8072056));
		fonts.add(new FontInfo("方正中雅宋", R.drawable.font_file_fzzys, "fzzys.ttf", resPath + "/fonts/fzzys.ttf", "4d9f1f420690c212f881a3494945f26f", "a6dd18e6b923355b7d72e708b951169b", 11241168));
	}
	
	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}
	
	/**
	 * Returns the live list, not a copy, so changes to it affect the shared instance.
	 */
	public LinkedList<FontInfo> getFonts() {
		return fonts;
	}

	/**
	 * Does nothing for a null or invalid font or when the services are missing. Otherwise it
	 * deletes any old file at the destination first, so a stale or partial copy is not left
	 * behind.
	 */
	private void startDownload(FontInfo font) {
		if (font == null || 
				!font.isValid() ||
				storage == null ||
				downloadManager == null) {
			return;
		}
		
		if (storage.exists(storage.getDownloadPath() + "/" + font.fileName)) {
			storage.delete(storage.getDownloadPath() + "/" + font.fileName);
		}
		
		long downloadId = -1;
		try {
			DownloadManager.Request request = new Request(Uri.parse(font.url));
			// 设置允许的网络类型
			request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
			
			// 下载文件保存的路径
			Uri destination = Uri.withAppendedPath(Uri.fromFile(new File(storage.getDownloadPath())), font.fileName);
			request.setDestinationUri(destination);
			request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
			// 开始下载
			downloadId = downloadManager.enqueue(request);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		} finally {
			// The id is saved even when enqueue throws. It is then -1, which clears a stale stored
			// id so the next updateDownload starts a new download.
			saveDownloadId(font.fileName, downloadId);
		}
	}
	
	/**
	 * Returns null for id -1, for an id with no row, and for any state other than paused, running
	 * or pending. Otherwise it returns the provider's byte counts; the total may be unknown, and
	 * getFontStatus handles totals of zero or less.
	 */
	public DownloadStatus getDownloadStatus(long downloadId) {
		DownloadStatus status = null;
		if (downloadId != -1) {
			Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor != null && cursor.moveToFirst()) {
				int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (downloadStatus == DownloadManager.STATUS_PAUSED ||
						downloadStatus == DownloadManager.STATUS_RUNNING ||
						downloadStatus == DownloadManager.STATUS_PENDING) {
					status = new DownloadStatus();
					status.totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					status.bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				}
			}
			IOUtils.close(cursor);
		}
		return status;
	}
	
	/**
	 * 获取一组字体的下载id
	 */
	public HashMap<FontInfo, Long> getDownloadIds(List<FontInfo> fonts) {
		// Each font gets its stored id, replaced by -1 unless DownloadManager still reports that
		// download as paused, running or pending. Stored preferences are left unchanged.
		HashMap<FontInfo, Long> downloadIds = new HashMap<FontInfo, Long>();
		boolean isActiveDownload = false;
		for(FontInfo font: fonts) {
			long downloadId = getDownloadId(font.fileName);
			if (downloadId != -1) {
				Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
				isActiveDownload = false;
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					isActiveDownload = status == DownloadManager.STATUS_PAUSED ||
										status == DownloadManager.STATUS_RUNNING ||
										status == DownloadManager.STATUS_PENDING;
				}
				IOUtils.close(cursor);
				if (!isActiveDownload) {
					downloadId = -1;
				}
			}
			downloadIds.put(font, downloadId);
		}
		return downloadIds;
	}
	
	/**
	 * The key must match the one saveDownloadId writes. Returns -1 when there is no value or
	 * reading it throws.
	 */
	private long getDownloadId(String fontFileName) {
		long downloadId = -1;
		if (fontPrefs != null) {
			try {
				downloadId = fontPrefs.getLong("dowload-" + fontFileName, -1);
			} catch(Exception e) {
				Logger.e(TAG, e.getMessage());
			}
		}
		return downloadId;
	}
	
	private void saveDownloadId(String fontFileName, long downloadId) {
		if (fontPrefs != null) {
			PrefUtils.putValue(fontPrefs.edit(), "dowload-" + fontFileName, downloadId);
		}
	}
	
	/**
	 * 获得指定字体的下载状态
	 */
	public DownloadStatus getFontStatus(FontInfo font) {
		DownloadStatus status = null; 
		if (font == null || !font.isValid()) {
			return status;
		}
		
		status = getDownloadStatus(getDownloadId(font.fileName));
		if (status != null && status.totalSize != status.bytesSoFar) {
			if (status.totalSize <= 0) {
				status.totalSize = font.size;
			}
		} else {
			if (status == null) {
				status = new DownloadStatus();
			}
			status.totalSize = font.size;
			if (isMd5Matched(font)) {
				status.bytesSoFar = font.size;
			} else {
				status.bytesSoFar = 0;
			}
		}
		
		return status;
	}
	
	/**
	 * 判断字体文件是否有效
	 */
	public boolean isFontValid(FontInfo font) {
		boolean isValid = false;
		if (font == null ||
				!font.isValid() ||
				storage == null) {
			return isValid;
		}
		
		if (font.size <= 4096) {
			isValid = isMd5Matched(font);
		} else {
			int size = storage.getFileSize(storage.getDownloadPath() + "/" + font.fileName);
			if (size == font.size) {
				// 只校验文件末尾 4096 字节之后部分的哈希
				String hash = DensityUtils.getPartialMd5(storage.getDownloadPath() + "/" + font.fileName, size - 4096);
				isValid = font.partialMd5.equals(hash);
			}
		}
		
		return isValid;
	}
	
	/**
	 * 判断已下载的文件是否完整
	 */
	public boolean isMd5Matched(FontInfo font) {
		boolean matched = false;
		if (font != null && font.isValid() && storage != null) {
			String md5 = DensityUtils.getFileMd5(storage.getDownloadPath() + "/" + font.fileName);
			matched = font.md5.equals(md5);
		}
		return matched;
	}
	
	/**
	 * Returns early when the file on disk already matches the full hash, and then the tracker is
	 * not touched. With no stored id a download starts. If the stored download has finished, it is
	 * removed and started again, because a successful download whose hash still fails is treated
	 * like a failed one. A download that is pending, running or paused is left alone, and an id
	 * with no row starts a new download.
	 */
	public void updateDownload(FontInfo font, FontDownloadTracker downloadTracker) {
		if (downloadManager == null || isMd5Matched(font)) {
			return;
		}
		
		long downloadId = getDownloadId(font.fileName);
		if (downloadId < 0) {
			startDownload(font);
		} else {
			Cursor downloadCursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			try {
				if (downloadCursor.moveToFirst()) {
					int status = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					if (status == DownloadManager.STATUS_SUCCESSFUL ||
							status == DownloadManager.STATUS_FAILED) {
						// remove the finished download task and download again
						downloadManager.remove(downloadId);
						startDownload(font);
					}
				} else {
					startDownload(font);
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage());
			} finally {
				IOUtils.close(downloadCursor);
			}
		}
		if (downloadTracker != null) {
			// The id is read back from preferences, so the tracker gets the id startDownload just
			// saved, which may be -1.
			downloadTracker.setDownloadId(font, getDownloadId(font.fileName));
			if (!downloadTracker.isRegistered()) {
				downloadTracker.register();
			}
		}
	}

	private Typeface typeface;
	private String typefaceKey;

	/**
	 * The typeface of the font chosen in the reading settings, loaded from the download
	 * directory; the system default for "default" or a font that cannot be loaded. The same
	 * object is returned until the choice changes, so callers can compare by reference.
	 */
	public Typeface getTypeface() {
		String key = ReadSetting.getInstance().getFontTypeface();
		// A null key rebuilds the typeface on every call. If loading fails, the key is still
		// cached with the default typeface, so the file is not tried again until the choice
		// changes.
		if (typeface == null || key == null || !key.equals(typefaceKey)) {
			typefaceKey = key;
			typeface = Typeface.DEFAULT;
			File file = key == null || "default".equals(key) ? null : new File(storage.getDownloadPath(), key);
			if (file != null && file.isFile()) {
				try {
					typeface = Typeface.createFromFile(file);
				} catch (RuntimeException e) {
					Logger.e(TAG, e.getMessage());
				}
			}
		}
		return typeface;
	}

	/** Makes the font with this file name the one the reader uses. */
	public static void saveFontKey(String fileName) {
		// The name is either a file in the download directory or "default". getTypeface picks up
		// the new choice on its next call, because the key then differs from the cached one.
		ReadSetting.getInstance().setFontTypeface(fileName);
	}
}
