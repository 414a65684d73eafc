/*
 * Handles the result of a source-list fetch for SourceListDialog. The type selects the half to
 * fill: 7 for chapter sources, 8 for sites, 9 for both. Sites go to result view 0 and chapter
 * sources to view 1. Each path hides the loading dialog and shows the tab given by refreshType.
 */
package com.zalratec.view;

import com.shuqi.cont1.R;
import com.zalratec.control.NodeCache;
import com.utils.extract.AsyncCallback;

class SourceListCallback extends AsyncCallback<SourceListDialog.SourceFilter> {

    private final int sourceType;
    private final String sourceUrl;
    private final int refreshType;
    final SourceListDialog dialog;

    SourceListCallback(SourceListDialog dialog, int sourceType, String sourceUrl, int refreshType) {
        this.dialog = dialog;
        this.sourceType = sourceType;
        this.sourceUrl = sourceUrl;
        this.refreshType = refreshType;
    }

    @Override
    public void onError(int errorCount) {
        // On failure the lists for the requested type are cleared, so the views do not keep
        // entries from an older request.
        dialog.loadingDialog.hide();
        if (sourceType == 8 || sourceType == 9) {
            dialog.sites = null;
            dialog.resultViews[0].refreshSources(true, dialog.pendingKeyword);
        }
        if (sourceType == 7 || sourceType == 9) {
            dialog.chapterSources = null;
            dialog.resultViews[1].showContent();
            // An errorCount of 1 shows the network-error message and any other count shows "no
            // more sources"; onSuccess passes 2 when filtering leaves nothing.
            if (errorCount == 1) {
                dialog.resultViews[1].showMessage(dialog.getContext().getResources().getString(R.string.network_error_and_refresh));
            } else {
                dialog.resultViews[1].showMessage(dialog.getContext().getResources().getString(R.string.change_source_no_more));
            }
        }
        // Drops the cache entry for this URL, so a later request does not reuse the failed data.
        NodeCache.getInstance().remove(sourceUrl);
        dialog.showTab(refreshType);
    }

    @Override
    public void onSuccess(SourceListDialog.SourceFilter result) {
        // Narrows the result by type, keyword and chapter; a null result goes to the error path as
        // count 2.
        result = result.filter(sourceType, dialog.pendingKeyword, dialog.chapterId);
        if (result == null) {
            onError(2);
            return;
        }
        if (sourceType == 8) {
            dialog.sites = result.sites;
            // Fewer than five sites marks the list as not full, so 3 sites passes true and 5
            // passes false.
            dialog.resultViews[0].refreshSources(dialog.sites.size() >= 5 ? false : true, dialog.pendingKeyword);//源列表不满
        } else if (sourceType == 7) {
            dialog.chapterSources = result.chapterSources;
            dialog.resultViews[1].showContent();
            dialog.resultViews[1].refresh();
        } else if (sourceType == 9) {
            dialog.sites = result.sites;
            if (dialog.sites == null) {
                dialog.resultViews[0].refreshSources(true, dialog.pendingKeyword);//源列表不满
            } else {
                dialog.resultViews[0].refreshSources(dialog.sites.size() < 5 ? true : false, dialog.pendingKeyword);//源列表不满
            }

            dialog.chapterSources = result.chapterSources;
            if (dialog.chapterSources == null) {
                dialog.resultViews[1].showContent();
                dialog.resultViews[1].showMessage(dialog.getContext().getResources().getString(R.string.change_source_no_more));
            } else {
                dialog.resultViews[1].showContent();
                dialog.resultViews[1].refresh();
            }
        }
        // Hidden only after the views are filled, so the loading indicator covers the update.
        dialog.loadingDialog.hide();
        dialog.showTab(refreshType);
    }
}
