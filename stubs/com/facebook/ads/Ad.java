// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
