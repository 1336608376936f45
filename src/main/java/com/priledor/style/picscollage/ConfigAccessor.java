/*
 * Declares lookups of config values by a variadic key path, with caller defaults for int, boolean
 * and string values, plus listener registration and writes by path.
 */
package com.priledor.style.picscollage;

import java.util.Map;

public interface ConfigAccessor {

    int getInt(int defValue, String... path);

    boolean getBoolean(boolean defValue, String... path);

    String getString(String defValue, String... path);

    float getFloat(String... path);

    Map<String, ?> getMap(String... path);

    void addListener(ConfigListener listener);

    void removeListener(ConfigListener listener);

    void setValue(String path, Object value);
}
