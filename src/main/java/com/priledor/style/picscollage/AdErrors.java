/*
 * Builds AdError2 values from internal codes, third-party SDK codes or SDK messages, and turns an
 * error into a short string for event logs. byCode and create keep the numeric code, while the two
 * ofSdk methods use the message constructor with an extras map keyed by the caller's tag.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdErrors {
    /**
     * Starts with the numeric code. Only code 90 with a non-empty extras map appends each value,
     * in the map's iteration order, as "@#" plus the value cut to 30 characters, or as "@#null".
     * The whole result is capped at 35 characters. Example: code 90 with one 40-character value
     * gives "90", "@#" and 30 characters, 34 in all, so nothing is cut; a second value would push
     * it past 35 and it would be trimmed. Code 12 gives just "12".
     */
    public static String toLogString(AdError2 errorResult) {
        StringBuilder errorCodeBuilder = new StringBuilder();
        errorCodeBuilder.append(errorResult.errorCode);
        if (errorResult.getExtras() != null && !errorResult.getExtras().isEmpty() && errorResult.errorCode == 90) {
            Iterator<Map.Entry<String, Object>> iterator = errorResult.getExtras().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, Object> stringObjectEntry = iterator.next();
                Object value = stringObjectEntry.getValue();
                if (value == null) {
                    errorCodeBuilder.append("@#null");
                } else if (value.toString().length() >= 30) {
                    errorCodeBuilder.append("@#").append(value.toString(), 0, 30);
                } else {
                    errorCodeBuilder.append("@#").append(value);
                }
            }
        }

        if (errorCodeBuilder.toString().length() >= 35) {
            return errorCodeBuilder.toString().substring(0, 35);
        } else {
            return errorCodeBuilder.toString();
        }
    }

    /**
     * Codes 1 to 4 and 11 to 22 get a fixed message. Any other code still yields an AdError2,
     * with an empty message. The nested switch only splits the ranges and behaves like a single
     * switch.
     */
    public static AdError2 byCode(int code) {
        String errorMessage = "";
        switch(code) {
            case 1:
                errorMessage = "Calling load() method with null listener or count <= 0";
                break;
            case 2:
                errorMessage = "Placement name not found or is deactivated";
                break;
            case 3:
                errorMessage = "No adItem found in placement";
                break;
            case 4:
                errorMessage = "Loader loads timeout";
                break;
            default:
                switch(code) {
                    case 11:
                        errorMessage = "Adapter not imported or initialize failed";
                        break;
                    case 12:
                        errorMessage = "Network not reachable";
                        break;
                    case 13:
                        errorMessage = "Network type forbidden";
                        break;
                    case 14:
                        errorMessage = "Reach the frequency cap";
                        break;
                    case 15:
                        errorMessage = "App id or Ad id setting incorrect";
                        break;
                    case 16:
                        errorMessage = "Unsupported banner AdSize";
                        break;
                    case 17:
                        errorMessage = "Invalid mediateVendor config";
                        break;
                    case 18:
                        errorMessage = "Adapter already loaded";
                        break;
                    case 19:
                        errorMessage = "Adapter request timeout";
                        break;
                    case 20:
                        errorMessage = "Request finished but no ad returned";
                        break;
                    case 21:
                        errorMessage = "NativeAd resource load failed";
                        break;
                    case 22:
                        errorMessage = "Adapter is initialize failed";
                }
        }

        return create(code, errorMessage);
    }

    /**
     * Builds every coded error; byCode routes through it.
     */
    public static AdError2 create(int code, String message) {
        return new AdError2(code, message);
    }

    /**
     * Maps SDK codes 1, 2 and 3 to fixed text and any other code to "Internal error". The integer
     * itself is not kept, only the text under the tag key. Example: tag "vendorTag" with code 3
     * gives extras {vendorTag: "No fill"}.
     */
    public static AdError2 ofSdkCode(String mDebugSourceTag, int code) {
        String internalErrorString;
        switch(code) {
            case 1:
                internalErrorString = "Invalid request";
                break;
            case 2:
                internalErrorString = "Network error";
                break;
            case 3:
                internalErrorString = "No fill";
                break;
            default:
                internalErrorString = "Internal error";
        }

        Map<String, Object> debugMessage = new HashMap<>();
        debugMessage.put(mDebugSourceTag, internalErrorString);
        return new AdError2("3rd SDK internal error", debugMessage);
    }

    /**
     * A null or empty tag leaves the extras null and drops the message text. Otherwise the message
     * is stored under the tag, so a null message still yields a key with a null value.
     */
    public static AdError2 ofSdkMessage(String mDebugSourceTag, String internalErrorString) {
        Map<String, Object> debugMessage = null;
        if (!TextUtils.isEmpty(mDebugSourceTag)) {
            debugMessage = new HashMap<>();
            debugMessage.put(mDebugSourceTag, internalErrorString);
        }

        return new AdError2("3rd SDK internal error", debugMessage);
    }
}
