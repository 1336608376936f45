/*
 * Holds an integer error code and a message, and renders them for logs as "ErrorCode:[code]
 * ErrorMessage:[message]" followed by one "Key:[k]--->[v]" line for each entry in the extras map.
 */
package com.priledor.style.picscollage;

import java.util.Map;

/**
 * 错误信息类：错误码/错误信息
 */
public final class ErrorInfo {

    private Map<String, Object> extras;

    private String message;

    public int code;

    public ErrorInfo(int errorCode, String errorMessage) {
        this.code = errorCode;
        this.message = errorMessage;
    }

    @Override
    public String toString() {
        StringBuilder errorBuilder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
        // With null or empty extras only the first line is produced, so code 7 with message "x"
        // gives exactly "ErrorCode:[7] ErrorMessage:[x]".
        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                errorBuilder.append("\nKey:[");
                errorBuilder.append(entry.getKey());
                errorBuilder.append("]--->[");
                errorBuilder.append(entry.getValue());
                errorBuilder.append("]");
            }
        }
        return errorBuilder.toString();
    }
}
