/*
 * Top panel of the personal center that switches between a logged-in look (avatar, name and
 * experience) and a logged-out look (login prompt and default avatar). The child views are looked
 * up after inflation, so showUser and showLoggedOut may only be called once inflation has
 * finished.
 */
package com.zalratec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.modal.PersonalInfo;
import com.zalratec.utils.ImageOptions;
import com.shuqi.cont1.R;

/**
 * 个人中心顶部：已登录时显示头像、昵称和经验，未登录时显示登录提示
 */
public class PersonalPanel extends LinearLayout {
	private ImageView headImageView;
	private TextView nameView;
	private TextView expView;

	public PersonalPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The three view fields stay null until this point.
		headImageView = (ImageView) findViewById(R.id.img_view_personal);
		nameView = (TextView) findViewById(R.id.text_view_panel_name);
		expView = (TextView) findViewById(R.id.text_view_panel_exp);
	}

	public void showUser(PersonalInfo info) {
		nameView.setText(info.getUserName());
		// The experience value is formatted into the string resource.
		expView.setText(getContext().getString(R.string.personal_exp, info.getExp()));
		expView.setVisibility(VISIBLE);
		// The avatar is loaded asynchronously by Universal Image Loader with the shared avatar
		// options.
		ImageLoader.getInstance().displayImage(info.getHeadImg(), headImageView, ImageOptions.avatarOptions);
	}

	public void showLoggedOut() {
		nameView.setText(R.string.personal_click_login);
		expView.setVisibility(GONE);
		// Cancels a pending avatar load so a late result cannot replace the default image.
		ImageLoader.getInstance().cancelDisplayTask(headImageView);
		headImageView.setImageResource(R.drawable.ic_default_avatar);
	}

	public ImageView getHeadImageView() {
		return headImageView;
	}
}
