/*
 * Forwards every ViewPager page event unchanged to the fragment's pageListener. That field is read
 * on each call, so it must be set before the pager sends its first event, and replacing it takes
 * effect at once.
 */
package com.zalratec.activity;

import android.support.v4.view.ViewPager;

class CategoryPageChangeListener implements ViewPager.OnPageChangeListener {
   final BookCategoryFragment fragment;

   CategoryPageChangeListener(BookCategoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onPageScrollStateChanged(int state) {
      this.fragment.pageListener.onPageScrollStateChanged(state);
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      this.fragment.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
   }

   @Override
   public void onPageSelected(int position) {
      this.fragment.pageListener.onPageSelected(position);
   }
}
