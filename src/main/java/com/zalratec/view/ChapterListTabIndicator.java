/*
 * A two-tab bar for the chapter list screen, tab 0 for the catalogue and tab 1 for bookmarks, kept
 * in step with a ViewPager. Tapping a tab moves the pager without animation, and the pager's page
 * changes update the tab selection and show the edit controls only on the bookmark page.
 * setViewPager must be called before tab taps have any effect.
 */
package com.zalratec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;

import java.util.ArrayList;

/**
 * 目录顶部的bar 用于切换不同的两个页面
 */
public class ChapterListTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ViewPager viewPager;

    private ArrayList<TextView> tabViews;

    private ImageView backButton, editButton;

    public ChapterListTabIndicator(Context context) {
        this(context, null);
    }

    public ChapterListTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout
                .layout_chapter_list_indicator, this);
        tabViews = new ArrayList<>();
        tabViews.add((TextView) view.findViewById(R.id.novel_dirs_tab_cate_layout));
        tabViews.add((TextView) view.findViewById(R.id.novel_dirs_tab_bookmark_layout));
        backButton = (ImageView)view.findViewById(R.id.novel_dirs_back_image);
        editButton = (ImageView)view.findViewById(R.id.novel_dirs_actionbar_edit);

        // Both tabs start with a count of 0 and the catalogue tab selected.
        tabViews.get(0).setText(context.getString(R.string.catalogue_indicator, 0));
        tabViews.get(1).setText(context.getString(R.string.bookmark_indicator, 0));
        tabViews.get(0).setOnClickListener(this);
        tabViews.get(1).setOnClickListener(this);
        tabViews.get(0).setSelected(true);
    }

    public void setCatalogueTitle(String title) {
        tabViews.get(0).setText(title);
    }

    public void setBookmarkTitle(String title) {
        tabViews.get(1).setText(title);
    }

    /**
     * Registers this bar as a page listener, so pager changes drive onPageSelected.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
    }

    public void setBackListener(OnClickListener listener)
    {
        backButton.setOnClickListener(listener);
    }

    public void setEditListener(OnClickListener listener)
    {
        editButton.setOnClickListener(listener);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Selects only the tab at position; the edit button and edit text are hidden on page 0 and
     * shown on any other.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        if (position == 0) {
            editButton.setVisibility(GONE);
        } else {
            editButton.setVisibility(VISIBLE);
        }
        findViewById(R.id.novel_dirs_edit_word).setVisibility(editButton.getVisibility());
    }

    /**
     * Only tab views move the pager, and only when the tapped tab is not already current; the
     * pager's current item is used as an index into the two tabs.
     */
    @Override
    public void onClick(View v) {
        if (tabViews.contains(v) && viewPager != null) {
            if (!tabViews.get(viewPager.getCurrentItem()).equals(v)) {
                viewPager.setCurrentItem(tabViews.indexOf(v), false);
            }
        }
    }
}
