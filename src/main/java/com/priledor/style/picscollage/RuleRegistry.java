/*
 * Lazily created, process-wide singleton holding one ContentCreatorHolder of ViewProviderHolder
 * entries, built from five name strings.
 */
package com.priledor.style.picscollage;

public class RuleRegistry {

    private static volatile RuleRegistry instance;

    private RuleRegistry() {

    }

    /**
     * Uses double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static RuleRegistry getInstance() {
        if (instance == null) {
            synchronized (RuleRegistry.class) {
                if (instance == null) {
                    instance = new RuleRegistry();
                }
            }
        }
        return instance;
    }

    public ContentCreatorHolder<ViewProviderHolder> entries = new ContentCreatorHolder<>(new String[]{"Application", "ContentRecommendRule", "PlacementsA", "InstalledApkDeletion", "Priority"});

}
