/*
 * Checks whether the platform's download provider package is enabled and opens its system settings
 * screen.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.utils.log.Logger;

public class DownloadManagerSettings {

  public static void openDownloadSettings(final Context c) {
    try {
      Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      localIntent.setData(Uri.parse("package:com.android.providers.downloads"));
      c.startActivity(localIntent);
    } catch (Exception e) {
      Logger.exception("DownloadManagerWrapper", e);
      // If the app details screen for that package cannot be opened, falls back to the general
      // list of installed apps.
      Intent localIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
      c.startActivity(localIntent);
    }
  }

  public static boolean isDownloadManagerEnabled(final Context c) {
    int i = 0;
    try {
      i = c.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
    } catch (Exception e) {
      Logger.exception("DownloadManagerWrapper", e);
    }
    // 2, 3 and 4 are the PackageManager disabled states (disabled, disabled by user, disabled
    // until used). If the lookup throws, i stays 0, the default state, and the manager counts as
    // enabled.
    return (i != 2) && (i != 3) && (i != 4);
  }
}
