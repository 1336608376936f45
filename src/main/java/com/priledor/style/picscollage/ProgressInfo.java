package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;

/**
 * One progress step. index is 1-based among matched rows, and total is the cursor's row count.
 */
public final class ProgressInfo {
    public int index;
    public int total;
    public HSAppUsageInfo info;

    public ProgressInfo(int index, int total, HSAppUsageInfo info) {
        this.index = index;
        this.total = total;
        this.info = info;
    }
}
