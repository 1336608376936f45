/*
 * Loads the ad consent record from the "io.display.sdk" SharedPreferences when constructed and
 * turns it into JSON. A stored state name that does not match a constant becomes UNKNOWN. toJson
 * adds the wording and last-change timestamp only while the changed flag is set. It then clears
 * that flag in memory and in preferences, so a change is reported once.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentStorage {
    public SharedPreferences prefs;
    public ConsentState state = ConsentState.UNKNOWN;
    public String wording = "";
    public long lastChangeTs;
    public boolean changed;

    public ConsentStorage(Context context) {
        this.prefs = context.getSharedPreferences("io.display.sdk", 0);
        this.state = parseState(this.prefs.getString("consentState", ConsentState.UNKNOWN.name()));
        this.wording = this.prefs.getString("consentWordingChanged", "");
        this.lastChangeTs = this.prefs.getLong("consentLastChangeTs", 0);
        this.changed = this.prefs.getBoolean("consentChanged", false);
    }

    private static ConsentState parseState(String str) {
        try {
            return ConsentState.valueOf(str);
        } catch (IllegalArgumentException e) {
            return ConsentState.UNKNOWN;
        }
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("state", this.state);
            jSONObject.put("changed", this.changed);
            if (this.changed) {
                jSONObject.put("wording", this.wording);
                jSONObject.put("lastChangedTs", this.lastChangeTs);
                // apply writes asynchronously, but the in-memory flag is cleared right away, so a
                // second toJson call already omits the wording.
                this.prefs.edit().putBoolean("consentChanged", false).apply();
                this.changed = false;
            }
        } catch (JSONException e) {
            // On a JSON error the caller gets null instead of a partial object.
            jSONObject = null;
        }
        return jSONObject;
    }
}
