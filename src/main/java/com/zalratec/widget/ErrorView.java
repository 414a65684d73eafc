/*
 * Builds a white, clickable, full-screen error notice and attaches it, hidden, to the activity's
 * content frame. A centred vertical box holds a hidden loading image, the tip text and a refresh
 * button, and the constructor prepares the spin animation for the image. tipText keeps the latest
 * requested message even while isRefreshing keeps it off the screen. showError and hideError
 * switch errorShown and visibility and post an ErrorViewResetTask.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * A full-screen error notice with a refresh button, laid over the activity's content. It adds
 * itself hidden when built; showError and hideError switch it.
 */
public class ErrorView extends FrameLayout {
	final Context context;
	final TextView tipTextView;
	final ImageView loadingView;
	final Animation loadingAnimation;
	final TextView refreshButton;
	final LinearLayout box;
	final int padding;
	View.OnClickListener onRefreshListener;
	String tipText;
	boolean isRefreshing = false;
	boolean errorShown = false;

	public ErrorView(Activity activity) {
		super(activity);
		context = activity;
		setBackgroundColor(Color.WHITE);
		// Being clickable makes the notice consume taps itself instead of passing them to the
		// views underneath.
		setClickable(true);
		// 12 dp converted to pixels. The box, the text and the buttons all take their spacing from
		// this one value, and the subclass reuses it.
		padding = DensityUtils.dpToPx(12);
		box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		loadingView = new ImageView(activity);
		loadingView.setImageResource(R.drawable.error_view_loading);
		loadingView.setVisibility(View.GONE);
		box.addView(loadingView);
		tipText = activity.getString(R.string.network_error_and_refresh);
		tipTextView = new TextView(activity);
		tipTextView.setGravity(Gravity.CENTER);
		tipTextView.setTextColor(Color.DKGRAY);
		tipTextView.setText(tipText);
		tipTextView.setPadding(padding, padding, padding, padding);
		box.addView(tipTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshButton = button(activity, R.string.refresh, padding);
		refreshButton.setOnClickListener(new ErrorViewRefreshListener(this));
		box.addView(refreshButton);
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The pivot sits at half the image's own width and height, so the image turns in place:
		// one turn every 800 ms, repeated endlessly at a constant speed.
		loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setDuration(800);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		setVisibility(View.GONE);
		// If the activity has no content frame, the view is built but not attached here, and
		// showError changes nothing on screen.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null) {
			content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	static TextView button(Context context, int text, int padding) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.error_view_button);
		// Horizontal padding is three times the vertical. For example, a padding of 24 px gives 72
		// px at each side and 24 px at the top and bottom.
		button.setPadding(padding * 3, padding, padding * 3, padding);
		return button;
	}

	public void setRefreshButtonListener(View.OnClickListener listener) {
		onRefreshListener = listener;
	}

	public void setText(String text) {
		tipText = text;
		// While a refresh runs, the new text is only stored in tipText and the text on screen is
		// left alone.
		if (!isRefreshing) {
			tipTextView.setText(text);
		}
	}

	/** Shows the notice; a refresh that was running is reset so another tap can retry. */
	public void showError() {
		errorShown = true;
		setVisibility(View.VISIBLE);
		// bringToFront lifts the notice above siblings added to the content frame after it.
		bringToFront();
		post(new ErrorViewResetTask(this));
	}

	public void hideError() {
		errorShown = false;
		setVisibility(View.GONE);
		post(new ErrorViewResetTask(this));
	}
}
