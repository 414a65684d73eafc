/*
 * Forwards each ViewPager callback unchanged to the main activity's tab indicator, so the
 * indicator follows both page selection and in-progress scrolling.
 */
package com.zalratec.activity;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.tabIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 toward 1 between page position and the next one.
        this.activity.tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.activity.tabIndicator.onPageScrollStateChanged(state);
    }
}
