/*
 * Draws a row of equal-share tab titles with a line under them that slides between tabs as a
 * ViewPager reports scrolling. setViewPager registers the indicator as a page listener.
 * onPageScrolled stores the page and offset that onDraw reads, onPageSelected marks the selected
 * title, and a click on a title asks the pager for that page. setTitle rebuilds the tabs and
 * selects the pager's current page, or the first page when no pager is set, so calling it after
 * setViewPager selects the right tab.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;

import java.util.ArrayList;

/**
 * A row of tab titles over a ViewPager, with a line under the current tab that follows the swipe.
 * A click on a title shows its page.
 */
public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * A tab title given either as a string resource id or as text; the text wins when it is set.
     */
    public static class TabItem {
        public final int titleId;
        public final String title;

        public TabItem(int titleId) {
            this.titleId = titleId;
            this.title = null;
        }

        public TabItem(String title) {
            this.titleId = 0;
            this.title = title;
        }
    }

    private ViewPager viewPager;
    private final ArrayList<TextView> tabViews = new ArrayList<>();
    /**
     * Width of the line as a part of a tab's width.
     */
    private float lineRateInWidth = 1f;
    /**
     * Width of a lone tab as a part of the whole row.
     */
    private float oneStrRateInWeight = 1f;
    /**
     * Index of the page whose tab the line starts from; onDraw clamps it to the last tab.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1, as reported by the pager, of the way from currentPosition's tab toward
     * the next one.
     */
    private float positionOffset = 0f;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and the line is drawn there.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.tab_indicator_line));
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setLineRateInWidth(float rate) {
        lineRateInWidth = rate;
        invalidate();
    }

    public void setOneStrRateInWeight(float rate) {
        oneStrRateInWeight = rate;
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPosition = viewPager.getCurrentItem();
    }

    public void setTitle(ArrayList<TabItem> items) {
        removeAllViews();
        tabViews.clear();
        // With a single tab and a positive rate, the weight sum becomes the rate's inverse, so the
        // lone tab of weight 1 takes that share; for example, rate 0.5 gives sum 2 and half the
        // width. Otherwise the sum equals the tab count, so each tab gets an equal share.
        setWeightSum(items.size() == 1 && oneStrRateInWeight > 0 ? 1f / oneStrRateInWeight : items.size());
        for (TabItem item : items) {
            TextView tab = new TextView(getContext());
            if (item.title != null) {
                tab.setText(item.title);
            } else {
                tab.setText(item.titleId);
            }
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        selectTab(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        int index = tabViews.indexOf(v);
        if (index >= 0 && viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        // When the last reported offset is zero, the line jumps to the selected tab at once.
        // During a swipe, onPageScrolled keeps moving it instead.
        if (positionOffset == 0f) {
            currentPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabViews.isEmpty()) {
            return;
        }
        View tab = tabViews.get(Math.min(currentPosition, tabViews.size() - 1));
        float tabWidth = tab.getWidth();
        float lineWidth = tabWidth * lineRateInWidth;
        // Example: tabs 200 px wide, rate 0.5, first tab at 0 and offset 0.25 give left = 0 + 50 +
        // 50 = 100 and a 100 px line, centred in a span that has slid a quarter of a tab.
        float left = tab.getLeft() + positionOffset * tabWidth + (tabWidth - lineWidth) / 2;
        canvas.drawRect(left, getHeight() - lineHeight, left + lineWidth, getHeight(), linePaint);
    }
}
