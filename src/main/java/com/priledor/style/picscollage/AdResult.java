/*
 * Error value carrying a numeric code and a message, such as the DataError result ServerRequest
 * builds, and rendered as text by toString.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.Map;

public final class AdResult {
    private String key;
    private int code;
    private Map<String, Object> userInfo;
    public String message;
    public AdResult(int code, String message){
        this.code = code;
        this.message = message;
    }

    /**
     * Prints key when it is set and code otherwise, then the message if non-empty, then the
     * userInfo entries joined by commas. For example, code 1 with message DataError gives
     * AcbError(code=1,message=DataError).
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder("AcbError(");
        if (key != null){
            builder.append("key=");
            builder.append(key);
        } else {
            builder.append("code=");
            builder.append(code);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.append(",message=");
            builder.append(message);
        }
        if ((userInfo != null) && (!userInfo.isEmpty())) {
            builder.append(",userInfo={");
            // first keeps a comma from being written before the first entry.
            boolean first = true;
            for (Map.Entry<String, Object> entry : userInfo.entrySet()) {
                if (first) first = false;
                else builder.append(",");
                builder.append(entry.getKey());
                builder.append(":");
                builder.append(entry.getValue());
            }
            builder.append("}");
        }
        builder.append(")");
        return builder.toString();
    }

}
