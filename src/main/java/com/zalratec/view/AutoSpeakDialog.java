/*
 * Shows a bottom-anchored, full-width panel for text-to-speech: a voice-role radio group, a speed
 * seek bar and an exit control. Each change is written straight to the shared ReadSetting
 * singleton by RoleChangeListener and SpeedChangeListener. show() copies the stored role and speed
 * back into the controls before showing. The optional AutoSpeakListener hears when the panel is
 * shown or stopped and when exit is clicked.
 */
package com.zalratec.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.zalratec.setting.ReadSetting;
import com.shuqi.cont1.R;

public class AutoSpeakDialog extends Dialog {

	/**
	 * Indexed by the stored speak role, so role 0 checks the female button and 1 the male one, the
	 * same mapping RoleChangeListener writes; any other stored role throws
	 * ArrayIndexOutOfBoundsException in show().
	 */
	private static final int[] RADIO_IDS = new int[]{R.id.radio_role_female, R.id.radio_role_male};

	private IRadioGroup roleGroup;
	private SeekBar speedBar;

	AutoSpeakListener listener = null;

	public AutoSpeakDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_auto_speak);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values: full screen width, height of the
		// content.
		lp.width = -1;
		lp.height = -2;
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		this.onWindowAttributesChanged(lp);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setWindowAnimations(R.style.BottomPopupAnimation);
		// While the panel has focus, the volume keys change the media stream that speech plays on
		// rather than the ringer.
		window.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setCanceledOnTouchOutside(true);

		roleGroup = (IRadioGroup) findViewById(R.id.radio_group_role_type);
		roleGroup.setOnCheckedChangeListener(new RoleChangeListener(this));

		speedBar = (SeekBar) findViewById(R.id.seek_bar_speed);
		// Seeds the bar from the stored speed; SpeedChangeListener skips non-user progress
		// changes, so this does not write the value back.
		speedBar.setProgress(ReadSetting.getInstance().getSpeakSpeed());
		speedBar.setOnSeekBarChangeListener(new SpeedChangeListener(this));

		findViewById(R.id.text_view_exit).setOnClickListener(new ExitClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		if (listener != null) {
			listener.onDialogStopped();
		}
	}

	public void setListener(AutoSpeakListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		// The guard stops repeated show() calls from re-seeding the controls and notifying the
		// listener twice; each fresh show reloads values that may have changed elsewhere.
		if (!isShowing()) {
			if (speedBar != null) {
				speedBar.setProgress(ReadSetting.getInstance().getSpeakSpeed());
			}
			if (roleGroup != null) {
				roleGroup.check(RADIO_IDS[ReadSetting.getInstance().getSpeakRole()]);
			}
			super.show();
			if (listener != null) {
				listener.onDialogShown();
			}
		}
	}

	public interface AutoSpeakListener {
		void onDialogShown();

		void onDialogStopped();

		void onExit();
	}
}
