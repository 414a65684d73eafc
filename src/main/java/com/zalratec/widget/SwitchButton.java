/*
 * Draws an on/off switch as a rounded track with a white thumb at its left or right end, by
 * default 48 by 28 dp. A click posts a runnable built with the negated current state, and the
 * empty toggle keeps the base click from flipping the state itself.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击后切换选中状态，通过 CompoundButton.OnCheckedChangeListener 通知
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// 切换在点击处理结束后执行，避免在触摸事件中改变状态
		post(new SwitchCheckRunnable(this, !isChecked()));
		return super.performClick();
	}

	/**
	 * CompoundButton.performClick calls toggle, so leaving this empty stops the base click from
	 * changing the checked state.
	 */
	@Override
	public void toggle() {
		// 状态只由 SwitchCheckRunnable 改变
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize fits the default size to the parent's spec; at density 2 the requested size
		// is 96 by 56 px.
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		track.set(0, 0, w, h);
		paint.setColor(isChecked() ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// When checked, the thumb centre sits one radius in from the right end; otherwise it sits
		// one radius in from the left. Its radius is three pixels less than the track's half
		// height.
		float cx = isChecked() ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
