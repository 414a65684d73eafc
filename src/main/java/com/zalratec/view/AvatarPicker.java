/*
 * Drives the avatar change flow: showChooser opens a PhotoSelectorDialog bound to the host
 * Activity or Fragment, and the host must forward its onActivityResult calls here. Picked or
 * captured images are then sent to the chooser for cropping, and the cropped file is uploaded
 * through UCManager. loadAvatar draws the user's current head image into the view given to
 * setAvatarView.
 */
package com.zalratec.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.activity.PhotoSelectorDialog;
import com.zalratec.control.UCManager;
import com.zalratec.utils.ImageOptions;
import com.utils.DensityUtils;

import java.io.File;

/**
 * 用户头像选择框
 */
public class AvatarPicker {
    private static final String logTag = AvatarPicker.class.getName();
    /**
     * Holds the running upload task so that a new crop result can pass the previous task to
     * DensityUtils.cancelTask before starting another upload.
     */
    private AsyncTask loadTask = null;
    Context context;
    private ImageView avatarView;
    private PhotoSelectorDialog photoChooser;
    private Looper mainLooper;

    public AvatarPicker(Context context, Object targetPicker) {
        this.context = context;
        avatarView = null;
        photoChooser = new PhotoSelectorDialog(context);
        photoChooser.setHost(targetPicker);
        if (targetPicker instanceof Activity) {
            mainLooper = ((Activity) targetPicker).getMainLooper();
        } else if (targetPicker instanceof Fragment) {
            // A Fragment host must already be attached, since its Activity supplies the looper;
            // any other host type leaves mainLooper null.
            mainLooper = ((Fragment) targetPicker).getActivity().getMainLooper();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, captures and crops end here without touching the chooser.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 100 is the gallery result and 101 is the camera result. Both are passed to the chooser
        // for cropping; 103 is the crop result, which is uploaded. Any other request code is ignored.
        switch (requestCode) {
            // 相册选取的图片
            case 100:
                if (data != null) {
                    Uri imageUri = data.getData();
                    // 裁剪图片
                    photoChooser.cropUri(imageUri);
                }
                break;
            // 拍照得到的图片
            case 101:
                // The camera case ignores the returned intent and crops the chooser's head file
                // instead.
                File file = photoChooser.getHeadFile();
                photoChooser.cropFile(file);
                break;
            // 裁剪好的头像上传
            case 103:
                DensityUtils.cancelTask(loadTask);
                loadTask = UCManager.getInstance().uploadHead(photoChooser.getHeadFile(), new HeadUploadListener(this));
                break;
        }
    }

    public void showChooser() {
        photoChooser.show();
    }

    public void loadAvatar() {
        // Does nothing until setAvatarView has supplied a target view.
        if(avatarView != null) {
            ImageLoader.getInstance().displayImage(UCManager.getInstance().getUserInfo().getHeadImg(), avatarView, ImageOptions.avatarOptions);
        }
    }

    public void setAvatarView(ImageView avatarView) {
        this.avatarView = avatarView;
    }
}
