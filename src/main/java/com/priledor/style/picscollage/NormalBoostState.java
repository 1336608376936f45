/*
 * Captures values once at construction: the normal-boost ignore list from NormalBoostProvider, the
 * AppFilters ignore list, and the result of DeviceUtils.isMusicActive2().
 */
package com.priledor.style.picscollage;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

import java.util.List;

public final class NormalBoostState {
    public List<String> boostPackages;
    public List<String> protectedPackages;
    public boolean featureEnabled;

    public NormalBoostState() {
        boostPackages = NormalBoostProvider.getIgnoreList(AppContext.getContext());
        protectedPackages = AppFilters.getIgnoreList();
        featureEnabled = DeviceUtils.isMusicActive2();
    }
}
