/*
 * Ties the book category list fragment to an ad layout as its callback, overriding no callback
 * methods itself.
 */
package com.zalratec.activity;

import com.zalratec.widget.AdLayout;

class BookCategoryListener2 implements AdLayout.AdCallback {
    final BookCategoryListViewFragment fragment;

    BookCategoryListener2(BookCategoryListViewFragment fragment) {
        this.fragment = fragment;
    }
}
