package com.zalratec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that lets a DrawCallback paint extra marks (flags, badges, icons) over its text. The
 * arguments given with the callback are handed back to it on every draw.
 */
public class CustomTextView extends TextView {

	public interface DrawCallback {
		void onDraw(CustomTextView view, Canvas canvas, Object[] args);
	}

	private DrawCallback drawCallback;
	private Object[] drawArgs;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null callback stops the extra marks. The args are stored as given, and invalidate repaints
	 * with them at once.
	 */
	public void setDrawCallback(DrawCallback callback, Object... args) {
		drawCallback = callback;
		drawArgs = args;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The callback runs after the text, so its marks lie on top.
		super.onDraw(canvas);
		if (drawCallback != null) {
			drawCallback.onDraw(this, canvas, drawArgs);
		}
	}
}
