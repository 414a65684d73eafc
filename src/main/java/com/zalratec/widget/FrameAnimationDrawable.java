/*
 * Builds a looping frame animation from drawables that share a name prefix and end in the numbers
 * 1 to num, showing each frame for duration.
 */
package com.zalratec.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zalratec.ReaderApplication;

/** 帧动画. */
public class FrameAnimationDrawable extends AnimationDrawable {

	/**
	 * @param id
	 *            图片资源名前缀
	 * @param num
	 *            图片数量
	 * @param duration
	 *            每帧时间间隔
	 */
	public FrameAnimationDrawable(Context context, String id, int num, int duration) {
		Resources resources = context.getResources();
		// Names are looked up in the application's package. With prefix "frame" and num 3 it tries
		// frame1, frame2 and frame3. A name with no drawable returns id 0 and is skipped, so the
		// animation can end up with fewer than num frames.
		for (int i = 1; i < num + 1; i++) {
			int resId = resources.getIdentifier(id + i, "drawable",
					ReaderApplication.getAppInfo().packageName);
			Drawable img = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
			if (img != null) {
				this.addFrame(img, duration);
			}
		}
		setOneShot(false);
	}
}
