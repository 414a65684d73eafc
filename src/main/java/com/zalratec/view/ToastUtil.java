/*
 * Shows a title and a message in a single shared custom toast placed at the bottom, 130 dp up,
 * across the full width. The first call inflates the layout, creates the toast and shows it. Later
 * calls reset the two texts and show the same toast again, until cancel drops the toast and its
 * views so the next call builds them anew. All state is static, so every caller shares the one
 * toast.
 */
package com.zalratec.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

public class ToastUtil {
	protected static Toast toast = null;
	private static String lastMessage;
	private static long lastShowTime = 0;
    private static TextView titleView;
    private static TextView infoView;
    private static View toastView;

    public static void show(Context context, String title, String info) {
		try {
			// Only the call that creates the toast uses the context passed in; later calls ignore
			// it.
			if (toast == null) {
				toast = new Toast(context);
				LayoutInflater inflate =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				toastView = inflate.inflate(R.layout.view_toast_bg, null);
				toastView.setBackgroundResource(R.color.transparent);
				titleView = (TextView)toastView.findViewById(R.id.view_toast_title_txt);
				infoView = (TextView)toastView.findViewById(R.id.view_toast_info_txt);
				titleView.setText(title);
				infoView.setText(info);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, DensityUtils.dpToPx(130));
				toast.setView(toastView);
				toast.show();
			} else {
	            // A repeat of the last info text also updates lastShowTime, while a new text is
	            // stored as lastMessage for the next comparison.
	            if (info.equals(lastMessage))
	            {
	                long nowTime = System.currentTimeMillis();
	                if (nowTime - lastShowTime > 0) {
	                    titleView.setText(title);
	                    infoView.setText(info);
	                    toast.show();
	                }
	                lastShowTime = nowTime;

	            } else {
	                lastMessage = info;
	                titleView.setText(title);
	                infoView.setText(info);
	                toast.show();
	            }
	        }
		} catch (Exception e) {

		}
	}

    /**
     * Clears every static reference, so the next show creates a fresh toast from the context
     * passed to that call.
     */
    public static void cancel() {
		if (toast!=null) {
			toast.cancel();
            toast=null;
            toastView = null;
            titleView = null;
            infoView = null;
        }
	}
}
