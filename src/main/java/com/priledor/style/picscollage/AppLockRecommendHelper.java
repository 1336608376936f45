/*
 * Decides whether the app-lock recommendation rule is on, combining a promotion switch with a
 * config flag.
 */
package com.priledor.style.picscollage;

public final class AppLockRecommendHelper {

	/**
	 * Preferences file named "appLock", created once when the class loads. It is not read in this
	 * file.
	 */
	private static SettingsStore appLockPreferences = SettingsStore.createWithName(AppContext.getContext(),"appLock");


	/**
	 * Whether the recommend rule is enabled.
	 */
	public static boolean isRecommendRuleEnabled() {
		// A promotion whose autopilot switch is off vetoes the rule. With no promotion, only the
		// config flag, which defaults to false, decides.
		AppLockManager.PromotionInfo promotionInfo = AppLockManager.getInstance().promotionInfo;
		if (promotionInfo != null && !AutopilotFacade.getBooleanVariation(promotionInfo.getTopic(), promotionInfo.getSwitchEvent(), false)) {
			return false;
		}
		return ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "RecommendRule", "Enabled");
	}
}
