/*
 * A RadioGroup that reports selections to one ColorModeListener. An internal checked-change
 * listener forwards each newly checked button once. Every report goes through notifyChecked, which
 * calls the listener's three methods in a fixed order. checkedId follows the selected id through
 * check() and after each button click, and reportedId keeps the last id reported so repeated
 * callbacks are dropped.
 */
package com.zalratec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 单选组：选中变化通过 ColorModeListener 通知；打开 setSameCheckedEnable 后再次点击已选中的按钮也会通知
 */
public class IRadioGroup extends RadioGroup {
	public interface ColorModeListener {
		default void onColorModeChanged(IRadioGroup group, int checkedId) {
		}

		default void onModeChecked(IRadioGroup group, int modeId) {
		}

		default void onCheckedChanged(IRadioGroup group, int checkedId) {
		}
	}

	/**
	 * -1 means no button is selected.
	 */
	int checkedId = -1;
	boolean reclickEnabled = false;
	private ColorModeListener modeListener;
	/**
	 * Reset to -1 when the selection is cleared, so checking the same button again later is
	 * reported again.
	 */
	private int reportedId = -1;

	public IRadioGroup(Context context) {
		super(context);
		init();
	}

	public IRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Set through super because this class's own setOnCheckedChangeListener takes a
		// ColorModeListener and only stores it.
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// RadioGroup 在 check() 时会为取消的旧按钮和新按钮各回调一次或多次，只通知一次真正选中的按钮
				View button = findViewById(id);
				// An id of -1 only resets reportedId; otherwise the id must belong to a checked
				// RadioButton and differ from the last report. A second callback for the same
				// checked id is dropped.
				if (id == -1 || button instanceof RadioButton && ((RadioButton) button).isChecked() && id != reportedId) {
					reportedId = id;
					if (id != -1) {
						notifyChecked(id);
					}
				}
			}
		});
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child instanceof RadioButton) {
			// One wrapper per added RadioButton replaces any click listener the button had before
			// it was added.
			final RadioGroupClickListener clickListener = new RadioGroupClickListener(this);
			// checkedId 在点击处理之后才更新，这样点击时它仍是点击前选中的按钮
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onClick(v);
					checkedId = getCheckedRadioButtonId();
				}
			});
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Picks up a button checked in the layout XML.
		checkedId = getCheckedRadioButtonId();
	}

	@Override
	public void check(int id) {
		super.check(id);
		checkedId = id;
	}

	public void setCheckedId(int id) {
		check(id);
	}

	public void setOnCheckedChangeListener(ColorModeListener listener) {
		modeListener = listener;
	}

	public void setSameCheckedEnable(boolean enable) {
		reclickEnabled = enable;
	}

	void onCheckedButtonReclicked(int id) {
		notifyChecked(id);
	}

	private void notifyChecked(int id) {
		// Nothing is reported without a listener; with one, all three methods are called for every
		// report.
		if (modeListener != null) {
			modeListener.onColorModeChanged(this, id);
			modeListener.onModeChecked(this, id);
			modeListener.onCheckedChanged(this, id);
		}
	}
}
