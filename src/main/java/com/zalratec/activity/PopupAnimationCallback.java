/*
 * Popup state listener that starts the popup's rotate animation on its refresh image in
 * onPopupShown and clears the animation in onPopupHidden.
 */
package com.zalratec.activity;

/**
 * 目录弹窗动画回调
 */
class PopupAnimationCallback implements ChapterBookmarkPopup.PopupStateListener {
    final ChapterBookmarkPopup popup;

    PopupAnimationCallback(ChapterBookmarkPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onPopupShown() {
        popup.refreshImage.startAnimation(popup.rotateAnimation);
    }

    @Override
    public void onPopupHidden() {
        popup.refreshImage.clearAnimation();
    }
}
