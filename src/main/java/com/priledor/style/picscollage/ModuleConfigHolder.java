/*
 * Lazily creates one shared holder whose instance initializer builds a ContentCreatorHolder of
 * ItemProvider over five config key names. getInstance uses double-checked locking on a volatile
 * field, so concurrent first calls still produce a single instance.
 */
package com.priledor.style.picscollage;

public class ModuleConfigHolder {
    private static volatile ModuleConfigHolder instance;

    private ModuleConfigHolder() {

    }

    public static ModuleConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ModuleConfigHolder.class) {
                if (instance == null) {
                    instance = new ModuleConfigHolder();
                }
            }
        }
        return instance;
    }

    public ContentCreatorHolder<ItemProvider> moduleConfigs;

    {
        moduleConfigs = new ContentCreatorHolder<>(new String[]{
                "Application",
                "ContentRecommendRule",
                "PlacementsA",
                "UninstallAlert",
                "Priority",
        });
    }
}
