package com.priledor.style.picscollage;

public final class CodedException extends ErrorInfo2 {
    /**
     * Constructor
     *
     * @param code    - The numeric error code.
     * @param message - Message describing the error.
     */
    public CodedException(int code, String message) {
        // Passes code and message unchanged; adds no state of its own.
        super(code, message);
    }

}
