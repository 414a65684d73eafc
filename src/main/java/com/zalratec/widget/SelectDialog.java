/*
 * Builds a bottom-anchored, full-width dialog with an optional header above one tappable row per
 * item string. Each row captures its own index. A tap closes the dialog and then passes that index
 * to the listener, if one is set at that moment. The data object is only stored and returned, so
 * the caller can tie the dialog to what it acts on.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * 带标题的操作选择框：点击一项后以其序号通知 OnSelectListener 并关闭；data 保存调用方附带的数据
 */
public class SelectDialog extends Dialog {
	public interface OnSelectListener {
		void onRecordActionSelected(int action);
	}

	private TextView headerView;
	private LinearLayout itemContainer;
	private OnSelectListener selectListener;
	private Object data;

	public SelectDialog(Context context, String header, String[] items) {
		super(context);
		// The title feature must be removed before setContentView, because Android rejects window
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_list);
		Window win = getWindow();
		WindowManager.LayoutParams layoutParams = win.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(layoutParams);
		headerView = (TextView) findViewById(R.id.text_view_select_header);
		itemContainer = (LinearLayout) findViewById(R.id.layout_select_items);
		setHeader(header);
		int padding = DensityUtils.dip2px(16.0f);
		for (int i = 0; i < items.length; i++) {
			TextView itemView = new TextView(context);
			itemView.setText(items[i]);
			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setBackgroundResource(R.drawable.clickable_white);
			// Copied into a final local so each row's listener keeps its own index; for example,
			// the third row reports 2.
			final int action = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (selectListener != null) {
						selectListener.onRecordActionSelected(action);
					}
				}
			});
			itemContainer.addView(itemView);
		}
	}

	public void setHeader(String header) {
		headerView.setText(header);
		// A null or empty header hides the header view, so no blank band shows above the rows.
		headerView.setVisibility(TextUtils.isEmpty(header) ? View.GONE : View.VISIBLE);
	}

	public void setOnItemSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
