/*
 * Shows a web page in a ScrollingWebView under a custom toolbar, and turns page changes, downloads
 * and toolbar taps into app actions. The web clients set up in onCreate feed handleUrlChange. It
 * finds the page's host, either directly or through a URL embedded by a replace rule, and asks
 * PageParser for a chapter target; the trans_read button then hands that target to WebTranscoder.
 * Download requests go through DownloadStartListener, which filters them against the blacklist,
 * builds a file name and size, and asks for confirmation before DownloadManager queues them. When
 * opened with from = 1 the first URL is remembered, so saving or closing on another page offers to
 * replace the saved page or add a new one.
 */
package com.zalratec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.ApiLevels;
import com.zalratec.control.DisposableResManager;
import com.zalratec.control.DownloadManagerSettings;
import com.zalratec.control.WebPageManager;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.ScrollingWebView;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.NetworkUtils;
import com.utils.config.WebConfig;
import com.utils.extract.ContentExtractor;
import com.utils.extract.PageParser;
import com.utils.extract.WebTranscoder;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;
import com.utils.storage.FileStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import proto.ReaderConfig;

public class DiscoverWebViewActivity extends BaseActivity implements View.OnClickListener,
		FitSystemWindowsLinearLayout.FitsListener {

	private static final String TAG = DiscoverWebViewActivity.class.getName();

	private ScrollingWebView webView;
	
	/**
	 * Obtained in onCreate; startDownload queues requests on it.
	 */
	private DownloadManager downloadManager;
	/**
	 * Keyed by host name; a match means the page URL carries another URL inside it, which
	 * handleUrlChange extracts and looks up instead.
	 */
	private final HashMap<String, ReaderConfig.ReplaceRule> replaceRules = WebConfig.getInstance().getReplaceRules();
	final HashMap<String, ReaderConfig.FilterParam> filterParams = WebConfig.getInstance().getFilterRules();
	final List<String> configList = WebConfig.getInstance().getWhiteSiteList();
	String refreshUrl;
	private static final String PARAM_URL = "url";
	private static final String PURAM_FROM = "from";
	/**
	 * Only the value 1 matters here: it sets startUrl and enables the replace-or-add dialogs in
	 * onClick.
	 */
	private int fromType = 0;
	private FileStorage fileStorage = FileStorage.getInstance();
	// 是否需要显示指示器
	private boolean showIndicator;
	final List<ReaderConfig.FilterBlackList> filterBlackList = WebConfig.getInstance().getBlackList();
	String currentHost = null;
	String previousHost = null;
	@AutoFind(id = R.id.base_plus)
	private View basePlusView;
	@AutoFind(id = R.id.button_plus)
	private View plusButton;
	@AutoFind(id = R.id.button_plus_close)
	private View plusCloseButton;
	@AutoFind(id = R.id.button_back)
	private View backButton;
	@AutoFind(id = R.id.button_close)
	private View closeButton;
	@AutoFind(id = R.id.button_download)
	private View downloadButton;
	@AutoFind(id = R.id.add_html_to_shelf)
	private TextView addToShelfView;
	@AutoFind(id = R.id.button_search)
	private View searchButton;
	@AutoFind(id = R.id.button_refresh)
	private View refreshButton;
	@AutoFind(id = R.id.trans_read)
	private TextView transReadView;
	@AutoFind(id = R.id.indicator)
	private View indicatorView;
	ReaderConfig.FilterParam matchedFilter = null;
	@AutoFind(id = R.id.progress_bar)
	ProgressBar progressBar;
	@AutoFind(id = R.id.view_status)
	private View statusBarView;
	@AutoFind(id = R.id.actionbar_title)
	private TextView titleView;
	@AutoFind(id = R.id.view_refresh)
	View refreshView;

	/**
	 * Ignores repeated reports of the same URL in handleUrlChange; currentUrl, by contrast,
	 * changes only for pages that pass the title checks.
	 */
	private String lastUrl = null;
	String currentUrl = null;
	String currentTitle = null;
	/**
	 * Set only when fromType is 1, to the URL the activity was opened with; stays null otherwise.
	 */
	String startUrl;

	/**
	 * Chapter target found by prepareTranscode; the trans_read tap does nothing while it is null.
	 */
	private PageParser.ChapterTarget transcodeResult = null;
	/**
	 * Transcoding task from the last trans_read tap; a new tap or onDestroy cancels it while it is
	 * still running.
	 */
	AsyncTask<Object, Object, DBBookMeta> translateTask;

	/**
	 * Created on the first plus tap; while it is null, back presses and openUrl never touch the
	 * plus panel.
	 */
	private BookWebFragment bookWebFragment;

	/**
	 * If the context is already this activity, its WebView is reused instead of starting a new
	 * one. In that path "from" is ignored and any open plus panel is hidden; the matched filter
	 * stays, as the client recomputes it only when the host changes.
	 */
	public static void openUrl(Context context, String url, int from) {
		if (context instanceof DiscoverWebViewActivity) {
			DiscoverWebViewActivity webView = (DiscoverWebViewActivity) context;
			if (webView.bookWebFragment != null) {
				webView.basePlusView.setVisibility(View.GONE);
			}
			webView.webView.stopLoading();
			webView.webView.loadUrl(url);
		} else {
			Intent intent = new Intent(context, DiscoverWebViewActivity.class);
			intent.putExtra(PARAM_URL, url);
			intent.putExtra(PURAM_FROM, from);
			if (context instanceof Activity) {
				DensityUtils.startActivity((Activity) context, intent);
			} else {
				context.startActivity(intent);
			}
		}
	}

	public static void openUrl(Context context, String url) {
		openUrl(context, url, 0);
	}

	private void updateIndicator() {
		if (indicatorView != null) {
			// The indicator shows only when DisposableResManager reports flag 5 clear and the
			// ebook cache is not empty.
			showIndicator = DisposableResManager.getInstance().isFlagClear(5) && !CacheEbookManagerActivity.isCacheEmpty();
			if (showIndicator) {
				indicatorView.setVisibility(View.VISIBLE);
			} else {
				indicatorView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks a free name in the download directory by adding (1), (2), and so on before the
	 * extension. If book.txt and book(1).txt both exist, newFileName becomes book(2).txt and the
	 * user is asked to confirm that name. With no conflict it downloads at once under the given
	 * name. If the directory cannot be made or is not a directory, nothing happens.
	 */
	final void checkAndDownload(final Uri uri, final String fileName, final String mimeType) {
		File downloadDir = new File(fileStorage.getDownloadDir());
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}
		if (downloadDir.isDirectory()) {
			String dirPath = downloadDir.getAbsolutePath();
			boolean fileConflict = false;
			String newFileName = fileName;
			String name = fileName;
			String ext = "";
			if (ConfigStorage.hasFileExtension(fileName)) {
				int lastPoint = fileName.lastIndexOf(".");
				// Requiring lastPoint > 0 keeps a name that starts with its only dot, such as
				// .cfg, whole, with no extension split off.
				if (lastPoint > 0) {
					name = fileName.substring(0, lastPoint);
					ext = fileName.substring(lastPoint);
				}
			}
			int index = 1;
			// Stops at the first name that does not exist; index only grows, so no name is tried
			// twice.
			while (true) {
				File file = new File(dirPath + "/" + newFileName);
				if (file.exists()) {
					fileConflict = true;
					newFileName = name + "(" + index + ")" + ext;
					index++;
				} else {
					break;
				}
			}
			if (fileConflict) {
				MessageDialog md = new MessageDialog(this);
				md.setTitle(getString(R.string.alert_title));
				md.setMessage(String.format(getString(R.string.discover_download_file_existed), fileName, newFileName));
				// Confirming passes the renamed file, not the original name, to
				// SourceUrlClickListener.
				md.setRechargeFinishButton(R.string.confirm, new SourceUrlClickListener(this, uri, newFileName, mimeType));
				md.setSecondButton(getString(R.string.cancel), null);
				md.show();
			} else {
				startDownload(uri, fileName, mimeType);
			}
		}
	}

	final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(10);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	final void startDownload(Uri uri, String fileName, String mimeType) {
		// With the system DownloadManager disabled, the user is sent to its settings and nothing
		// is queued.
		if (!DownloadManagerSettings.isDownloadManagerEnabled(this)) {
			showToastRes(R.string.more_setting_plugin_downloadmanager_enable);
			DownloadManagerSettings.openDownloadSettings(this);
		} else {
			try {
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// 设置允许使用的网络类型，这里是移动网络和wifi都可以
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				// 指定下载文件的MIME类型
				request.setMimeType(mimeType);
				File file = new File(fileStorage.getDownloadDir());
				// 设置下载文件保存的路径和文件名
				request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(file), fileName));
				// 在通知栏中显示，默认就是显示的
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				// 在系统下载列表中显示
				request.setVisibleInDownloadsUi(true);
				// 设置下载的标题
				request.setTitle(fileName);
				downloadManager.enqueue(request);// 将下载请求加入下载队列
				showToastRes(R.string.discover_download_toast);
				updateIndicator();
			} catch (Exception e) {
				// Any failure while building or queueing the request is only logged; the user sees
				// no toast.
				Logger.error(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With the plus panel open, back only hides it; otherwise back walks the web history and
		// finishes once no history is left.
		if (bookWebFragment != null && basePlusView.getVisibility() == View.VISIBLE) {
			basePlusView.setVisibility(View.GONE);
		} else {
			goBackOrFinish();
		}
	}

	private void goBackOrFinish() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);

		setContentLayout(R.layout.activity_discover_webview, false);
		FitSystemWindowsLinearLayout mLayout = (FitSystemWindowsLinearLayout) findViewById(R.id.main_layout);
        mLayout.setFitsListener(this);
        
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// The WebView is built on the application context and added to the layout in code, so
		// onDestroy detaches and destroys it by hand.
		webView = new ScrollingWebView(getApplicationContext());
		((FrameLayout) findViewById(R.id.webview_root_layout)).addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new DiscoverWebViewClient(this));
		webView.setWebChromeClient(new DiscoverWebChromeClient(this));
		webView.getSettings().setSupportZoom(true);
		webView.setDownloadListener(new DownloadStartListener());
		String url = getIntent().getStringExtra(PARAM_URL);
		if (!StringUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		// startUrl is kept only for from = 1; for any other value it stays null.
		fromType = getIntent().getIntExtra(PURAM_FROM, 0);
		if (fromType == 1) {
			startUrl = url;
		}

		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		addToShelfView.setOnClickListener(this);
		transReadView.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		plusCloseButton.setOnClickListener(this);
	}

	/**
	 * Acts only when the URL differs from the one in the previous call. It accepts an http URL
	 * with a non-empty title that is not just an echo of the URL, then updates the title bar and
	 * records currentUrl and currentTitle. Then it tells the WebView whether a chapter target
	 * exists, looked up either by the page's host or, for hosts with a replace rule, by the host
	 * of the URL embedded in this one.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void handleUrlChange(String title, String url) {
		if (lastUrl == null || !lastUrl.equals(url)) {
			lastUrl = url;

			if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(url) && url.startsWith("http")
					&& (title.indexOf(".") == -1 || !url.contains(title.substring(0, Math.min(14, title.length()))))) {
				if (!url.equals(currentUrl)) {
					titleView.setText(title);
					webView.clearDisplay();

					// A page with this one fixed title still updates the title bar but is neither
					// recorded nor looked up.
					if (!title.equals("找不到网页")) {
						currentUrl = url;
						currentTitle = title;
						String site = null;
						try {
							site = new URL(currentUrl).getHost();
						} catch (Exception e) {
						}
						// A URL that cannot be parsed reports no target.
						if (site == null) {
							webView.setLoadResult(false, null);
						} else {
							ReaderConfig.ReplaceRule rule = replaceRules.get(site);
							if (rule == null) {
								prepareTranscode(site, currentUrl);
							} else {
								String subUrl = null;
								// With isreg, group 1 of the first regex match is taken; otherwise
								// the text between start and end. A pattern that fails to compile
								// or has no group 1 lands in the empty catch and leaves subUrl
								// null.
								if (!StringUtils.isEmpty(rule.getStart())) {
									if (rule.getIsreg()) {
										try {
											Pattern p = Pattern.compile(rule.getStart());
											Matcher m = p.matcher(currentUrl);

											if (m.find()) {
												subUrl = m.group(1);
											}
										} catch (Exception e) {
										}
									} else if (!StringUtils.isEmpty(rule.getEnd())) {
										subUrl = ContentExtractor.substringBetween(currentUrl, rule.getStart(), rule.getEnd());
									}
								}
								if (StringUtils.isEmpty(subUrl)) {
									webView.setLoadResult(false, null);
								} else {
									try {
										String oUrl;
										// The embedded URL is percent-decoded as UTF-8 when
										// StringUtils.isUtf8 says so, else as GBK; a failure in
										// decoding or URL parsing reports no target.
										if (StringUtils.isUtf8(subUrl)) {
											oUrl = URLDecoder.decode(subUrl, "UTF-8");
										} else {
											oUrl = URLDecoder.decode(subUrl, "GBK");
										}
										site = new URL(oUrl).getHost();
										prepareTranscode(site, oUrl);
									} catch (Exception e) {
										webView.setLoadResult(false, null);
									}
								}
							}
						}

						// Only the page the activity was opened with is touched in WebPageManager.
						if (fromType == 1 && url.equals(startUrl)) {
							WebPageManager.getInstance().touchPage(url);
						}
					}
				}
			}
		}
	}

	/**
	 * Asks PageParser for a chapter target for this host and URL and reports true or false to the
	 * WebView; transcodeResult is written only when a target is found.
	 */
	private void prepareTranscode(String key, String url) {
		PageParser.ChapterTarget target = PageParser.matchChapterTarget(key, url, true);
		if (target == null) {
			webView.setLoadResult(false, null);
		} else {
			transcodeResult = target;
			webView.setLoadResult(true, null);
		}
	}

	@Override
	public void onClick(View v) {

		final int viewId = v.getId();
		switch (viewId) {

			case R.id.button_back:
				goBackOrFinish();
				break;
			case R.id.button_close:
				// With from = 1 and a recorded page other than the start page, closing asks
				// whether to replace the saved page or add a new one; in every other case it just
				// finishes.
				if (fromType == 1 && currentUrl != null && currentTitle != null && !currentUrl.equals(startUrl)) {
					MessageDialog md = new MessageDialog(this);
					md.setTitle(R.string.alert_title);
					md.setMessageResource(R.string.discover_add_html_notify);
					md.setRechargeFinishButton(R.string.discover_add_html_replace, new AddHtmlUpdateClickListener(this));
					md.setThirdButton(R.string.discover_add_html_new, new AddHtmlSuccessClickListener(this));
					md.setSecondButton(R.string.cancel, new DiscoverCancelClickListener(this));
					md.show();
				} else {
					finish();
				}
				break;
			case R.id.button_refresh:
			case R.id.view_refresh:
				webView.stopLoading();
				webView.loadUrl(refreshUrl);
				break;
			case R.id.button_plus:
				// The fragment is created and committed only once; later taps just show the panel
				// again.
				if (bookWebFragment == null) {
					bookWebFragment = new BookWebFragment();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_plus, bookWebFragment).commit();
				}
				
				basePlusView.setVisibility(View.VISIBLE);
				break;
			case R.id.button_download:
				launchActivity(CacheEbookManagerActivity.class);
				break;
			case R.id.button_search:
				launchActivity(SearchActivity.class);
				break;
			case R.id.add_html_to_shelf:
				// Nothing happens until handleUrlChange has recorded a page.
				if (currentUrl != null && currentTitle != null) {
					// The same replace-or-add choice as on close, but with save listeners and no
					// action on cancel.
					if (fromType == 1 && !currentUrl.equals(startUrl)) {
						MessageDialog md = new MessageDialog(this);
						md.setTitle(R.string.alert_title);
						md.setMessageResource(R.string.discover_add_html_notify);
						md.setRechargeFinishButton(R.string.discover_add_html_replace, new UpdateHtmlClickListener(this));
						md.setThirdButton(R.string.discover_add_html_new, new SaveHtmlClickListener(this));
						md.setSecondButton(R.string.cancel, null);
						md.show();
					} else {
						WebPageManager.getInstance().recordPage(currentUrl, currentTitle);
						showToastRes(R.string.discover_add_html_suc_toast);
					}
				}
				break;
			case R.id.trans_read:

				if (transcodeResult == null) {
					return;
				}
				BookMetaLookupCallback callback = new BookMetaLookupCallback(this);
				// An earlier transcode still running is cancelled with interruption, so this
				// activity runs at most one at a time.
				if (!DensityUtils.isTaskFinished(translateTask)) {
					translateTask.cancel(true);
				}
				showToast("正在转码,请耐心等待");
				translateTask = WebTranscoder.getInstance().transcode(callback, transcodeResult);
				break;
			case R.id.button_plus_close:
				basePlusView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown order: detach from the parent, stop loading, disable JavaScript, clear history,
		// hide, remove children, destroy, then drop the reference.
		ViewParent parent = webView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.stopLoading();
		webView.getWebSettings().setJavaScriptEnabled(false);
		webView.clearHistory();

		webView.setVisibility(View.GONE);
		webView.removeAllViews();
		webView.destroy();
		fixWebViewLeak();
		webView = null;
		if (!DensityUtils.isTaskFinished(translateTask)) {
			translateTask.cancel(true);
		}
	}

	/**
	 * Clears the static sConfigCallback field through reflection. Below Jelly Bean the field is
	 * reached through the types of WebView's mWebViewCore and mBrowserFrame fields; otherwise it
	 * is read directly from android.webkit.BrowserFrame. A missing field, a missing class or an
	 * access failure is only logged.
	 */
	public void fixWebViewLeak() {
		if (ApiLevels.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Field mWebCoreField = WebView.class.getDeclaredField("mWebViewCore");

				Field mBrowserFramedField = mWebCoreField.getType().getDeclaredField("mBrowserFrame");

				Field sConfigCallbackField = mBrowserFramedField.getType().getDeclaredField("sConfigCallback");
				sConfigCallbackField.setAccessible(true);
				sConfigCallbackField.set(null, null);

			} catch (NoSuchFieldException e) {
				Logger.error(TAG, e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.error(TAG, e.getMessage());
			}
		} else {
			try {
				Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
				if (sConfigCallback != null) {
					sConfigCallback.setAccessible(true);
					sConfigCallback.set(null, null);
				}

			} catch (NoSuchFieldException e) {
				Logger.error(TAG, e.getMessage());
			} catch (ClassNotFoundException e) {
				Logger.error(TAG, e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.error(TAG, e.getMessage());
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onResume() {
		super.onResume();
		updateIndicator();
		// JavaScript is on only while the activity is in the foreground; onPause turns it off
		// again.
		webView.getWebSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.getWebSettings().setJavaScriptEnabled(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, but attaches the header only while isTitleAttached is false.
		if (!webView.isTitleAttached()) {
			webView.attachHeaderLayout(findViewById(R.id.layout_search_bar), findViewById(R.id.header_container), titleView,
					getResources().getDimension(R.dimen.large_text_size),
					getResources().getDimensionPixelSize(R.dimen.actionbar_title_margin),
					getResources().getDimensionPixelSize(R.dimen.actionbar_height_min), findViewById(R.id.bottom), transReadView);
		}
	}
	
    /**
     * Sets the status-bar spacer's height to the top inset, then returns true.
     */
    @Override
    public boolean onFitSystemWindows(Rect insets) {
    	if (statusBarView != null) {
    		ViewGroup.LayoutParams mLayoutParams = statusBarView.getLayoutParams();
    		if (mLayoutParams != null) {
    			mLayoutParams.height = insets.top;
    			statusBarView.setLayoutParams(mLayoutParams);
    		}
    	}
		return true;
	}
    
	/**
	 * Handles WebView download requests: drops blacklisted URLs, works out a file name and a
	 * readable size, then shows a confirm dialog whose confirm action goes to
	 * DiscoverLinkClickListener.
	 */
	class DownloadStartListener implements DownloadListener {
		final DiscoverWebViewActivity activity = DiscoverWebViewActivity.this;

		private DownloadStartListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Only entries with filterdownload set are checked. A URL that contains filter, and
			// does not contain a non-empty nofilter, is dropped with no message.
			for (ReaderConfig.FilterBlackList dl : filterBlackList) {
				if (!dl.getFilterdownload()) {
					continue;
				} else if (!StringUtils.isEmpty(dl.getFilter()) && url.indexOf(dl.getFilter()) != -1
						&& (StringUtils.isEmpty(dl.getNofilter()) || url.indexOf(dl.getNofilter()) == -1)) {
					return;
				}
			}

			String fileName = ConfigStorage.extractFileName(contentDisposition);
			// The name comes from Content-Disposition, else from the URL. A name that GBK cannot
			// encode is replaced by the URL's base name, keeping the original extension: such a
			// name ending in .pdf, with URL base name report, becomes report.pdf. If the URL has
			// no base name, the original name stays.
			if (StringUtils.isEmpty(fileName)) {
				fileName = ConfigStorage.getFileNameFromUrl(url);
			} else if (!Charset.forName("GBK").newEncoder().canEncode(fileName)) {
				// 文件名是非法字符
				String urlFileName = StringUtils.getFileBaseName(url);
				if (urlFileName == null) {
					// url中也没有获取到文件名
				} else {
					// url中找到文件名
					int lastPoint = fileName.lastIndexOf('.');
					if (lastPoint != -1) {
						String extFileName = fileName.substring(lastPoint, fileName.length());
						if (!urlFileName.endsWith(extFileName)) {
							urlFileName = urlFileName + extFileName;
						}
					}
					fileName = urlFileName;
				}
			}
			// Sanitizing runs on every path, after any replacement taken from the URL.
			fileName = StringUtils.sanitizeFileName(fileName);

			String fileLen = null;
			// Worked sizes: 3145728 gives 3.00MB, 1536 gives 1.50KB, exactly 1024 gives 1024B, and
			// 0 or a negative length gives the fixed unknown text. The decimal separator follows
			// the default locale.
			if (contentLength > 1024 * 1024) {
				fileLen = String.format(Locale.getDefault(), "%.2fMB", contentLength / 1024.0f / 1024.0f);
			} else if (contentLength > 1024) {
				fileLen = String.format(Locale.getDefault(), "%.2fKB", contentLength / 1024.0f);
			} else if (contentLength > 0) {
				fileLen = contentLength + "B";
			} else {
				fileLen = "未知";
			}
			String network = NetworkUtils.getNetworkName();

			MessageDialog md = new MessageDialog(DiscoverWebViewActivity.this);
			md.setTitle(getString(R.string.alert_title));
			md.setMessage(String.format(getString(R.string.discover_download_notify), fileName, fileLen, network));
			// The dialog gets this listener along with the final sanitized name and the MIME type.
			md.setRechargeFinishButton(R.string.confirm, new DiscoverLinkClickListener(this, url, fileName, mimetype));
			md.setSecondButton(getString(R.string.cancel), null);
			md.show();
		}
	}

}
