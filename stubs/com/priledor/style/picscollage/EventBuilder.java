// Stand-in for Fabric Answers' custom event (com.crashlytics.android.answers.CustomEvent), which is
// not served here; the app names it EventBuilder.
package com.priledor.style.picscollage;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilder {
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<>();

    public EventBuilder(String name) {
        this.name = name;
    }

    public EventBuilder putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
