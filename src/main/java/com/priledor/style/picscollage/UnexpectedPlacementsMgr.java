/*
 * Limits how often a placement may show, both per session and per day. A singleton built through
 * Holder registers a receiver that resets the in-memory session counter on each session-end
 * broadcast. The day count comes from a comma-separated list of shown-time millisecond timestamps
 * in a named SettingsStore. recordPlacementShown appends to that list and bumps the counter, and
 * isPlacementAvailable3 checks both.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;

public final class UnexpectedPlacementsMgr {
    /**
     * Placements shown since the last session-end broadcast.
     */
    int shownCount;

    /**
     * The instance is built when Holder is first loaded, so the receiver is registered on the
     * first getInstance call.
     */
    public static final class Holder {
        private static final UnexpectedPlacementsMgr instance = new UnexpectedPlacementsMgr();

        public static UnexpectedPlacementsMgr getInstance() {
            return instance;
        }
    }

    private UnexpectedPlacementsMgr() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hs.app.session.SESSION_END");
        AppContext.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if ("hs.app.session.SESSION_END".equals(intent.getAction())) {
                    shownCount = 0;
                    return;
                }
            }
        }, intentFilter);
    }

    public final boolean isPlacementAvailable3() {
        if (shownCount >= ConfigManager.getInt(1, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "CountLimitPerSession"})) {
            Logger.debug("RR_PLACEMENT", "UnexpectedPlacementsMgr  isPlacementAvailable()  false  reason: has shown unexpected placements in this session");
            return false;
        }

        String promoteTimeList = SettingsStore.createWithName(AppContext.getContext(), "optimizer_unexpected_placements").getString("PREF_PROMOTE_SHOWN_TIME_LIST", "");
        if (TextUtils.isEmpty(promoteTimeList)) {
            return true;
        }

        int limitPerDay = ConfigManager.getInt(2, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "CountLimitPerDay"});
        // String.split drops the trailing empty string left by the final comma, so "t1,t2," gives
        // two entries.
        String[] promoteTimeEntries = promoteTimeList.split(",");

        // Entries are oldest first, so with limit 2 and [t1,t2,t3] the check looks at t2. If t2 is
        // not today, fewer than 2 shows fall on today.
        if (promoteTimeEntries.length < limitPerDay) {
            return true;
        } else if (!DateUtils.isToday(Long.parseLong(promoteTimeEntries[promoteTimeEntries.length - limitPerDay]))) {
            return true;
        } else {
            Logger.debug("RR_PLACEMENT", "UnexpectedPlacementsMgr  isPlacementAvailable()  false  reason: has shown too many unexpected placements today");
            return false;
        }
    }

    public final void recordPlacementShown() {
        shownCount++;
        SettingsStore preferences = SettingsStore.createWithName(AppContext.getContext(), "optimizer_unexpected_placements");
        String promoteTimeListValue = preferences.getString("PREF_PROMOTE_SHOWN_TIME_LIST", "");
        StringBuilder sb = new StringBuilder();
        // Rewrites the list keeping only today's entries, so older timestamps are pruned on each
        // record.
        if (!TextUtils.isEmpty(promoteTimeListValue)) {
            for (String promoteTimeEntry : promoteTimeListValue.split(",")) {
                if (DateUtils.isToday(Long.parseLong(promoteTimeEntry))) {
                    sb.append(promoteTimeEntry).append(",");
                }
            }
        }
        preferences.putString("PREF_PROMOTE_SHOWN_TIME_LIST", sb.append(String.valueOf(System.currentTimeMillis())).append(",").toString());
    }
}
