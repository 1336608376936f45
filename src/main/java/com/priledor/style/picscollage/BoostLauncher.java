/*
 * Starts the app's tool screens (CPU cooler, battery saver, junk clean, memory boost, camera,
 * themes, lock and organizer entries) from a given origin string. Most launchers first cancel
 * their own notifications, then record whether the origin was the tools entrance in shared static
 * state read by isNotFromTools. Cleaners whose result is still valid open a shared promote page;
 * otherwise the method picks a scan or detail screen, and each started intent carries the origin
 * extra.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.cpucooler.CpuDetailActivity;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.junkclean.JunkDetailActivity;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostActivity;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

public final class BoostLauncher {
  /**
   * -1 until a launcher records an origin, then 1 for "ENTRANCE_VALUE_TOOLS" and 0 for any other
   * origin, including null.
   */
  private static int entranceSource = -1;

  private static void recordEntrance(String entrance) {
    if (TextUtils.equals("ENTRANCE_VALUE_TOOLS", entrance)) {
      entranceSource = 1;
      return;
    }
    entranceSource = 0;
  }

  /**
   * True both before any launch (-1) and after a non-tools origin (0).
   */
  public static boolean isNotFromTools() {
    return entranceSource != 1;
  }

  public static void launchCpuCooler(Context context, String origin) {
    cancelNotification(context, 803011);
    recordEntrance(origin);
    // When isCoolerNotRunning() returns false, the promote page is shown with the "optimized"
    // strings instead of any scan screen.
    if (!CpuCoolerHelper.getInstance().isCoolerNotRunning()) {
      String featureTitle = context.getString(AppResources.StringRes.cpucooler_appbar_title);
      String successTitle = context.getString(AppResources.StringRes.optimized);
      String successMsg = context.getString(AppResources.StringRes.cpu_result_done_subtitle_no_app);
      AdChanceHelper.reportChance(1, "Toggle_BoostDone", 1);
      PromoteHelper.launchPromotePage(context, origin, "CpuCooler", featureTitle, successTitle, successMsg);
      return;
    }
    // The detail screen is reused only when cooling is not yet due and a previous scan left app
    // memory entries; otherwise a fresh scan starts.
    if (!CpuCoolerHelper.getInstance().isCoolingDue() && CpuCoolerHelper.getInstance().appMemories.size() > 0) {
      Intent intent = new Intent(context, CpuDetailActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
      intent.putExtra("EXTRA_KEY_ORIGIN", origin);
      context.startActivity(intent);
      return;
    }
    Intent intent = new Intent(context, CpuScanActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
    intent.putExtra("EXTRA_KEY_ORIGIN", origin);
    context.startActivity(intent);
  }

  public static void launchBatterySaver(Context context, String origin) {
    // The plain entrance always reports not-from-charging.
    launchBatterySaverScan(context, origin, false);
  }

  public static void launchBatterySaverScan(Context context, String origin, boolean fromCharging) {
    // Both battery notifications are cleared before the scan screen opens.
    cancelNotification(context, 803022);
    cancelNotification(context, 803023);
    recordEntrance(origin);
    AdChanceHelper.reportChance(1, "Toggle_BoostDone", 1);
    Intent intent = new Intent(context, BatterySaverScanActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
    intent.putExtra("EXTRA_KEY_ORIGIN", origin);
    intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", fromCharging);
    context.startActivity(intent);
  }

  /**
   * Restarts this app's own launch intent in a cleared task with a flag asking it to jump to the
   * camera.
   */
  public static void openCamera(String origin) {
    recordEntrance(origin);
    String packageName = AppContext.getContext().getPackageName();
    Intent intent = QuickAppManager.getInstance().getQuickApp(packageName).getLaunchIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("jump_to_camera", true);
    AppContext.getContext().startActivity(intent);
  }

  public static void openThemes(String origin) {
    recordEntrance(origin);
    String packageName = AppContext.getContext().getPackageName();
    Intent intent = QuickAppManager.getInstance().getQuickApp(packageName).getLaunchIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The remote value defaults to "new_theme", so the themes tab extras are added unless the
    // config returns something else.
    if (TextUtils.equals("new_theme", RemoteConfig.getString("Toggle", "toggle_notification_keyboard_description", "new_theme"))) {
      intent.putExtra("kbd_jump", 1);
      intent.putExtra("home_main_show_themes_tab", true);
    }
    AppContext.getContext().startActivity(intent);
  }

  public static void openCameraMirror(Context context, String origin) {
    recordEntrance(origin);
    // An implicit action intent limited to this package, so only this app's matching activity can
    // receive it.
    Intent intent = new Intent();
    intent.setAction("camera_mirror");

    intent.setPackage(AppContext.getContext().getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("back_to_tools_activity", true);
    context.startActivity(intent);
  }

  public static void launchJunkClean(Context context, String origin) {
    cancelNotification(context, 803009);
    cancelNotification(context, 803008);
    cancelNotification(context, 803007);
    recordEntrance(origin);
    AdChanceHelper.reportChance(1, "Toggle_BoostDone", 1);
    // A clean already valid in this session skips scanning and goes straight to the promote page
    // with an empty message.
    if (JunkCleanPrefs.isCleanValidInSession()) {
      String featureTitle = DensityUtil.getString(AppResources.StringRes.clean_uppercase);
      String successTitle = DensityUtil.getString(AppResources.StringRes.optimized);
      PromoteHelper.launchPromotePage(context, origin, "JunkClean", featureTitle, successTitle, "");
      return;
    }
    // Without a valid stored scan result the scan screen runs; with one, the detail screen shows
    // it directly.
    if (!JunkScanManager.getInstance().scanResult.isValid()) {
      Intent intent = new Intent(context, JunkScanActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
      intent.putExtra("EXTRA_KEY_ORIGIN", origin);
      context.startActivity(intent);
      return;
    }
    Intent intent = new Intent(context, JunkDetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
    intent.putExtra("EXTRA_KEY_ORIGIN", origin);
    context.startActivity(intent);
  }

  public static void launchMemoryBoost(Context context, String origin) {
    cancelNotification(context, 803018);
    cancelNotification(context, 803020);
    cancelNotification(context, 803019);
    recordEntrance(origin);
    AdChanceHelper.reportChance(1, "Toggle_BoostDone", 1);
    // Same session rule as junk clean: an earlier valid boost leads to the promote page rather
    // than a new boost.
    if (NormalBoostProvider.isCleanValidInCurrentSession()) {
      String featureTitle = context.getString(AppResources.StringRes.memory_name);
      String successTitle = context.getString(AppResources.StringRes.optimized);
      PromoteHelper.launchPromotePage(context, origin, "MemoryBoost", featureTitle, successTitle, "");
      return;
    }
    Intent intent = new Intent(context, NormalBoostActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
    intent.putExtra("EXTRA_KEY_ORIGIN", origin);
    context.startActivity(intent);
  }

  public static void launchEntrance(Activity activity, String entrance) {
    // A lock already set up opens its home; otherwise the guide, and either one gets the entrance extra.
    if (AppLockProvider.isPasswordAlreadySet()) {
      activity.startActivity(new Intent(activity, EntranceActivityA.class).putExtra("INTENT_EXTRA_ENTRANCE", entrance));
      return;
    }
    activity.startActivity(new Intent(activity, AppLockGuideDoneActivity.class).putExtra("INTENT_EXTRA_ENTRANCE", entrance));
  }

  /**
   * Unlike the other launchers this does not record the entrance, and the supported branch omits
   * the entrance extra.
   */
  public static void launchSecondaryScan(Context context, String entrance) {
    if (OrganizerPermission.isSupported()) {
      Intent intent = new Intent(context, NotificationBlockedActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
      return;
    }
    Intent intent = new Intent(context, OrganizerGuideActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("INTENT_EXTRA_ENTRANCE", entrance);
    context.startActivity(intent);
  }

  private static void cancelNotification(Context context, int notificationId) {
    // getSystemService may return null, in which case nothing is cancelled.
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.cancel(notificationId);
    }
  }
}
