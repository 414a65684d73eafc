package com.utils.permission;

/**
 * The outcome of a {@link PermissionRequest}.
 */
public interface PermissionCallback {
    /** Every permission asked for is granted. */
    void onPermissionGranted();

    /** Some were granted, some refused. */
    void onPermissionPartial();

    /** None was granted. */
    void onPermissionRequired();

    /** The user refused the permission for good; only the system settings can grant it now. */
    void showPermissionHint(String permission);
}
