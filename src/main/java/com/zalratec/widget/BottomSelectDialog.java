/*
 * Shows a full-width dialog pinned to the bottom of the window, listing text rows plus a separate
 * cancel view, and reports which row was tapped. initView sets up the window and reads the colors
 * and sizes that setItems then applies to every row it builds. Rows are TextViews with thin
 * dividers only between them, so item i sits at child index 2i, which highlightItem relies on. Row
 * taps go through ItemClickListener to itemSelectListener with the row index, the cancel view goes
 * through CancelClickListener to clickListener, and both paths dismiss the dialog.
 */
package com.zalratec.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

public class BottomSelectDialog extends Dialog implements View.OnClickListener {
	public interface ItemClickCallback {
		public void onItemSelected(int id);
	}

	protected Context context;
	private View cancelView;
	private LinearLayout itemContainer;
	private int padding;
	private int normalTextColor;
	private int textSize;
	private int dividerHeight;
	int highlightTextColor;

	/**
	 * Package-private so CancelClickListener can read it; it receives the cancel view's id when
	 * that view is tapped.
	 */
	ItemClickCallback clickListener = null;
	/**
	 * Read by ItemClickListener with the tapped row index, and by onClick with a view id.
	 */
	ItemClickCallback itemSelectListener = null;

	private boolean cancelHidden = false;// 是否隐藏底部的取消选项， 默认不隐藏

	/**
	 * A highlight index of -1 matches no row, so every row starts in the normal color; null or
	 * empty items leave the container as inflated.
	 */
	public BottomSelectDialog(Context context, String[] items) {
		super(context);
		initView(context);
		setItems(items, -1);
	}

	private void initView(Context context) {
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_bottom);
		Window win = getWindow();
		WindowManager.LayoutParams layoutParams = win.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(layoutParams);
		win.setWindowAnimations(R.style.BottomPopupAnimation);
		win.setBackgroundDrawable(null);
		cancelView = (View) findViewById(R.id.textview_cancle);
		itemContainer = (LinearLayout) findViewById(R.id.layout_items);
		cancelView.setOnClickListener(new CancelClickListener(this));

		// setItems uses the colors and sizes read below, so initView must run before any rows are
		// built.
		Resources resources = context.getResources();
		padding = DensityUtils.dip2px(20.0f);
		normalTextColor = ContextCompat.getColor(context, R.color.text_dark_gray_color);
		TypedValue typedValue = new TypedValue();
		// The theme attribute is resolved with references followed, which yields the color
		// resource id that ContextCompat then loads.
		getContext().getTheme().resolveAttribute(R.attr.dialog_btn_highlight_textColor, typedValue, true);
		highlightTextColor = ContextCompat.getColor(context, typedValue.resourceId);
		textSize = resources.getDimensionPixelSize(R.dimen.small_text_size);
		dividerHeight = DensityUtils.dip2px(0.5f);
	}

	@Override
	public void onClick(View v) {
		if (itemSelectListener != null) {
			itemSelectListener.onItemSelected(v.getId());
		}
		dismiss();
	}

	public void setItems(String[] items, int highlightIndex) {
		if (items == null || items.length == 0)
			return;
		itemContainer.removeAllViews();
		TextView itemView;
		for (int i = 0; i < items.length; i++) {
			itemView = new TextView(context);
			itemView.setText(items[i]);
			if (i == highlightIndex) {
				itemView.setTextColor(highlightTextColor);
			} else {
				itemView.setTextColor(normalTextColor);
			}
			// textSize already holds pixels, so it is applied in PX units to avoid scaling it a
			// second time.
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setBackgroundResource(R.drawable.clickable_white);
			itemView.setOnClickListener(new ItemClickListener(this, i));
			itemContainer.addView(itemView);
			// No divider follows the last row: three items give five children, namely item,
			// divider, item, divider, item.
			if (i + 1 == items.length)
				continue;
			View divider = new View(context);
			divider.setBackgroundColor(Color.argb(0, 0xee, 0xee, 0xee));
			divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
			itemContainer.addView(divider);
		}

	}

	public void highlightItem(int i) {
		// Example: i = 2 gives index 4, the third row. With three rows there are five children, so
		// i = 3 (index 6) returns with no change, and a negative i matches no even index, leaving
		// every row in the normal color.
		int index = i << 1;// 因为有分割线,所以乘以2
		final int childCount = itemContainer.getChildCount();
		if (index >= childCount)
			return;
		for (int j = 0; j < childCount; j += 2) {
			View child = itemContainer.getChildAt(j);
			if (child instanceof TextView) {
				if (j == index) {
					((TextView) child).setTextColor(highlightTextColor);
				} else {
					((TextView) child).setTextColor(normalTextColor);
				}
			}
		}
	}

	public void setClickListener(ItemClickCallback clickListener) {
		this.clickListener = clickListener;
	}

	public void setItemSelectListener(ItemClickCallback itemSelectListener) {
		this.itemSelectListener = itemSelectListener;
	}

	@Override
	public void show() {
		if (cancelHidden)
			cancelView.setVisibility(View.GONE);
		super.show();
	}

	/**
	 * The highlight is applied before the dialog is shown, so it opens with that row already
	 * marked.
	 */
	public void showWithSelection(int i) {
		highlightItem(i);
		show();
	}

}
