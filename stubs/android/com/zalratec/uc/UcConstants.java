package com.zalratec.uc;

/**
 * Plain stand-in for the constants of the account SDK the app was built against; sign-in itself goes
 * through the member API (UCManager, UCActivity), so these only identify the app to it.
 */
public class UcConstants {
    public static final int appId = 1;
    public static final boolean flag = false;
}
