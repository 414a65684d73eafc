package com.zalratec.widget.pull;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * The strip shown above (or below) the list while it is pulled or refreshing: a spinner and a
 * line of text. A header text set while refreshing is shown by refreshHeader and kept until the
 * refresh stops.
 */
public class LoadingLayout extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView textView;
	/**
	 * start selects the pull-down text for the top strip and the pull-up text for the bottom one.
	 */
	private final boolean start;
	private String headerText;

	LoadingLayout(Context context, boolean start) {
		super(context);
		this.start = start;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = DensityUtils.dpToPx(12);
		setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar);
		textView = new TextView(context);
		textView.setPadding(padding, 0, 0, 0);
		addView(textView);
		// The strip stays hidden until a pull or a refresh.
		setVisibility(View.GONE);
	}

	public void setHeaderText(String text) {
		headerText = text;
	}

	/**
	 * This only swaps the text and hides the spinner; it does not change visibility. Nothing
	 * happens when no header text is set.
	 */
	public void refreshHeader() {
		if (headerText != null) {
			progressBar.setVisibility(View.GONE);
			textView.setText(headerText);
		}
	}

	final void pulling(boolean ready) {
		progressBar.setVisibility(View.GONE);
		// ready means that a release now would start a refresh.
		textView.setText(ready ? R.string.pull_to_refresh_release
				: (start ? R.string.pull_to_refresh_pull_down : R.string.pull_to_refresh_pull_up));
		setVisibility(View.VISIBLE);
	}

	final void refreshing() {
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(R.string.pull_to_refresh_refreshing);
		setVisibility(View.VISIBLE);
	}

	final void reset() {
		// The header text is cleared so it does not carry over into the next refresh.
		headerText = null;
		setVisibility(View.GONE);
	}
}
