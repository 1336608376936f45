/*
 * Declares the callback a result flow uses to report its chosen page type.
 */
package com.priledor.style.picscollage;

final class ResultCallbacks2 {
    interface ResultListener {
        void onResult(ResultPage.ResultType result);
    }
}
