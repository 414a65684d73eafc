package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * A vertical block of content above a "more / less" bar. Collapsed, the content shows only its
 * collapsed height; a tap on the bar animates the block's height to the other state. The
 * subclasses name the content and the helpers that watch the animation and record extraHeight
 * (the block's height beyond its content).
 */
abstract class ExpandableLayout extends LinearLayout implements View.OnClickListener {
	View contentView;
	float contentAlpha = 1.0f;
	boolean isAnimating = false;
	/**
	 * Measured by the subclass height task. It is added to the content's measured height to give
	 * the target height of the block.
	 */
	int extraHeight = 0;
	boolean expanded = false;
	final TextView toggleView;

	ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		toggleView = new TextView(context);
		toggleView.setGravity(Gravity.CENTER);
		toggleView.setTextColor(0xff8a7356);
		int padding = DensityUtils.dpToPx(6);
		toggleView.setPadding(padding, padding, padding, padding);
		toggleView.setText(R.string.expand_more);
		toggleView.setOnClickListener(this);
	}

	/** Adds the content and the bar; call once from the constructor. */
	final void setContent(View content) {
		contentView = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Posted so the heights are taken after the views have been laid out.
		post(heightTask());
	}

	abstract Animation.AnimationListener animationListener();

	abstract Runnable heightTask();

	/** Limits the content to its collapsed size, or lifts the limit. */
	abstract void applyState(boolean expanded);

	/** Whether the content is larger than its collapsed size, so the bar is worth showing. */
	abstract boolean canExpand();

	void onStateChanged(boolean expanded) {
	}

	final void updateToggle() {
		toggleView.setText(expanded ? R.string.expand_less : R.string.expand_more);
		// The bar stays visible while expanded, so the block can collapse again. Collapsed, it
		// shows only when there is more to reveal.
		toggleView.setVisibility(expanded || canExpand() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The content's size is known only now, so the bar is shown or hidden here.
		if (!isAnimating) {
			updateToggle();
		}
	}

	@Override
	public void onClick(View v) {
		if (isAnimating) {
			return;
		}
		// The heights are taken again now, as the first measure may have run before layout.
		heightTask().run();
		// Taken before the state flips, so this is the height the animation starts from.
		int from = getHeight();
		expanded = !expanded;
		applyState(expanded);
		// Before the first layout the width is 0, so the screen width stands in.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// Measures the content in its new state with unbounded height, giving its full natural
		// height.
		contentView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Example: extraHeight 40 and content 300 give a target of 340.
		int to = extraHeight + contentView.getMeasuredHeight();
		updateToggle();
		onStateChanged(expanded);
		// Nothing in this class clears it. Until it is cleared, taps are ignored and the bar is
		// not updated.
		isAnimating = true;
		HeightAnimation animation = new HeightAnimation(this, from, to);
		animation.setDuration(250);
		animation.setAnimationListener(animationListener());
		startAnimation(animation);
	}

	/** Moves the block's height from one value to another, then lets it wrap its content again. */
	static class HeightAnimation extends Animation {
		private final View view;
		private final int from;
		private final int to;

		HeightAnimation(View view, int from, int to) {
			this.view = view;
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Not attached to a parent yet, so there is nothing to resize.
			if (params == null) {
				return;
			}
			// At the end the fixed height gives way to WRAP_CONTENT, so later content changes
			// resize the block. Halfway from 200 to 340 gives 270.
			params.height = interpolatedTime >= 1.0f ? ViewGroup.LayoutParams.WRAP_CONTENT
					: (int) (from + (to - from) * interpolatedTime);
			view.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework the bounds change on each frame.
			return true;
		}
	}
}
