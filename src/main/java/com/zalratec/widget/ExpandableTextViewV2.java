/*
 * Keeps ExpandableTextView's behaviour and swaps only the animation listener and the height task
 * for the V2 helper classes.
 */
package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

/**
 * The text block of the book intro page.
 */
public class ExpandableTextViewV2 extends ExpandableTextView {

	public ExpandableTextViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	Animation.AnimationListener animationListener() {
		return new ExpandableTextViewV2AnimationListener(this);
	}

	@Override
	Runnable heightTask() {
		return new ExpandableTextViewV2HeightTask(this);
	}
}
