/*
 * Reads the battery-saver ignore lists, the app-filter ignore list and a music-active flag in the
 * instance initializer, so each new instance gets the values current at its creation.
 */
package com.priledor.style.picscollage;

import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;

import java.util.List;

public final class ScanExclusions {

    public List<String> systemExclusions;
    public List<String> userExclusions;
    public List<String> googleExclusions;
    public boolean enabled;

    {
        systemExclusions = BatterySaverContentProvider.getIgnoreList();
        userExclusions = BatterySaverContentProvider.getUnignoreList();
        googleExclusions = AppFilters.getIgnoreList();
        enabled = DeviceUtils.isMusicActive2();
    }
}
