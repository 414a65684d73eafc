package com.zalratec.activity.readview;

import android.view.View;

import com.zalratec.setting.ReadSetting;

/**
 * Binds the rotation button of a menu: a click switches the reading orientation between portrait
 * and landscape and applies it.
 */
public class RotationHelper implements View.OnClickListener {

    private BaseReadViewActivity activity;

    public void bind(View v, BaseReadViewActivity w) {
        this.activity = w;
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            // The stored setting is flipped first, so applyOrientation reads the new value.
            ReadSetting.getInstance().setPortrait(!ReadSetting.getInstance().isPortrait());
            activity.applyOrientation();
        }
    }
}
