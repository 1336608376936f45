/*
 * Helpers for the security question: reversible scrambling of stored text, answer checking, and
 * two config-driven switches. Texts are stored scrambled, so checkAnswer unscrambles the saved
 * answer before comparing.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class SecurityQuestionUtils {

    /**
     * Both sides are normalized, so "My Cat" matches a stored "mycat". Blank input always fails,
     * even if the stored answer is also blank.
     */
    public static boolean checkAnswer(String answer) {
        String savedAnswer = normalizeAnswer(unscrambleText(AppLockProvider.getSecurityQuestionAnswer()));
        String matchingAnswer = normalizeAnswer(answer);
        if (TextUtils.isEmpty(matchingAnswer)) {
            return false;
        }
        return matchingAnswer.equals(savedAnswer);
    }

    private static String normalizeAnswer(String raw) {
        // Removes every whitespace character anywhere in the string, not just at the ends, then
        // lowercases.
        return raw.replaceAll("\\s*", "").toLowerCase();
    }

    static String scrambleText(String origin) {
        char[] charArray = origin.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // XOR with 0xFFFF flips all 16 bits of each char. Applying it twice restores the
            // input, so scrambleText and unscrambleText are the same operation.
            charArray[i] = (char) (charArray[i] ^ 0xFFFF);
        }
        return new String(charArray);
    }

    public static String unscrambleText(String scrambled) {
        char[] charArray = scrambled.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char) (charArray[i] ^ 0xFFFF);
        }
        return new String(charArray);

    }

    public static boolean isEntranceEnabled() {
        // Defaults to true, so the entrance shows unless the config turns it off; the guide set
        // page below defaults to false.
        return ConfigManager.getBoolean(true, "Application", "Modules", "AppLock", "SecurityQuestion", "IfShowEntrance");
    }

    public static boolean isGuideSetPageEnabled() {
        return ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "SecurityQuestion", "IfShowGuideSetPage");
    }
}
