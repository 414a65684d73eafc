/*
 * Shows a bottom selection dialog of the given items, adding nothing to BottomSelectDialog.
 */
package com.zalratec.widget;

import android.content.Context;

/**
 * 底部选择框的别名，选择回调即 BottomSelectDialog.ItemClickCallback
 */
public class PickerDialog extends BottomSelectDialog {
	public PickerDialog(Context context, String[] items) {
		super(context, items);
	}
}
