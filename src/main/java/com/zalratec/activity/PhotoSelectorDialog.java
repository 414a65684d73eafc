/*
 * Bottom-anchored dialog for getting a head picture from the album or the camera and cropping it.
 * Each step builds an Intent and passes it to launchForResult, which starts it from the host
 * Fragment or Activity when one is set, else from the constructor's context, so results reach that
 * component's onActivityResult with request code 100 for the album, 101 for the camera and 103 for
 * the crop. Camera and crop output both target head.jpg under the storage base directory. Cropping
 * is not reached from the dialog's buttons; cropFile or cropUri must be called from outside.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.storage.StorageUtils;

import java.io.File;

public class PhotoSelectorDialog extends Dialog implements View.OnClickListener {
    private TextView albumsView = null;
    private TextView cameraView = null;
    /**
     * The context given to the constructor, used to start activities when no host is set.
     */
    private Context context = null;
    /**
     * An optional Fragment or Activity that receives results instead of the context; it must be
     * set through setHost before a button is tapped to take effect.
     */
    private Object host = null;

    public PhotoSelectorDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void pickFromAlbum() {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        launchForResult(intent, 100);
    }

    protected void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full photo to the head file instead of returning only a thumbnail
        // in the result.
        intent.putExtra("output", getOutputUri(intent));
        launchForResult(intent, 101);
    }

    public File getHeadFile() {
        return new File(StorageUtils.getInstance().getBaseDir(), "head.jpg");
    }

    public Uri getOutputUri(Intent intent) {
        return DensityUtils.getUriForFile(getHeadFile(), intent);
    }

    protected void initViews() {
        this.cameraView = (TextView) findViewById(R.id.textview_from_camera);
        this.albumsView = (TextView) findViewById(R.id.textview_from_albums);
        this.cameraView.setOnClickListener(this);
        this.albumsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_from_albums:
                pickFromAlbum();
                return;
            case R.id.textview_from_camera:
                takePhoto();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_selector);
        initViews();
        // Full width, wrap height, at the screen's bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomPopupAnimation);
        getWindow().setBackgroundDrawable(null);
    }

    public void setHost(Object host) {
        this.host = host;
    }

    // Results go to the host if one is set, otherwise to the owning activity
    public void launchForResult(Intent intent, int requestCode) {
        // A non-null host that is neither a Fragment nor an Activity starts nothing, and the
        // context is not tried.
        if (this.host != null) {
            if (this.host instanceof Fragment) {
                ((Fragment) this.host).startActivityForResult(intent, requestCode);
            }
            if (this.host instanceof Activity) {
                ((Activity) this.host).startActivityForResult(intent, requestCode);
            }
            return;
        }
        // With no host and a context that is not an Activity, nothing is started.
        if (this.context instanceof Activity) {
            ((Activity) this.context).startActivityForResult(intent, requestCode);
        }
    }

    public void cropFile(File photoFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        launchCrop(intent, DensityUtils.getUriForFile(photoFile, intent));
    }

    public void cropUri(Uri uri) {
        launchCrop(new Intent("com.android.camera.action.CROP"), uri);
    }

    private void launchCrop(Intent intent, Uri uri) {
        // The dialog is hidden, not dismissed, before the cropper opens.
        hide();
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Square 1:1 crop scaled to 150 by 150 pixels; with return-data false the result is
        // written to the head file rather than carried inside the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);
        intent.putExtra("output", getOutputUri(intent));
        intent.putExtra("noFaceDetection", true);
        launchForResult(intent, 103);
    }
}
