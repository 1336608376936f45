/*
 * Preloads and launches the done page. The preload methods reserve ad slots and build the shared
 * BoostDoneAdManager view, choosing the charging placements when the intent origin is a charging
 * action. launchPromotePage records the origin in PromoteInfo and may take it from the calling
 * activity's intent. It then starts either the ad page or the list page, depending on premium
 * status and ad readiness.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridazo.test.module.donepage.donepageresult.donepagead.PromoteAdActivity;
import com.bridazo.test.module.donepage.donepageresult.donepagelist.DonePageListActivity;

public final class PromoteHelper {

    /**
     * Premium users skip preloading; moduleName is only logged.
     */
    public static void preloadAd(String moduleName) {
        Logger.debug("PromoteUtil", "preLoadAd(),  moduleName = " + moduleName);
        if (AdManager.getInstance().isPremium()) {
            return;
        }
        AdUnitIds.prepareSlot(1, "Toggle_BoostDone", 1);
        BoostDoneAdManager.getInstance().canShowBoostDoneAd();
        AdUnitIds.prepareSlot(1, "Toggle_AfterBoostDone", 2);
    }

    public static void preloadAdFromIntent(String moduleName, Intent intent) {
        Logger.debug("PromoteUtil", "preLoadAd(),  moduleName = " + moduleName);
        if (AdManager.getInstance().isPremium()) {
            return;
        }
        // A null intent or a non-charging origin falls through to the regular placements.
        boolean isCharging=intent!=null&& ChargingModuleHelper.isChargingAction(intent.getStringExtra("EXTRA_KEY_ORIGIN"));
        if (isCharging){
            AdUnitIds.prepareSlot(1, "Toggle_BoostDone_Charging", 1);
            BoostDoneAdManager.getInstance().canShowBoostDoneChargingAd();
            AdUnitIds.prepareSlot(1, "Toggle_AfterBoostDone_Charging", 2);
        }else{
            AdUnitIds.prepareSlot(1, "Toggle_BoostDone", 1);
            BoostDoneAdManager.getInstance().canShowBoostDoneAd();
            AdUnitIds.prepareSlot(1, "Toggle_AfterBoostDone", 2);
        }
    }

    public static void startPromotePage(
            final Activity activity,
            final String origin,
            final String toolbarTitle,
            final CharSequence labelTitle,
            final CharSequence labelSubtitle) {

        // A null origin makes launchPromotePage read the origin from the activity's intent; the
        // caller's origin travels as realOrigin.
        launchPromotePage(activity,  null,origin,toolbarTitle,labelTitle,labelSubtitle);
    }

    public  static void launchPromotePage(Context context,String origin,String realOrigin,String toolbarTitle, CharSequence labelTitle, CharSequence labelSubtitle){
        PromoteInfo.getInstance().setOrigin(realOrigin);
        boolean isFromCharging=false;
        if(context instanceof Activity){
            final Intent intent=((Activity) context).getIntent();
            // An explicit origin or a missing intent leaves origin as passed, and isFromCharging
            // stays false.
            if(intent==null||origin!=null){
            }else{
                origin=intent.getStringExtra("EXTRA_KEY_ORIGIN");
                isFromCharging=ChargingModuleHelper.isChargingPushAction(origin);
                if (!TextUtils.isEmpty(origin)) {
                    // The extra is removed after use, so a later launch from the same activity
                    // does not log it again.
                    intent.removeExtra("EXTRA_KEY_ORIGIN");
                    EventLogger.logEvent("DonePage_Origin", "Origin", origin);
                    Logger.debug("PromoteUtil", "logEvent(), DonePage_Origin, Origin = " + origin);
                }
        }}

        boolean notPremium = !AdManager.getInstance().isPremium();
        // Ad readiness is checked even for premium users, which also prepares the ad view
        boolean adReady = ChargingModuleHelper.isChargingAction(origin) ? BoostDoneAdManager.getInstance().canShowBoostDoneChargingAd() : BoostDoneAdManager.getInstance().canShowBoostDoneAd();
        boolean canShowAd = notPremium && adReady;
        final Intent intent;
        // Example: a non-premium user with a pending ad gets PromoteAdActivity; a premium user, or
        // one with no ad ready, gets DonePageListActivity.
        if (canShowAd) {
            intent = new Intent(context, PromoteAdActivity.class);
        } else {
            intent = new Intent(context, DonePageListActivity.class);
        }
        intent.putExtra("EXTRA_KEY_MODULE_NAME", realOrigin);
        intent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", toolbarTitle);
        intent.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
        intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
        intent.putExtra("EXTRA_KEY_ORIGIN", origin);
        intent.putExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", false);
        intent.putExtra("EXTRA_KEY_IS_FROM_CPU_COOLER_CLEAN_PAGE", false);
        // The flags are added after this helper, so NEW_TASK is always set whatever the helper
        // decided.
        IntentUtils2.addNewTaskFlagIfNeeded(context, intent);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // True only when the origin came from the activity intent and is a charging push action.
        intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", isFromCharging);
        context.startActivity(intent);
    }

    /**
     * Passes 1 as the default interval in hours for the config path below.
     */
    public static int getPreloadIntervalHours() {
        return ConfigManager.getInt(
                1,
                new String[]{"Application", "Modules", "Toggle", "AdPostPreloadIntervalHours"});
    }

    /**
     * Passes 8 as the default duration in hours.
     */
    public static int getPreloadDurationHours() {
        return ConfigManager.getInt(
                8,
                new String[]{"Application", "Modules", "Toggle", "AdPostPreloadDurationHours"});
    }

    public static void incrementInterstitialShowCount() {
        SettingsStore donePageInterstitialAdPrefs = SettingsStore.createWithName(
                AppContext.getContext(),
                "optimizer_done_page_interstitial_ad_info"
        );

        // Read-then-commit increment: an absent count reads as 0 and is stored as 1, and 2 becomes
        // 3.
        int pageShowCount = donePageInterstitialAdPrefs.getIntOrDefault(
                "PREF_KEY_DONE_PAGE_INTERSTITIAL_AD_SHOW_COUNT", 0);
        donePageInterstitialAdPrefs.commitInt(
                "PREF_KEY_DONE_PAGE_INTERSTITIAL_AD_SHOW_COUNT", pageShowCount + 1);
    }


}
