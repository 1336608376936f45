/*
 * Carries an error as a numeric code and a message, plus an optional map of extra details that is
 * created on first use and appended to the text form.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

public final class AdError2
{
	public int errorCode;
    public String errorMessage;
    private Map<String,Object> extras;
    
    public AdError2(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
        this.errorMessage = errorMessage;
	}
    
    
    public AdError2(String msg, Map<String, Object> extra) {
        // This constructor always sets the code to 90, whatever the message or extras.
        this.errorCode = 90;
        this.errorMessage = msg;
        this.extras = extra;
    }
    
    public Map<String,Object> getExtras() {
        // Creates an empty map on first access so callers can put entries into it; a map passed to
        // the constructor is returned as the same object.
        if (this.extras == null) {
            this.extras = new HashMap<String,Object>();
        }
        return this.extras;
    }
    
    public String toString() {
        final StringBuilder sb = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", this.errorCode, this.errorMessage));
        // Each entry adds text such as "  Key:[a]--->[1]" after the "ErrorCode:[5]
        // ErrorMessage:[x]" prefix, and a null value is written as "null".
        if (this.extras != null && !this.extras.isEmpty()) {
            for (final Map.Entry<String, Object> entry : this.extras.entrySet()) {
                sb.append("  Key:[");
                sb.append(entry.getKey());
                sb.append("]--->[");
                sb.append((entry.getValue() == null) ? "null" : entry.getValue());
                sb.append("]");
            }
        }
        return sb.toString();
    }
}
