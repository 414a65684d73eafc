/*
 * Keeps the category list fragment as an AdLoader callback and defines no methods of its own.
 */
package com.zalratec.activity;

import com.zalratec.widget.AdLoader;

/**
 * 分类列表回调
 */
class BookCategoryListener implements AdLoader.AdCallback {
    final BookCategoryListViewFragment fragment;

    BookCategoryListener(BookCategoryListViewFragment fragment) {
        this.fragment = fragment;
    }
}
