/*
 * Web view client for the discover activity. It tracks the current and previous host, toggles the
 * progress and refresh views, and decides which resource requests load. onPageStarted stores the
 * new host's filter parameters in matchedFilter. filterRequest then reads matchedFilter,
 * previousHost, filterBlackList and configList from the same activity for each request, so a host
 * change affects the requests made after it.
 */
package com.zalratec.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.util.Iterator;

import com.zalratec.utils.StringUtils;
import proto.ReaderConfig;

/**
 * WebView 客户端
 */
class DiscoverWebViewClient extends WebViewClient {
    final DiscoverWebViewActivity activity;

    DiscoverWebViewClient(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.hideProgress();
        activity.handleUrlChange(view.getTitle(), url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only a URL that differs from the last started one is processed, so repeated starts of
        // the same URL skip host parsing.
        if (!StringUtils.isEmpty(url) && !url.equals(activity.refreshUrl)) {
            activity.refreshUrl = url;
            String host = null;
            // A malformed URL leaves host null, and the host tracking below is skipped.
            try {
                host = new URL(url).getHost();
            } catch (Exception e) {
            }
            if (host != null && !host.equals(activity.currentHost)) {
                activity.previousHost = activity.currentHost;
                activity.currentHost = host;
                // The filter is reset on each host change and is set again only when the new host
                // has parameters with at least one pattern.
                activity.matchedFilter = null;
                ReaderConfig.FilterParam param = (ReaderConfig.FilterParam) activity.filterParams.get(host);
                if (param != null && param.getFilterstrList().size() > 0) {
                    activity.matchedFilter = param;
                }
            }
        }
        if (activity.refreshView.getVisibility() == View.VISIBLE) {
            activity.refreshView.setVisibility(View.GONE);
        }
        activity.showProgress();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // Only these four error codes show the refresh view, but every error hides the progress
        // bar.
        if (errorCode == -2 || errorCode == -5 ||
                errorCode == -6 || errorCode == -11) {
            if (activity.refreshView.getVisibility() == View.GONE) {
                activity.refreshView.setVisibility(View.VISIBLE);
            }
        }
        activity.hideProgress();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading null or non-http URLs itself; any URL
        // starting with http, including https, loads in place.
        return url == null || !url.startsWith("http");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return filterRequest(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return filterRequest(request.getUrl().toString());
    }

    /**
     * 按黑名单和当前站点的过滤参数拦截请求，返回空响应即屏蔽该请求；
     * lastIndexOf(..., 22) 只匹配 URL 开头部分
     */
    private WebResourceResponse filterRequest(String url) {
        if (url != null) {
            // A blacklist hit blocks the request unless the entry's non-empty nofilter string also
            // appears in the URL; an empty filter never matches.
            for (ReaderConfig.FilterBlackList pattern : activity.filterBlackList) {
                String filter = pattern.getFilter();
                if (!StringUtils.isEmpty(filter) && url.indexOf(filter) != -1) {
                    String nofilter = pattern.getNofilter();
                    if (StringUtils.isEmpty(nofilter) || url.indexOf(nofilter) == -1) {
                        return new WebResourceResponse(null, null, null);
                    }
                }
            }
            // Without filter parameters for the current host, only the blacklist applies.
            if (activity.matchedFilter == null) {
                return null;
            }
            Iterator<String> iterator = activity.matchedFilter.getFilterstrList().iterator();
            // In reserve mode the patterns act as an allow list: the request loads only if it
            // matches a pattern, the previous host or a configList entry, and is blocked
            // otherwise.
            if (activity.matchedFilter.getIsreserve()) {
                boolean matched = false;
                // isindex accepts a match anywhere in the URL; otherwise the match must begin at
                // index 22 or earlier, so a pattern found only at index 30 does not count.
                if (activity.matchedFilter.getIsindex()) {
                    while (iterator.hasNext()) {
                        String pattern = iterator.next();
                        if (!StringUtils.isEmpty(pattern) && url.indexOf(pattern) != -1) {
                            matched = true;
                            break;
                        }
                    }
                } else {
                    while (iterator.hasNext()) {
                        String pattern = iterator.next();
                        if (!StringUtils.isEmpty(pattern) && url.lastIndexOf(pattern, 22) != -1) {
                            matched = true;
                            break;
                        }
                    }
                }
                if (matched) {
                    return null;
                }
                // Under the same start-of-URL rule, a URL holding the previous host, or any
                // non-empty configList entry, is also allowed.
                if (!StringUtils.isEmpty(activity.previousHost) &&
                        url.lastIndexOf(activity.previousHost, 22) != -1) {
                    return null;
                }
                for (String reserved : activity.configList) {
                    if (!StringUtils.isEmpty(reserved) && url.lastIndexOf(reserved, 22) != -1) {
                        return null;
                    }
                }
                return new WebResourceResponse(null, null, null);
            }
            // Outside reserve mode the patterns act as a block list matched anywhere in the URL.
            while (iterator.hasNext()) {
                String pattern = iterator.next();
                if (!StringUtils.isEmpty(pattern) && url.indexOf(pattern) != -1) {
                    return new WebResourceResponse(null, null, null);
                }
            }
        }
        return null;
    }
}
