/*
 * A single-field text editor that is started for a result. start passes the title, initial
 * content, input type and maximum length as extras. save returns the edited text under the key
 * data, with RESULT_OK, once validate accepts it. Button taps, text changes and editor actions are
 * handled by separate listener classes that receive this activity.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;

public class EditorActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitsListener {


	/**
	 * 0 means no length limit in validate.
	 */
	private int maxLength = 0;
	@AutoFind(id = R.id.actionbar_content)
	TextView titleView;
	@AutoFind(id = R.id.edit_text_content)
	EditText contentEditText;
	@AutoFind(id = R.id.text_view_cancel)
	View cancelView;
	@AutoFind(id = R.id.text_view_save)
	View saveView;
	@AutoFind(id = R.id.img_button_clear)
	View clearButton;
	@AutoFind(id = R.id.view_status)
	private View statusBarView;

	public static void start(Activity activity, int requestCode, String title,
			String content, int inputType, int maxLength) {
		Intent intent = new Intent(activity, EditorActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("type", inputType);
		intent.putExtra("len", maxLength);
		DensityUtils.startActivityForResult(activity, intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);
		setContentLayout(R.layout.activity_editor, false);
		FitSystemWindowsLinearLayout mLayout = (FitSystemWindowsLinearLayout) findViewById(R.id.main_layout);
        mLayout.setFitsListener(this);
		
		// A missing type defaults to plain text, and a missing len to 0, which means no limit.
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		int type = getIntent().getIntExtra("type", InputType.TYPE_CLASS_TEXT);
		maxLength = getIntent().getIntExtra("len", 0);
		titleView.setText(title);
		cancelView.setOnClickListener(new EditorSaveClickListener(this));
		saveView.setOnClickListener(new EditorSubmitClickListener(this));
		contentEditText.setInputType(type);
		contentEditText.addTextChangedListener(new EditorTextWatcher(this));
		contentEditText.setOnEditorActionListener(new EditorActionListener(this));
		clearButton.setOnClickListener(new EditorClearClickListener(this));
		// Prefilled content places the cursor at its end.
		if (content != null) {
			contentEditText.setText(content);
			contentEditText.setSelection(content.length());
		}
	}

	void save() {
		if (validate(contentEditText.getText().toString(), contentEditText.getInputType(), maxLength)) {
			Intent intent = new Intent();
			intent.putExtra("data", contentEditText.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Runs its checks in order and shows a toast only for the first that fails: empty input,
	 * length over maxLength when it is non-zero, a phone class that is not a phone number, then an
	 * email variation that is not an email address. Class and variation are read through their
	 * masks, so TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS reaches the email check even
	 * with a flag such as multi-line added.
	 */
	public boolean validate(CharSequence data, int inputType,
			int maxLength) {
		if (StringUtils.isEmpty(data)) {
			Toast.makeText(this, getString(R.string.err_input_empty), Toast.LENGTH_SHORT).show();
		} else if (maxLength != 0
				&& data.length() > maxLength) {
			Toast.makeText(
					this, DensityUtils.formatString(getString(R.string.err_input_too_long,
									maxLength)), Toast.LENGTH_SHORT).show();
		} else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE
				&& !StringUtils.isPhoneNumber(data)) {
			Toast.makeText(this, getString(R.string.err_format),
					Toast.LENGTH_SHORT).show();
		} else if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				&& !StringUtils.isEmail(data)) {
			Toast.makeText(
					this,
					getString(R.string.err_format,
							maxLength), Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the status-bar spacer's height to the top inset, then returns true.
	 */
	@Override
	public boolean onFitSystemWindows(Rect insets) {
		if (statusBarView != null) {
			ViewGroup.LayoutParams mLayoutParams = statusBarView.getLayoutParams();
			if (mLayoutParams != null) {
				mLayoutParams.height = insets.top;
				statusBarView.setLayoutParams(mLayoutParams);
			}
		}
		return true;
	}
}
