/*
 * Draws the extra marks of a link cell on top of a CustomTextView. When args[0] is true it draws a
 * rounded accent badge with white text near the top right, and a non-empty String in args[1] is
 * taken as an icon URL whose bitmap is drawn left of the text. Icons are read only from the image
 * loader's memory cache. On a miss a load is started and nothing is drawn, and IconLoadListener
 * invalidates the view when the load completes so onDraw runs again. The paints and rects are
 * fields that every draw reuses, so onDraw allocates none of them.
 */
package com.zalratec.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.CustomTextView;

/**
 * Paints a link cell's marks: a "热" badge in the top right corner of a hot link, and the link's
 * icon (an image URL) left of its name, drawn once the image loader has it.
 */
class WebTagDrawCallback implements CustomTextView.DrawCallback {
	final BookWebFragment.BookWebAdapter adapter;
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Filled by getTextBounds on each badge draw; its width and height size the badge.
	 */
	private final Rect textBounds = new Rect();
	private final RectF badge = new RectF();
	private final Rect iconRect = new Rect();

	WebTagDrawCallback(BookWebFragment.BookWebAdapter adapter) {
		this.adapter = adapter;
		badgePaint.setColor(BookWebFragment.accentColor);
		textPaint.setColor(BookWebFragment.whiteColor);
		textPaint.setTextSize(BookWebFragment.spacingTiny);
	}

	@Override
	public void onDraw(CustomTextView view, Canvas canvas, Object[] args) {
		// Both slots must be present; a shorter array draws nothing, not even the badge.
		if (args == null || args.length < 2) {
			return;
		}
		if (Boolean.TRUE.equals(args[0])) {
			String hot = "热";
			textPaint.getTextBounds(hot, 0, hot.length(), textBounds);
			float right = view.getWidth() - BookWebFragment.spacingSmall;
			// The badge is the text box plus spacingSmall on each side, with its right edge
			// spacingSmall in from the view's right. For example, with spacingSmall 8, view width
			// 200 and text bounds 20×18, right is 192 and the badge is (164, 8, 192, 34).
			badge.set(right - textBounds.width() - BookWebFragment.spacingSmall, BookWebFragment.spacingSmall, right,
					BookWebFragment.spacingSmall + textBounds.height() + BookWebFragment.spacingSmall);
			canvas.drawRoundRect(badge, BookWebFragment.spacingSmall / 2f, BookWebFragment.spacingSmall / 2f, badgePaint);
			// The text starts half a spacing inside the badge's left edge and uses a baseline half
			// a spacing above its bottom.
			canvas.drawText(hot, badge.left + BookWebFragment.spacingSmall / 2f,
					badge.bottom - BookWebFragment.spacingSmall / 2f, textPaint);
		}
		// The loader must be initialised before its cache or loadImage are used, so the icon is
		// skipped until then.
		if (args[1] instanceof String && !StringUtils.isEmpty((CharSequence) args[1]) && ImageLoader.getInstance().isInited()) {
			String ico = (String) args[1];
			Bitmap icon = ImageLoader.getInstance().getMemoryCache().get(ico);
			if (icon == null) {
				// The listener holds the cell view and invalidates it when the load finishes, so
				// the icon is looked up in the cache again on the next draw.
				ImageLoader.getInstance().loadImage(ico, new IconLoadListener(view));
				return;
			}
			int size = BookWebFragment.spacingMedium;
			// The icon sits inside the left padding with its right edge spacingSmall before the
			// text, and is centred vertically. For example, paddingLeft 60, size 32 and
			// spacingSmall 8 give left 20 and right 52.
			int left = view.getPaddingLeft() - size - BookWebFragment.spacingSmall;
			int top = (view.getHeight() - size) / 2;
			iconRect.set(left, top, left + size, top + size);
			canvas.drawBitmap(icon, null, iconRect, null);
		}
	}

	/** Redraws the cell once its icon is loaded. */
	static class IconLoadListener extends SimpleImageLoadingListener {
		final View view;

		IconLoadListener(View view) {
			this.view = view;
		}

		@Override
		public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
			view.invalidate();
		}
	}
}
