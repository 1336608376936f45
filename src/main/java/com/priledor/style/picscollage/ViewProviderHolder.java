/*
 * Valid content creator that exposes its ViewProvider through getContent.
 */
package com.priledor.style.picscollage;

public interface ViewProviderHolder extends ValidContentCreator {
    ViewProvider getContent();
}
