/*
 * Adds change-source and back buttons under the inherited refresh button, each with a top margin
 * of the shared padding. show sets errorShown, then makes the notice visible either at once or
 * after a delay. hide clears the flag, so a delayed show that fires after hide finds it false and
 * does nothing. Both post an ErrorContentResetTask to run after the current message.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;

/**
 * The reader's chapter error notice over the activity's content: the error text, refresh, change
 * source and back. It adds itself hidden when built.
 */
public class ErrorContentView extends ErrorView {
	private final TextView changeSourceButton;
	private final TextView backButton;

	public ErrorContentView(Activity activity) {
		super(activity);
		// The inherited refresh button gets fresh layout params with a top margin, and this
		// subclass's listener replaces the one ErrorView set.
		spaced(refreshButton, padding);
		refreshButton.setOnClickListener(new ErrorContentRefreshListener(this));
		changeSourceButton = spaced(button(activity, R.string.error_change_source, padding), padding);
		changeSourceButton.setId(R.id.button_error_changesource);
		box.addView(changeSourceButton);
		backButton = spaced(button(activity, R.string.error_back, padding), padding);
		box.addView(backButton);
	}

	/**
	 * Replaces the button's layout params, so any earlier params are lost. It returns the same
	 * button so the call can be chained.
	 */
	private static TextView spaced(TextView button, int padding) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		button.setLayoutParams(params);
		return button;
	}

	public void setChangesourceButtonLisntener(View.OnClickListener listener) {
		changeSourceButton.setOnClickListener(listener);
	}

	public void setBackButtonLisntener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	/** Shows the notice after delayMillis; a running refresh is reset so another tap can retry. */
	public void show(int delayMillis) {
		errorShown = true;
		// A zero or negative delay shows the notice at once. For example, show(300) waits 300 ms
		// and then shows only if hide has not run in the meantime.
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
			// Re-checked at run time so that a hide between posting and running cancels the show.
			if (owner.errorShown) {
				owner.setVisibility(View.VISIBLE);
				owner.bringToFront();
			}
		}
	}
}
