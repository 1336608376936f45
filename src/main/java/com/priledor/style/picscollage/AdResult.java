package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.Map;

/**
 * Error carrying a numeric code and a message.
 */
public final class AdResult {
    private String key;
    private int code;
    private Map<String, Object> userInfo;
    public String message;
    public AdResult(int paramInt, String message2){
        this.code = paramInt;
        this.message = message2;
    }

    /**
     * Shows the key instead of the code when a key is set. Example: code 1 with message DataError
     * prints AcbError(code=1,message=DataError).
     */
    @Override
    public final String toString() {
        final StringBuilder localStringBuilder = new StringBuilder("AcbError(");
        if (key != null){
            localStringBuilder.append("key=");
            localStringBuilder.append(key);
        } else {
            localStringBuilder.append("code=");
            localStringBuilder.append(code);
        }
        if (!TextUtils.isEmpty(message)) {
            localStringBuilder.append(",message=");
            localStringBuilder.append(message);
        }
        if ((userInfo != null) && (!userInfo.isEmpty())) {
            localStringBuilder.append(",userInfo={");
            // The first entry gets no leading comma.
            boolean i = true;
            for (Map.Entry<String, Object> entry : userInfo.entrySet()) {
                if (i) i = false;
                else localStringBuilder.append(",");
                localStringBuilder.append(entry.getKey());
                localStringBuilder.append(":");
                localStringBuilder.append(entry.getValue());
            }
            localStringBuilder.append("}");
        }
        localStringBuilder.append(")");
        return localStringBuilder.toString();
    }

}
