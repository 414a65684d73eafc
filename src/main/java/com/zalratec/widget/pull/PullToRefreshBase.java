/*
 * Stacks a header strip, the scrolling view filling the remaining height, and a footer strip; both
 * strips stay hidden until used. onInterceptTouchEvent watches each gesture and takes it over once
 * the finger passes the touch slop toward an edge that the mode allows and the view reports being
 * at. onTouchEvent then updates that strip and, on a long enough release, starts a refresh. While
 * a refresh runs, all touches go to the wrapped view.
 */
package com.zalratec.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import com.utils.DensityUtils;

/**
 * A vertical container around one scrolling view that starts a refresh when the view is pulled
 * past its start (top) or its end (bottom), as the mode allows. The refreshing strip stays until
 * stopRefreshing is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called for a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end that was pulled. */
	public interface OnRefreshListener2<V extends View> {
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The distance a pull must travel, as a share of the strip's travel, before release refreshes. */
	private static final float FRICTION = 2.0f;

	T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private boolean refreshing = false;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private final int touchSlop;
	/**
	 * Applies to the finger travel after it is divided by FRICTION, so at density 2 a pull needs
	 * 120 px, which is 240 px of finger movement.
	 */
	private final int refreshDistance;
	private float downY;
	private boolean beingDragged = false;
	private boolean pullFromStart;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = DensityUtils.dpToPx(60);
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		// Called from this constructor before any subclass fields are initialized, so
		// implementations must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The view is scrolled fully to its start. */
	protected abstract boolean isReadyForPullStart();

	/** The view is scrolled fully to its end. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			beingDragged = false;
			if (!refreshing) {
				headerLayout.reset();
				footerLayout.reset();
			}
		}
	}

	/**
	 * Only one listener is kept; setting either kind clears the other.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Returns the header strip only; the footer strip cannot be reached through it.
	 */
	public final LoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	/** Shows the start strip and reports a refresh, as a pull from the start would. */
	public final void startRefreshing() {
		if (!refreshing) {
			startRefreshing(true);
		}
	}

	public final void stopRefreshing() {
		refreshing = false;
		headerLayout.reset();
		footerLayout.reset();
	}

	private void startRefreshing(boolean fromStart) {
		refreshing = true;
		(fromStart ? footerLayout : headerLayout).reset();
		(fromStart ? headerLayout : footerLayout).refreshing();
		// The plain listener takes precedence. The two-way listener learns which end was pulled:
		// the start maps to pull-down and the end to pull-up.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = event.getY() - downY;
			// diff is positive for a downward drag. Past the slop, a downward drag counts as a
			// pull from the start only when the view is at its top, and an upward drag counts as a
			// pull from the end only when the view is at its bottom.
			if (diff > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
				beingDragged = true;
				pullFromStart = true;
			} else if (-diff > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
				beingDragged = true;
				pullFromStart = false;
			}
			break;
		default:
			break;
		}
		// Returning true steals the rest of the gesture from the child, so later moves and the
		// release reach onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing || !beingDragged) {
			return false;
		}
		// Measured from the down position with the slop included, then halved by FRICTION; a 250
		// px finger move gives 125, which passes a 120 px refreshDistance.
		float distance = Math.abs(event.getY() - downY) / FRICTION;
		LoadingLayout strip = pullFromStart ? headerLayout : footerLayout;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			strip.pulling(distance >= refreshDistance);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			// A cancel always hides the strip, as does a release short of refreshDistance; only a
			// release past it refreshes.
			if (event.getAction() == MotionEvent.ACTION_UP && distance >= refreshDistance) {
				startRefreshing(pullFromStart);
			} else {
				strip.reset();
			}
			return true;
		default:
			return true;
		}
	}
}
