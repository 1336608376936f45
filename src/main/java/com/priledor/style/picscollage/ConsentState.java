/*
 * Ad consent outcomes. ConsentStorage saves the constant's name and reads unknown names back as
 * UNKNOWN.
 */
package com.priledor.style.picscollage;

public enum ConsentState {
    UNKNOWN,
    NOT_EEA_USER,
    CONSENT_PERSONALIZED_ADS,
    CONSENT_NON_PERSONALIZED_ADS
}
