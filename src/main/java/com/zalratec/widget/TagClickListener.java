/*
 * Passes a click on to the tag view's onTagClickListener, with the tag text as a String; if no
 * listener is set, nothing happens.
 */
package com.zalratec.widget;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final TagGroup.TagView tagView;

    TagClickListener(TagGroup.TagView view) {
        tagView = view;
    }

    @Override
    public void onClick(View v) {
        if(tagView.onTagClickListener != null) {
            tagView.onTagClickListener.onTagClick(String.valueOf(tagView.tagText));
        }
    }
}
