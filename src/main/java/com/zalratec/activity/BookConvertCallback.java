/*
 * Receives the outcome of a WebTranscoder job started from the web search result fragment. On
 * success it merges the converted metadata into the BookCacheManager cache, saves only when
 * something changed, and opens ContentActivity for the book. On failure it clears the fragment's
 * pending task, hides loading and shows a toast chosen by error code. Both paths leave the UI
 * alone once the activity is finishing or the fragment is destroyed.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.StringUtils;
import com.utils.extract.WebTranscoder;

class BookConvertCallback implements WebTranscoder.TranscodeCallback {
	
	final SearchResultWebListViewFragment fragment;
	
	BookConvertCallback(SearchResultWebListViewFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onConvertSuccess(DBBookMeta dbMeta) {
		// A result without an id or sid is handled as error -1, which ends in the generic failure
		// toast.
		if (StringUtils.isEmpty(dbMeta.getId()) || StringUtils.isEmpty(dbMeta.getSid())) {
			onConvertError(-1);
		} else if (!fragment.activity.isFinishing() && !fragment.destroyed) {
        	fragment.transcodeTask = null;
        	fragment.resultFragment.hideLoading();
        	
            BookCacheManager manager = BookCacheManager.getInstance();
            String firstChapter = null;
            boolean diff = false;
            
            DBBookMeta cacheBook = manager.getBookMeta(dbMeta.getId());
            
            // With no cached entry, the converted metadata itself becomes the cached book.
            if (cacheBook == null) {
            	cacheBook = dbMeta;
            	diff = true;
            } else {
            	// A cached entry without a sid adopts the new one. When it already has one, it is
            	// not overwritten, and the new sid is passed on as firstChapter instead.
            	if (StringUtils.isEmpty(cacheBook.getSid())) {
                	cacheBook.setSid(dbMeta.getSid());
                	diff = true;
                } else {
                    firstChapter = dbMeta.getSid();
                }
            	
            	// A cover is only filled in when missing, never replaced.
            	if (StringUtils.isEmpty(cacheBook.getCover()) && !StringUtils.isEmpty(dbMeta.getCover())) {
					cacheBook.setCover(dbMeta.getCover());
					diff = true;
				}
            }
            
            if (diff) {
                manager.saveBookMeta(cacheBook.getId(), cacheBook);
            }
            
            // firstChapter stays null unless the cached book already had a sid.
            ContentActivity.startFromUrl(fragment.activity, cacheBook.getId(), cacheBook.getSrcInfo(),	firstChapter,true);
        }
	}

	@Override
	public void onConvertError(int errorCode) {
		if (!fragment.activity.isFinishing() && !fragment.destroyed) {
        	fragment.transcodeTask = null;
        	fragment.resultFragment.hideLoading();
        	
        	if (errorCode == 1) {
				Toast.makeText(fragment.activity, "转码失败,连接超时", 0).show();
			} else if (errorCode == 8) {
				Toast.makeText(fragment.activity, "转码失败,书籍信息为空", 0).show();
			} else if (errorCode == 100) {
				Toast.makeText(fragment.activity, "任务已存在", 0).show();
			} else if (errorCode != 7) {
				Toast.makeText(fragment.activity, "转码失败", 0).show();
			}
        }
	}
	
}
