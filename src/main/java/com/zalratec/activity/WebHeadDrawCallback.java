package com.zalratec.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalratec.widget.CustomTextView;

/**
 * Paints the group's flag: a short bar in the group's flag colour left of the header title. A
 * missing or unreadable colour paints the accent colour.
 */
class WebHeadDrawCallback implements CustomTextView.DrawCallback {
	final BookWebFragment.BookWebAdapter adapter;
	/**
	 * One paint is reused for every draw; only its colour changes per call.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	WebHeadDrawCallback(BookWebFragment.BookWebAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDraw(CustomTextView view, Canvas canvas, Object[] args) {
		int color = BookWebFragment.accentColor;
		// Only a String in args[0] is parsed; a missing or non-string argument keeps the accent
		// colour.
		if (args != null && args.length > 0 && args[0] instanceof String) {
			try {
				color = Color.parseColor((String) args[0]);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				color = BookWebFragment.accentColor;
			}
		}
		paint.setColor(color);
		// Centres a bar spacingMedium tall in the view. It is spacingSmall/2 wide and starts
		// spacingTiny from the left edge.
		float top = (view.getHeight() - BookWebFragment.spacingMedium) / 2f;
		canvas.drawRect(BookWebFragment.spacingTiny, top, BookWebFragment.spacingTiny + BookWebFragment.spacingSmall / 2f,
				top + BookWebFragment.spacingMedium, paint);
	}
}
