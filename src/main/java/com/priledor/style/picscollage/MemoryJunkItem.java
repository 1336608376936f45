/*
 * Wraps an HSAppMemory as a JunkItem tagged MEMORY_JUNK. It passes package name, app name and size
 * straight through from the wrapped object.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

public final class MemoryJunkItem extends JunkItem {

    public HSAppMemory appMemory;

    /**
     * Passing null here makes every getter except getType throw a NullPointerException.
     */
    public MemoryJunkItem(HSAppMemory appMemory) {
        this.appMemory = appMemory;
    }

    @Override
    public final String getPackageName() {
        return appMemory.getPackageName();
    }

    @Override
    public final String getAppName() {
        return appMemory.getAppName();
    }

    @Override
    public final long getSize() {
        return appMemory.getSize();
    }

    @Override
    public final String getType() {
        return "MEMORY_JUNK";
    }

}
