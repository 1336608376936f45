/*
 * Resolves package names and intent URIs into ApplicationInfo objects through the PackageManager.
 * loadAppsFromPackageList handles each entry by its prefix. "package:" entries go through the
 * package's launch intent. "intent:" entries are parsed and passed to addAppsForIntents, which
 * keeps only system apps that have launcher activities. Results are appended to the caller's list,
 * and only the intent path checks that list for duplicates.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppLauncherUtils {

    /**
     * Entries with any other prefix are ignored. The package path adds one ApplicationInfo per
     * entry, in input order, with no duplicate check, and skips packages that have no launch
     * intent.
     */
    public static void loadAppsFromPackageList(final Context context, ArrayList<ApplicationInfo> list, List<String> packageList) {
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < packageList.size(); i++) {
            String s = packageList.get(i);
            if (s.startsWith("package:")) {
                Intent intent = pm.getLaunchIntentForPackage(s.replaceFirst("package:", ""));
                if (intent != null) {
                    ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                    list.add(resolveInfo.activityInfo.applicationInfo);
                }
                if (list.size() > Integer.MAX_VALUE) {
                    break;
                }
            } else if (s.startsWith("intent:")) {
                try {
                    // A malformed URI throws, and the catch below lets the remaining entries still
                    // be processed.
                    Intent intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                    ArrayList<Intent> intentList = new ArrayList<>(1);
                    intentList.add(intent);
                    addAppsForIntents(list, pm, intentList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the application that owns the package's launch activity, or null when the package
     * has no launch intent.
     */
    public static ApplicationInfo findApplicationInfo(final Context context, final String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            return resolveInfo.activityInfo.applicationInfo;
        }
        return null;
    }

    private static void addAppsForIntents(final ArrayList<ApplicationInfo> appList, PackageManager pm,
                                          ArrayList<Intent> intents) {
        if (appList.size() >= Integer.MAX_VALUE) {
            return;
        }
        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            List<ResolveInfo> resolveInfoList;
            try {
                resolveInfoList = pm.queryIntentActivities(intent, 0);
            } catch (IllegalStateException ex) {
                continue;
            }

            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                for (int j = 0; j < resolveInfoList.size(); j++) {
                    ResolveInfo resolveInfo = resolveInfoList.get(j);
                    boolean handled = false;
                    // Resolved activities from non-system apps are never added, and a system app
                    // with no launcher activities is skipped.
                    if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        List<ActivityInfo> activityInfoList = queryLauncherActivities(resolveInfo.activityInfo.applicationInfo.packageName, pm);
                        if (activityInfoList == null || activityInfoList.isEmpty()) {
                            continue;
                        }
                        for (ActivityInfo activityInfo : activityInfoList) {
                            boolean isExist = false;
                            // A launcher activity whose package is already in appList is skipped
                            // and does not set handled.
                            for (ApplicationInfo application : appList) {
                                if (application.packageName.equals(activityInfo.packageName)) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                String uri = intent.toUri(Intent.URI_INTENT_SCHEME);
                                // These pairs exclude a system app for one specific intent. For
                                // example, an image VIEW intent that resolves to an app whose
                                // launcher activity name contains "camera" is not added, but it
                                // still counts as handled, so no later match for that intent is
                                // tried.
                                if ((uri.equals("intent:#Intent;action=android.intent.action.VIEW;type=image/*;end") && activityInfo.name.contains("camera"))
                                        || (uri.equals("intent:#Intent;action=android.media.action.IMAGE_CAPTURE;end") && activityInfo.name.contains("gallery"))
                                        || (uri.equals("intent:#Intent;action=android.intent.action.PICK;type=vnd.android.cursor.dir/contact;end") && activityInfo.name.contains("Dial"))
                                        || (uri.equals("intent:#Intent;scheme=tel;action=android.intent.action.DIAL;end") && activityInfo.name.contains("People"))) {
                                    // 跳过与该 intent 不匹配的系统应用
                                } else {
                                    appList.add(activityInfo.applicationInfo);
                                }
                                handled = true;
                            }
                        }
                    }
                    // Once one resolved activity is handled, the remaining ones for this intent
                    // are not examined and the outer loop moves to the next intent.
                    if (handled) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lists the package's MAIN/LAUNCHER activities. Returns null, never an empty list, when there
     * are none or when the query throws.
     */
    private static List<ActivityInfo> queryLauncherActivities(String packageName, PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> infoList = null;
        try {
            infoList = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (infoList != null && infoList.size() > 0) {
            List<ActivityInfo> activityList = new ArrayList<>();
            for (ResolveInfo info : infoList) {
                activityList.add(info.activityInfo);
            }
            return activityList;
        }
        return null;
    }
}
