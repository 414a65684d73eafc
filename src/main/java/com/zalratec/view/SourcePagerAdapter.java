/*
 * Pages the dialog's prebuilt resultViews in a ViewPager. instantiateItem adds the view for
 * position i and returns that same view as the page key, isViewFromObject matches keys by
 * identity, and destroyItem removes the view again.
 */
package com.zalratec.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class SourcePagerAdapter extends PagerAdapter {
    final SourceListDialog dialog;

    SourcePagerAdapter(SourceListDialog sourcelistdialog)
    {
        dialog = sourcelistdialog;
    }

    public void destroyItem(View view, int i, Object obj)
    {
        ((ViewPager)view).removeView(dialog.resultViews[i]);
    }

    public int getCount()
    {
        return dialog.resultViews.length;
    }

    public Object instantiateItem(View view, int i)
    {
        ((ViewPager)view).addView(dialog.resultViews[i], 0);
        return dialog.resultViews[i];
    }

    public boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }

}
