package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the assistive key the boost level (memory in use, in percent) and when a boost is done.
 * A listener hears the current level when it is added.
 */
public final class QuickAppMenuManager {

    public interface UpdateListener {
        void onBoostLevelChanged(int currentBoostLevel, boolean show);

        void onBoostComplete(int usage);
    }

    private static final QuickAppMenuManager INSTANCE = new QuickAppMenuManager();

    private final List<UpdateListener> listeners = new ArrayList<>();

    public static QuickAppMenuManager getInstance() {
        return INSTANCE;
    }

    public final void addUpdateListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.onBoostLevelChanged(ProgressMonitor.getInstance().refresh(), false);
    }

    public final void removeUpdateListener(UpdateListener listener) {
        listeners.remove(listener);
    }

}
