package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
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

/**
 * The reader's chapter error notice over the activity's content: the error text, refresh, change
 * source and back. It adds itself hidden when built.
 */
public class ErrorContentView extends FrameLayout {
	final Context context;
	final TextView tipTextView;
	final ImageView loadingView;
	final Animation loadingAnimation;
	private final TextView changeSourceButton;
	private final TextView backButton;
	View.OnClickListener onRefreshListener;
	String tipText;
	boolean isRefreshing = false;
	boolean errorShown = false;

	public ErrorContentView(Activity activity) {
		super(activity);
		context = activity;
		setBackgroundColor(Color.WHITE);
		setClickable(true);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				activity.getResources().getDisplayMetrics());
		LinearLayout box = new LinearLayout(activity);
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
		box.addView(tipTextView);
		TextView refreshButton = button(activity, R.string.refresh, padding);
		refreshButton.setOnClickListener(new ErrorContentRefreshListener(this));
		box.addView(refreshButton);
		changeSourceButton = button(activity, R.string.error_change_source, padding);
		changeSourceButton.setId(R.id.button_error_changesource);
		box.addView(changeSourceButton);
		backButton = button(activity, R.string.error_back, padding);
		box.addView(backButton);
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setDuration(800);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		setVisibility(View.GONE);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null) {
			content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	private static TextView button(Context context, int text, int padding) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.error_view_button);
		button.setPadding(padding * 3, padding, padding * 3, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		button.setLayoutParams(params);
		return button;
	}

	public void setRefreshButtonListener(View.OnClickListener listener) {
		onRefreshListener = listener;
	}

	public void setChangesourceButtonLisntener(View.OnClickListener listener) {
		changeSourceButton.setOnClickListener(listener);
	}

	public void setBackButtonLisntener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setText(String text) {
		tipText = text;
		if (!isRefreshing) {
			tipTextView.setText(text);
		}
	}

	/** Shows the notice after delayMillis; a running refresh is reset so another tap can retry. */
	public void show(int delayMillis) {
		errorShown = true;
		if (delayMillis <= 0) {
			new ErrorContentShowTask(this).run();
		} else {
			postDelayed(new ErrorContentShowTask(this), delayMillis);
		}
		post(new ErrorContentResetTask(this));
	}

	public void hide() {
		errorShown = false;
		setVisibility(View.GONE);
		post(new ErrorContentResetTask(this));
	}

	static class ErrorContentShowTask implements Runnable {
		final ErrorContentView owner;

		ErrorContentShowTask(ErrorContentView owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			if (owner.errorShown) {
				owner.setVisibility(View.VISIBLE);
				owner.bringToFront();
			}
		}
	}
}
