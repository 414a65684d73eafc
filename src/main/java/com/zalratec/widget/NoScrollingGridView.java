package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that takes the full height of its rows, for use inside a scrolling page.
 */
public class NoScrollingGridView extends android.widget.GridView {
	public NoScrollingGridView(Context context) {
		super(context);
	}

	public NoScrollingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its size in the low 30 bits, so shifting by 2 keeps the value
		// inside them. AT_MOST with that size lets the grid measure every row at full height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
