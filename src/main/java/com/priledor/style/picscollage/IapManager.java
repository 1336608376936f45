package com.priledor.style.picscollage;

/**
 * Callbacks of the billing library.
 */
public final class IapManager {
    /**
     * Told when the owned products have been queried again.
     */
    public interface ChangeListener {
        void onChanged();
    }

    private IapManager() {
    }
}
