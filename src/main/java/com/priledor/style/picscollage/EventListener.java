/*
 * A callback that EventBus2 invokes with the name of each event it delivers.
 */
package com.priledor.style.picscollage;

public interface EventListener
{
    void onEvent(String event);
}
