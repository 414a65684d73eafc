/*
 * Receives the other-source list for an EndPage. On success the result is filtered against the
 * page's current site id, stored, and shown. A null filter result is treated as a failure with
 * code 2.
 */
package com.zalratec.activity.readview;

import com.zalratec.control.NodeCache;
import com.zalratec.view.SourceListDialog;
import com.utils.extract.AsyncCallback;

/*
 * 其他源列表加载的回调
 */
class SourceListCallback extends
        AsyncCallback<SourceListDialog.SourceFilter> {
    private final String cacheKey;
    final EndPage page;

    SourceListCallback( EndPage page, String cacheKey) {
        this.page = page;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onLoadFailed(int errNo) {
        page.otherSources = null;
        page.otherSourceTask = null;
        // Evicting the cached entry makes the next load fetch the list again instead of reusing
        // the failed result.
        NodeCache.getInstance().remove(cacheKey);
    }

    @Override
    public void onLoadSucceeded(SourceListDialog.SourceFilter rs) {
        final SourceListDialog.SourceFilter filtered = rs.filter(8, page.sid, null);
        if (filtered == null) {
            onLoadFailed(2);
        } else {
            page.otherSources = filtered.sites;
            page.showOtherSources();
            page.otherSourceTask = null;
        }
    }
}
