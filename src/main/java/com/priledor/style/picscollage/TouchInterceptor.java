/*
 * Hook whose result decides whether a checkbox touch is consumed.
 */
package com.priledor.style.picscollage;

public interface TouchInterceptor {

    boolean consumeTouch();
}
