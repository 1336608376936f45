/*
 * Decides whether a done-page alert may be shown. It first asks a weighted content holder for a
 * valid unconditional content. Failing that, it checks placement availability and then asks for a
 * normal one. Availability depends on the shared unexpected-placements manager and on an entry
 * count that BaseDonePageActivity increments in the same named store. Only a normal content
 * records a placement show.
 */
package com.priledor.style.picscollage;

/**
 * DonePageAlertPlacement is the single placement of DonePage alter.
 * 
 */
public final class DonePageAlertPlacement {
	
	// -------------- Singleton stuff begins
	
	private DonePageAlertPlacement() {}
	
	/**
	 * Holder idiom: the instance is created once, when the holder class is first initialized, and
	 * class initialization makes that thread-safe.
	 */
	public static final class SingletonHolder {
		private static final DonePageAlertPlacement instance = new DonePageAlertPlacement();

		public static DonePageAlertPlacement getInstance() {
			return instance;
		}
	}
	
	// -------------- Singleton stuff ends
	
	private WeightedContentHolder<DonePageAlertContent> contentHolder = new WeightedContentHolder<DonePageAlertContent>(new String[]{"Application", "ContentRecommendRule", "PlacementsB", "DonePageAlert", "Priority"}, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "DonePageAlert", "UnConditional"});
	
	/**
	 * Returns true when some content qualifies. Unconditional content skips the availability check
	 * and records no show.
	 */
	public boolean tryToShowContent2() {
		/* 
		 * contentHolder returns the first valid content, checking contents
		 * in priority order from high to low.
		 */
	    DonePageAlertContent unconditionalContent = contentHolder.getValidUnconditionalContent2();
        if (unconditionalContent != null) {
            Logger.info("RR_PLACEMENT", "DonePageAlertPlacement tryToShowContent() succeed. content is unconditional content:" + unconditionalContent.getId());
            return true;
        }
        
	    // check this placement is availale or not at this moment
	    if (!isPlacementAvailable2()) {
	        Logger.info("RR_PLACEMENT", "DonePageAlertPlacement tryToShowContent() failed. placement unavailable");
	        return false;
	    }
	    
		final DonePageAlertContent normalContent = contentHolder.getValidNormalContent2();
		if (normalContent == null) {
		    Logger.info("RR_PLACEMENT", "DonePageAlertPlacement tryToShowContent() failed. doesn't have valid normalContent");
		    return false;
		}
		
		markPlacementShown();
		
		Logger.info("RR_PLACEMENT", "DonePageAlertPlacement tryToShowContent() succeed. content is normal content:" + normalContent.getId());
		return true;
	}
	
	private static void markPlacementShown() {
		UnexpectedPlacementsMgr.Holder.getInstance().recordPlacementShown();
	}
	
    /**
     * Available when the shared manager allows it and the entry count fits the schedule set by
     * Tolerance (default 10) and InitialValue (default 1). With 10 and 1, counts 1, 11 and 21 pass
     * while 2 and 10 fail. An interval of 1 accepts every count from the initial value up; 0 or
     * less accepts only the initial value.
     */
    private static boolean isPlacementAvailable2() {
        if (!UnexpectedPlacementsMgr.Holder.getInstance().isPlacementAvailable3()) {
            Logger.info("RR_PLACEMENT", "DonePageAlertPlacement isPlacementAvailable() false due to unexpected placements unavailable");
            return false;
        }

        SettingsStore placementStore = SettingsStore.createWithName(AppContext.getInstance(), "optimizer_done_page_alert_placement");
        int enterDoneCount = placementStore.getInt(PREF_KEY_ENTER_DONE_PAGE_COUNT, 0);
        int interval = ConfigManager.getInt(10, "Application", "ContentRecommendRule", "PlacementsB", "DonePageAlert", "Tolerance");
        int initialValue = ConfigManager.getInt(1, "Application", "ContentRecommendRule", "PlacementsB", "DonePageAlert", "InitialValue");
        boolean available = false;
        
        // interval <= 0: available only when the count equals the initial value
        if (interval <= 0) {
            available = enterDoneCount == initialValue;
        } else if (interval == 1) {
            available = enterDoneCount >= initialValue;
        } else {
            // The second test rejects counts below the start whose difference is still a multiple.
            // For example, with initial 21, interval 10 and count 1, (1 - 21) % 10 is 0 but 1 <
            // 21.
            available = ((enterDoneCount - initialValue) % interval == 0) && enterDoneCount >= initialValue;
        }

        if (available) {
            Logger.info("RR_PLACEMENT", "DonePageAlertPlacement  isPlacementAvailable() true");
        } else {
            Logger.info("RR_PLACEMENT", "DonePageAlertPlacement isPlacementAvailable() false because enter done count is not satisfied. enterDoneCount=" + enterDoneCount
                    + " initialValue=" + initialValue + " interval=" + interval);
        }
        return available;
    }
    
    // times entered done page
    private static final String PREF_KEY_ENTER_DONE_PAGE_COUNT = "PREF_KEY_ENTER_DONE_PAGE_COUNT";
}
