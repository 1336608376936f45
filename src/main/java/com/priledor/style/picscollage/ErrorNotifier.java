/*
 * Holds the query, response code and message that BillingServiceListener posts to the callback
 * handler after a failed or dropped billing connection.
 */
package com.priledor.style.picscollage;

final class ErrorNotifier implements Runnable {
    final BillingQuery query;
    final int code;
    final String message;

    ErrorNotifier(BillingQuery query, int msgResponse, String message) {

        this.query = query;
        code = msgResponse;
        this.message = message;
    }

    @Override
    public final void run() {
        // no error callback is delivered
    }
}
