/*
 * Abstract hook that maps a topic to the key used for config lookups.
 */
package com.priledor.style.picscollage;

public abstract class ConfigProvider {
    public abstract String lookup(String str);
}
