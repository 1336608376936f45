/*
 * Lazy singleton that keeps "new" badge flags in its own prefs file. setBoostNewTip writes a flag
 * only when its value changes, then recomputes the combined badge state, stores it and notifies
 * both listeners. The game badge is shown only when its pref and a remote-config switch are both
 * on. It also records a boost-check timestamp.
 */
package com.priledor.style.picscollage;

public final class AssistiveKeyTips {
    public interface OnTipStateListener {
        void onTipStateChanged(boolean hasTip);
    }

    SettingsStore prefs;

    /**
     * stateListener receives the combined badge state, while changeListener only hears that
     * something changed; each holds a single listener.
     */
    OnTipStateListener stateListener;
    OnTipsChangedListener changeListener;

    int boostCheckCount = 0;

    private static AssistiveKeyTips instance;

    public AssistiveKeyTips() {
        prefs = SettingsStore.createWithName(AppContext.getContext(), "assitive_pref");
    }

    public static AssistiveKeyTips getInstance() {
        if (instance == null) {
            instance = new AssistiveKeyTips();
        }
        return instance;
    }

    public final boolean hasNewGameTip() {
        return isPrefEnabled("pref_game_new_tip") && isTipsEnabled();
    }

    /**
     * Despite the name, this writes any pref key: the menu passes both the game and the boost tip
     * keys. An unchanged value causes no write and no callbacks.
     */
    public final void setBoostNewTip(String pref, boolean enabled) {
        boolean oldEnabled = isPrefEnabled(pref);
        boolean changed = oldEnabled != enabled;
        if (changed) {
            prefs.putBoolean(pref, enabled);
            updateNewTipState();

            if (changeListener != null) {
                changeListener.onTipsChanged();
            }
        }
    }

    /**
     * A key that was never written reads as false.
     */
    public final boolean isPrefEnabled(String pref) {
        return prefs.getBoolean(pref, false);
    }

    /**
     * The counter lives only in memory, while the timestamp is persisted.
     */
    final void recordBoostCheck() {
        boostCheckCount++;
        prefs.putLong("pref_last_boost_check_time", System.currentTimeMillis());
    }

    final long getLastBoostCheckTime() {
        return prefs.getLong("pref_last_boost_check_time", 0L);
    }

    private void updateNewTipState() {
        // The overall badge is on if either the game tip (gated by config) or the boost tip is on.
        boolean hasTip = hasNewGameTip() || isPrefEnabled("pref_boost_new_tip");
        saveNewTipState(hasTip);

        if (stateListener != null) {
            stateListener.onTipStateChanged(hasTip);
        }
    }

    private void saveNewTipState(boolean hasTip) {
        prefs.putBoolean("pref_new_tip", hasTip);
    }

    private static boolean isTipsEnabled() {
        return ConfigManager.getBoolean(false, new String[]{"Application", "AssistiveKey", "Tips", "Games", "Enabled"});
    }

    public interface OnTipsChangedListener {
        void onTipsChanged();
    }
}
