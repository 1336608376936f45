/*
 * Applies two spans to the first occurrence of a substring.
 */
package com.priledor.style.picscollage;

import android.text.SpannableString;

public final class SpanUtils {
    public static SpannableString highlightSpans(String fullText, String subText, Object[] spans) {
        SpannableString spannableString = new SpannableString(fullText);
        int index = fullText.indexOf(subText);
        if (index >= 0) {
            // Exactly spans[0] and spans[1] are set, so the array needs at least two entries; "a
            // 50% b" with "50%" spans 2 to 5.
            for (int i = 0; i < 2; i++) {
                spannableString.setSpan(spans[i], index, subText.length() + index, 17);
            }
        }
        return spannableString;
    }
}
