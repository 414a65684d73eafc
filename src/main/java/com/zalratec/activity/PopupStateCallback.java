/*
 * Routes popup state changes to its loading dialog, showing it on `onPopupShown` and hiding it on
 * `onPopupHidden`.
 */
package com.zalratec.activity;

class PopupStateCallback implements ChapterBookmarkPopup.PopupStateListener{
	final ChapterBookmarkPopup popup;
	PopupStateCallback(ChapterBookmarkPopup popup) {
		this.popup = popup;
	}
	@Override
	public void onPopupShown() {
		popup.loadingHelper.show();
	}
	@Override
	public void onPopupHidden() {
		popup.loadingHelper.hide();
	}
}
