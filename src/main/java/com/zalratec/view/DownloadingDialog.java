/*
 * Bottom-docked, full-width dialog that reports a book download, pairing a progress bar and
 * percent label with a status line chosen from the job status.
 */
package com.zalratec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.modal.CacheJob;
import com.shuqi.cont1.R;

public class DownloadingDialog extends Dialog {
	private TextView statusView;
	private TextView percentView;
	private ProgressBar progressBar;

	public DownloadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_book_downloading);

		statusView = (TextView) findViewById(R.id.text_view_book_downloading);
		percentView = (TextView) findViewById(R.id.text_view_downloading_percent);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_book_downloading);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A light dim of 0.2 keeps the page behind the dialog visible.
		lp.dimAmount = 0.2f;
		this.onWindowAttributesChanged(lp);
		window.setBackgroundDrawableResource(R.color.transparent);
	}

	/**
	 * Both views show the same number: setPercent(42) puts the bar at 42 and the label at "42%".
	 * Whether that fills the bar depends on the bar's max, which is 100 unless the layout sets
	 * another.
	 */
	public void setPercent(int percent) {
		progressBar.setProgress(percent);
		percentView.setText(new StringBuilder().append(percent).append("%")
				.toString());
	}

	/**
	 * Only WAITING and PAUSE get their own text; every other status, finished or failed ones
	 * included, shows the downloading string.
	 */
	public void setStatus(CacheJob.Status status) {
		switch (status) {
		case WAITING:
			statusView.setText(getContext().getString(R.string.book_waiting));
			break;
		case PAUSE:
			statusView.setText(getContext().getString(R.string.book_paused));
			break;
		default:
			statusView.setText(getContext().getString(R.string.book_downloading));
			break;
		}
	}

}
