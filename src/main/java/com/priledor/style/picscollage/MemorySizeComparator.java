/*
 * Orders HSAppMemory results by size, largest first, by comparing the second argument's size with
 * the first's; sizes 10 and 30 sort as 30, 10.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.Comparator;

final class MemorySizeComparator implements Comparator {
    final MemoryScanCallback callback;

    MemorySizeComparator(MemoryScanCallback callback) {
        this.callback = callback;
    }

    @Override public final int compare(Object o, Object o2) {
        HSAppMemory info1 = (HSAppMemory) o;
        HSAppMemory info2 = (HSAppMemory) o2;
        return DeviceUtils.compareLongs(info2.getSize(), info1.getSize());
    }
}
