/*
 * Answers whether packages are installed by asking the app context's PackageManager for their
 * PackageInfo. A lookup that throws counts as not installed.
 */
package com.priledor.style.picscollage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
  public static boolean isPackageInstalled(String packageName) {
    try {
      PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return info != null;
    }
    catch (Exception e) {
      return false;
    }
  }

  public static boolean isMarketInstalled() {
    PackageManager pm = AppContext.getContext().getPackageManager();
    boolean installed = false;
    try {
      PackageInfo packageInfo = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
      String label = (String) packageInfo.applicationInfo.loadLabel(pm);
      // The store package counts as installed only when its label loads and is not exactly
      // "Market". A missing package leaves the result false.
      installed = !(label == null || label.equals("Market"));
    } catch (PackageManager.NameNotFoundException e) {
      // not installed
    }

    return installed;
  }
  
}
