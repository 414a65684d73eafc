/*
 * Puts a TextView in the expand/collapse frame, limited to COLLAPSED_LINES lines while collapsed.
 * The bar shows only when the text lays out to more lines than that.
 */
package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A text block that shows a few lines until it is expanded.
 */
public class ExpandableTextView extends ExpandableLayout {
	static final int COLLAPSED_LINES = 3;
	final TextView textView;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inner text is built from this layout's own attributes so that XML text styling
		// reaches it; clearing its id keeps it from duplicating this layout's id.
		textView = new TextView(context, attrs);
		textView.setId(NO_ID);
		textView.setMaxLines(COLLAPSED_LINES);
		setContent(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	@Override
	Animation.AnimationListener animationListener() {
		return new ExpandableTextViewAnimationListener(this);
	}

	@Override
	Runnable heightTask() {
		return new ExpandableTextViewHeightTask(this);
	}

	@Override
	void applyState(boolean expanded) {
		textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}

	@Override
	boolean canExpand() {
		return textView.getLineCount() > COLLAPSED_LINES;
	}
}
