/*
 * Handles the result of transcoding a web page into book metadata for the discover activity. It
 * merges the result into the cached metadata, saves it when anything changed, and opens the book
 * in ContentActivity. Both the success and error paths clear translateTask and dismiss the
 * progress dialog, but only while the activity is neither finishing nor destroyed.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.StringUtils;
import com.utils.extract.WebTranscoder;

/**
 * 书籍转码回调
 */
class BookMetaLookupCallback implements WebTranscoder.TranscodeCallback {
    final DiscoverWebViewActivity activity;

    BookMetaLookupCallback(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(DBBookMeta bookMeta) {
        // Metadata missing either an id or a sid is handled as error code -1, which falls through
        // to the generic failure toast.
        if (StringUtils.isEmpty(bookMeta.getId()) || StringUtils.isEmpty(bookMeta.getSid())) {
            onError(-1);
            return;
        }
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.translateTask = null;
        activity.dismissProgress();
        boolean needSave = false;
        String sourceSid = null;
        DBBookMeta existing = BookCacheManager.getInstance().getBookMeta(bookMeta.getId());
        if (existing == null) {
            existing = bookMeta;
            needSave = true;
        } else {
            if (StringUtils.isEmpty(existing.getSid())) {
                existing.setSid(bookMeta.getSid());
                needSave = true;
            } else {
                // When the cached entry already has its own sid, the new sid is not stored; it is
                // passed to ContentActivity as a separate source sid instead.
                sourceSid = bookMeta.getSid();
            }
            // A cover is copied only to fill an empty one, so an existing cover is kept.
            if (StringUtils.isEmpty(existing.getCover()) && !StringUtils.isEmpty(bookMeta.getCover())) {
                existing.setCover(bookMeta.getCover());
                needSave = true;
            }
        }
        if (needSave) {
            BookCacheManager.getInstance().saveBookMeta(existing.getId(), existing);
        }
        ContentActivity.startFromUrl(activity, existing.getId(), existing.getSrcInfo(), sourceSid, true);
    }

    @Override
    public void onError(int code) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.translateTask = null;
        activity.dismissProgress();
        // Codes 1, 8 and 100 each get their own message, code 7 shows nothing, and any other code
        // gets the generic failure toast.
        if (code == 1) {
            Toast.makeText(activity, "转码失败,连接超时", Toast.LENGTH_SHORT).show();
        } else if (code == 8) {
            Toast.makeText(activity, "转码失败,书籍信息为空", Toast.LENGTH_SHORT).show();
        } else if (code == 100) {
            Toast.makeText(activity, "任务已存在", Toast.LENGTH_SHORT).show();
        } else if (code != 7) {
            Toast.makeText(activity, "转码失败", Toast.LENGTH_SHORT).show();
        }
    }
}
