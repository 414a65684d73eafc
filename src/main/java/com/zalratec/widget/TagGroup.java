/*
 * Arranges tag chips left to right and wraps to a new line when the next chip would pass the
 * available width, using the same gap between chips and between lines. onMeasure and onLayout walk
 * the children with the same wrapping rule, so chips land on the lines that measurement counted.
 * The click callback is kept on the group and copied into each chip, both when the callback is set
 * and when chips are created.
 */
package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import com.utils.DensityUtils;

/**
 * Tags laid out as chips that flow into as many lines as they need. A tap on a chip reports its
 * text to the group's TagClickCallback.
 */
public class TagGroup extends ViewGroup {
	private final int spacing;
	private TagView.TagClickCallback tagClickListener;

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = DensityUtils.dpToPx(8);
	}

	public void setTagClickListener(TagView.TagClickCallback listener) {
		tagClickListener = listener;
		// The cast relies on the children being the TagViews added by setTags.
		for (int i = 0; i < getChildCount(); i++) {
			((TagView) getChildAt(i)).onTagClickListener = listener;
		}
	}

	public void setTags(List<String> tags, float textSize, int textColor, int backgroundRes, int paddingH, int paddingV) {
		removeAllViews();
		for (String tag : tags) {
			TagView view = new TagView(getContext());
			view.tagText = tag;
			view.onTagClickListener = tagClickListener;
			view.setText(tag);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			view.setTextColor(textColor);
			view.setBackgroundResource(backgroundRes);
			view.setPadding(paddingH, paddingV, paddingH, paddingV);
			addView(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Chips are measured without limits, so a chip keeps its full single-line width even
			// when it is wider than the group.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// A chip never wraps when it starts a line, so an overwide chip takes a line of its
			// own. Example: width 100, spacing 8, chips 40, 40 and 30. The first two fit on line
			// one with a right edge at 88, and the third moves down with x reset to 0.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			// x already includes the gap after this chip, so the gap is subtracted to get the
			// chip's right edge.
			widest = Math.max(widest, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	/** One chip. */
	public static class TagView extends TextView {

		public interface TagClickCallback {
			void onTagClick(String text);
		}

		TagClickCallback onTagClickListener;
		String tagText;

		public TagView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setOnClickListener(new TagClickListener(this));
		}
	}
}
