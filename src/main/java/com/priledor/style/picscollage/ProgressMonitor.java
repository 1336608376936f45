package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory in use, in percent, as the assistive key's ball and menu show it. A listener hears the
 * current value when it is added and again on each refresh.
 */
public final class ProgressMonitor {

    public interface ProgressListener {
        void onProgressChanged(int progress);

        void onProgressChanged(int progress, boolean animated);
    }

    private static final ProgressMonitor INSTANCE = new ProgressMonitor();

    public int memoryUsage;
    private final List<ProgressListener> listeners = new ArrayList<>();

    public static ProgressMonitor getInstance() {
        return INSTANCE;
    }

    public final void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        refresh();
    }

    public final void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Percent of memory in use, e.g. total 4000 and available 1000 give 75.
     */
    public final int refresh() {
        long total = MemoryUtils.getTotalMemory();
        long available = MemoryUtils.getAvailableMemory();
        memoryUsage = total > 0 ? Math.round((total - available) * 100f / total) : 0;
        for (ProgressListener listener : new ArrayList<>(listeners)) {
            listener.onProgressChanged(memoryUsage);
        }
        return memoryUsage;
    }
}
