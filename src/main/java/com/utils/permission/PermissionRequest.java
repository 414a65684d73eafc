package com.utils.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.zalratec.ApiLevels;
import com.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the runtime permissions the app declares (storage and phone state) and reports the
 * outcome to a {@link PermissionCallback}. The system answer arrives in a headless fragment added
 * to the activity, so the activity needs no onRequestPermissionsResult of its own. Permissions
 * that are already granted, or a system below 23, give onPermissionGranted at once.
 */
public class PermissionRequest {

    private static final String TAG = PermissionRequest.class.getName();
    private static final String FRAGMENT_TAG = "permission_request";
    private static final int REQUEST_CODE = 0x51;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    private final Activity activity;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest from(Activity activity) {
        return new PermissionRequest(activity);
    }

    public void request(PermissionCallback callback) {
        // checkSelfPermission exists only from 23 on, so the system level is checked first
        List<String> missing = ApiLevels.getSdkInt() < Build.VERSION_CODES.M ? new ArrayList<String>() : missingPermissions();
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.callback = callback;
        // commitAllowingStateLoss lets the request start even after the activity saved its state,
        // where commit would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** The permissions of PERMISSIONS that the manifest declares and that are not granted yet. */
    @TargetApi(23)
    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> declared = info.requestedPermissions == null
                    ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
            for (String permission : PERMISSIONS) {
                // The system always refuses a permission missing from the manifest, so only
                // declared ones are asked for.
                if (declared.contains(permission)
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e.getMessage());
        }
        return missing;
    }

    /**
     * Asks once when it is created, reports the answer and removes itself.
     */
    @TargetApi(23)
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps permissions and callback across a configuration change,
            // so the answer still reaches the caller.
            setRetainInstance(true);
            if (permissions == null || callback == null) {
                // recreated by the system without its request: nothing to report to
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            PermissionCallback cb = callback;
            // Cleared first so that a second result for this fragment is ignored.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

            int granted = 0;
            String refusedForGood = null;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                } else if (refusedForGood == null && !shouldShowRequestPermissionRationale(perms[i])) {
                    refusedForGood = perms[i];
                }
            }
            if (refusedForGood != null) {
                // The hint comes before, and in addition to, the outcome callback.
                cb.showPermissionHint(refusedForGood);
            }
            // An empty result, as when the request is interrupted, counts as refused. For example,
            // 2 of 3 granted gives onPermissionPartial.
            if (grantResults.length > 0 && granted == grantResults.length) {
                cb.onPermissionGranted();
            } else if (granted > 0) {
                cb.onPermissionPartial();
            } else {
                cb.onPermissionRequired();
            }
        }
    }
}
