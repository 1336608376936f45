/*
 * Decides whether the user falls under GDPR and tracks their consent. Both facts are stored as
 * 1/2/0 integers in a named settings store and combined into a ConsentState. initialize() loads
 * the stored values. In the main process it then re-detects GDPR status from the default locale
 * country, falling back to the SIM country, and registers observers so later changes to either key
 * reload it, recompute the state and notify listeners. setGranted and setGdprUser update memory at
 * once, commit on a background thread, recompute the state and pass it to the ad SDK manager.
 * showGdprAlert builds a non-cancelable dialog whose button and linked consent page call
 * setGranted.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.vallara.uniform.gdpr.GdprConsentReadActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <h1>GdprManager</h1>
 * This is gdpr api.
 */
public final class GdprManager {
    private static final String LOG_TAG = "HSGDPR";
    /**
     * Name of the settings store holding both keys; getPrefs opens it and the observers in
     * initialize watch keys inside it.
     */
    private static final String PREF_FILE_NAME = "HSGdprConsent";

    // IsUserUnderGdpr
    private static final String PREFS_KEY_GDPR_USER_STATE = "GdprUserState";
    /**
     * Stored as 1 for granted and 2 for declined; 0 or a missing key loads as null, meaning the
     * user has not answered.
     */
    private static final String PREFS_KEY_GRANTED_STATE = "GrantedState";

    /**
     * The observers are created on this handler, so their onChange runs on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Upper-case region codes matched exactly by isInGdprCountry, which upper-cases its input
     * first.
     */
    private static final String[] GDPR_COUNTRY_CODES = new String[] {
            "AT", "BE", "BG", "CY",
            "CZ", "DK", "EE", "FI",
            "DE", "HR", "FR", "GR",
            "HU", "IE", "IS", "IT",
            "LI", "LV", "LT", "LU",
            "MT", "NL", "NO", "PL",
            "PT", "RO", "SK", "SI",
            "ES", "SE", "GB"
    };

    /**
     * Registered listeners, called in insertion order; notifyConsentStateChanged walks a copy of
     * this list.
     */
    private static final ArrayList<ConsentListener> listeners = new ArrayList<>();

    /**
     * Null means not yet determined, mirroring a stored 0; isGdprUser treats null as false.
     */
    private static Boolean gdprUserState = null;
    /**
     * Null until the user answers; it only matters while gdprUserState is true.
     */
    private static Boolean grantedState = null;

    /**
     * Written only by updateConsentState, derived from the two Booleans; it starts as UNKNOWN
     * until initialize runs.
     */
    private static ConsentState consentState = ConsentState.UNKNOWN;

    private static boolean initialized = false;

    /** The enum State. */
    public enum ConsentState {
        UNKNOWN(0),
        TO_BE_CONFIRMED(1),
        ACCEPTED(2),
        DECLINED(3);

        private int value;

        ConsentState(int v) {
            value = v;
        }
    }

    /** The enum Style. */
    public enum AlertStyle {
        CONTINUE_STYLE(0),

        AGREE_STYLE(1);

        /**
         * Sent to the consent page as the "alertStyle" intent extra.
         */
        int styleValue;

        AlertStyle(int styleValue) {
            this.styleValue = styleValue;
        }

        /**
         * @param value the style value
         * @return AlertStyle
         */
        public static AlertStyle fromValue(int value) {
            // Any value other than 0, including unknown numbers, maps to AGREE_STYLE.
            switch (value) {
                case 0:
                    return CONTINUE_STYLE;
                case 1:
                default:
                    return AGREE_STYLE;
            }
        }
    }


    /**
     * Called only on a real transition, after consentState already holds newState.
     */
    public interface ConsentListener {
        /**
         * Called when GDPR user status been changed.
         */
        void onGDPRStateChanged(ConsentState oldState, ConsentState newState);
    }

    /**
     * Receives the answer given on the consent read page opened from the alert's link.
     */
    public interface ConsentCallback {
        void onAgree();

        void onDecline();
    }

    /**
     * Recomputes consentState from the in-memory flags without notifying; callers compare the
     * state before and after themselves.
     */
    static void syncConsentState() {
        updateConsentState();
    }

    /**
     * Loads both stored flags before detection, so setGdprUser can skip the write and the
     * notification when detection agrees with what is stored.
     */
    static void initialize() {
        Logger4.debug(LOG_TAG, "init" + "() " + "processName" + "=" + AppContext.getProcessName());
        loadGdprUserState();
        loadGrantedState();
        // Only the main process detects the country and stores it; other processes take the stored
        // value and rely on the observer below for updates.
        if (AppContext.isMainProcess()) {
            String countryCode = Locale.getDefault().getCountry();
            Logger4.debug(LOG_TAG, "Locale.getDefault() - countryCode=" + countryCode);
            // A locale match wins; the SIM country is consulted only otherwise, and its result is
            // stored whether true or false.
            if (isInGdprCountry(countryCode)) {
                setGdprUser(true);
            } else {
                countryCode = SimCountryDetector.getInstance().getSimCountryCode();
                Logger4.debug(LOG_TAG, "SIMCard identifier: countryCode=" + countryCode);
                setGdprUser(isInGdprCountry(countryCode));
            }
        }

        // Needed when setGdprUser found nothing to change, or was not called outside the main
        // process, so consentState reflects the loaded values.
        updateConsentState();

        // For a commit made by setGdprUser in this process, the reload finds the value already in
        // memory, so consentState is unchanged and listeners are not notified a second time.
        SettingsStore.registerObserver(new ContentObserver(MAIN_HANDLER) {
            @Override
            public void onChange(boolean selfChange) {
                Logger4.debug(LOG_TAG, "ContentObserver PREFS_KEY_GDPR_USER_STATE" + " " + "old consentState=" + String.valueOf(consentState));
                ConsentState oldState = consentState;
                loadGdprUserState();
                syncConsentState();
                Logger4.debug(LOG_TAG, "ContentObserver PREFS_KEY_GDPR_USER_STATE" + " " + "new consentState=" + String.valueOf(consentState));
                if (consentState != oldState) {
                    notifyConsentStateChanged(oldState, consentState);
                }
            }
        }, PREF_FILE_NAME, PREFS_KEY_GDPR_USER_STATE);
        // Same reload, recompute and notify-on-change sequence for the granted key.
        SettingsStore.registerObserver(new ContentObserver(MAIN_HANDLER) {
            @Override
            public void onChange(boolean selfChange) {
                Logger4.debug(LOG_TAG, "ContentObserver PREFS_KEY_GRANTED_STATE" + " " + "old consentState=" + String.valueOf(consentState));
                ConsentState oldState = consentState;
                loadGrantedState();
                syncConsentState();
                Logger4.debug(LOG_TAG, "ContentObserver PREFS_KEY_GRANTED_STATE" + " " + "new consentState=" + String.valueOf(consentState));
                if (consentState != oldState) {
                    notifyConsentStateChanged(oldState, consentState);
                }
            }
        }, PREF_FILE_NAME, PREFS_KEY_GRANTED_STATE);
    }

    /**
     * Upper-cases the code and looks for an exact match, for example "de" becomes "DE" and
     * matches. An empty code matches nothing, and a null code throws NullPointerException at
     * toUpperCase.
     */
    private static boolean isInGdprCountry(String countryCode) {
        countryCode = countryCode.toUpperCase();
        for (String s : GDPR_COUNTRY_CODES) {
            if (TextUtils.equals(countryCode, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps stored 1 to true and 2 to false; 0, a missing key or any other number gives null.
     */
    private static void loadGdprUserState() {
        int state = getPrefs().getIntOrDefault(PREFS_KEY_GDPR_USER_STATE, 0);
        Logger4.debug(LOG_TAG, "loadGdprUser" + "=" + String.valueOf(state));
        if (state == 1) {
            gdprUserState = true;
        } else if (state == 2) {
            gdprUserState = false;
        } else {
            gdprUserState = null;
        }
    }

    /**
     * Same 1/2/other mapping as loadGdprUserState, applied to the granted key.
     */
    private static void loadGrantedState() {
        int state = getPrefs().getIntOrDefault(PREFS_KEY_GRANTED_STATE, 0);
        Logger4.debug(LOG_TAG, "loadGranted" + "=" + String.valueOf(state));
        if (state == 1) {
            grantedState = true;
        } else if (state == 2) {
            grantedState = false;
        } else {
            grantedState = null;
        }
    }

    /**
     * Returns without effect when the flag already equals gdprUser. Otherwise memory changes first
     * so readers see it at once, and the disk write happens off the calling thread.
     */
    private static void setGdprUser(boolean gdprUser) {
        Logger4.debug(LOG_TAG, "setGdprUser" + "=" + String.valueOf(gdprUser));
        if (gdprUserState == null || gdprUserState != gdprUser) {
            gdprUserState = gdprUser;
            new Thread() {
                @Override
                public void run() {
                    // Reads the field when the thread runs rather than a value captured at call
                    // time.
                    getPrefs().commitInt(PREFS_KEY_GDPR_USER_STATE, gdprUserState ? 1 : 2);
                }
            }.start();
            ConsentState oldState = consentState;
            updateConsentState();
            Logger4.debug(LOG_TAG, "setGdprUser" + " consentState: old=" + oldState + " new=" + consentState);
            if (consentState != oldState) {
                notifyConsentStateChanged(oldState, consentState);
            }
        }
    }

    /**
     * Sets GDPR consent granted status.
     * @param granted Grant result.
     */
    public static void setGranted(boolean granted) {
        // Same flow as setGdprUser. For example, a non-GDPR user stays ACCEPTED whatever is
        // granted, so the value is stored but no listener fires.
        Logger4.debug(LOG_TAG, "setGranted" + "=" + String.valueOf(granted));
        if (grantedState == null || grantedState != granted) {
            grantedState = granted;
            // Captured as a final local, so the background thread writes the value from this call.
            final int storedGranted = granted ? 1 : 2;
            new Thread() {
                @Override
                public void run() {
                    getPrefs().commitInt(PREFS_KEY_GRANTED_STATE, storedGranted);
                }
            }.start();
            ConsentState oldState = consentState;
            updateConsentState();
            Logger4.debug(LOG_TAG, "setGranted" + " consentState: old=" + oldState + " new=" + consentState);
            if (consentState != oldState) {
                notifyConsentStateChanged(oldState, consentState);
            }
        }
    }

    /**
     * Unknown GDPR status gives UNKNOWN. A non-GDPR user is ACCEPTED regardless of the granted
     * flag. A GDPR user is TO_BE_CONFIRMED until answered, then ACCEPTED or DECLINED. Every
     * recompute also pushes the result to the ad SDK manager, even when the state did not change.
     */
    private static void updateConsentState() {
        ConsentState oldConsentState = consentState;
        if (gdprUserState == null) {
            consentState = ConsentState.UNKNOWN;
        } else if (gdprUserState) {
            if (grantedState == null) {
                consentState = ConsentState.TO_BE_CONFIRMED;
            } else if (!grantedState) {
                consentState = ConsentState.DECLINED;
            } else {
                consentState = ConsentState.ACCEPTED;
            }
        } else {
            consentState = ConsentState.ACCEPTED;
        }
        // The ad SDK serves a GDPR user (4) only once consent is granted (1; 2 declined, 3 not asked).
        AdSdkManager.SingletonHolder.getInstance().updateGdprConsent(isGdprUser() ? 4 : 6,
                consentState == ConsentState.ACCEPTED ? 1 : consentState == ConsentState.DECLINED ? 2 : 3);

        Logger4.debug(LOG_TAG, "updateConsentState" + ": oldConsentState=" + oldConsentState + " consentState=" + consentState);
    }

    /**
     * @return {@code True} when user is detected as gdpr user and {@code False} otherwise.
     */
    public static boolean isGdprUser() {
        // An undetermined status counts as not a GDPR user.
        return gdprUserState != null && gdprUserState;
    }

    /**
     * Get the user gdpr status.
     * @return ConsentState.
     */
    public static ConsentState getConsentState() {
        return consentState;
    }

    /**
     * Adds the gdpr consent state listener to receive callbacks when state is changed.
     * @param listener the listener.
     */
    public static void addListener(ConsentListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per change.
        listeners.add(listener);
    }

    /**
     * Removes the gdpr consent state listener which is added before.
     * @param listener the listener.
     */
    public static void removeListener(ConsentListener listener) {
        // ArrayList.remove drops only the first occurrence of a listener added more than once.
        listeners.remove(listener);
    }

    private static void notifyConsentStateChanged(ConsentState oldState, ConsentState newState) {
        // Iterating a snapshot lets a listener add or remove listeners inside its callback without
        // a ConcurrentModificationException.
        ArrayList<ConsentListener> listenersCopy = new ArrayList<>(listeners);
        for (ConsentListener listener : listenersCopy) {
            listener.onGDPRStateChanged(oldState, newState);
        }
    }

    /**
     * Calling this interface will pop up an GDPR AlertWindow.
     * @param context Context used to start activity.
     * @param alertStyle AlertStyle, which determine button layout in the style
     * @param url GDPRConsent document webpage url address.
     */
    public static void showGdprAlert(final Activity context, final AlertStyle alertStyle, final String url) {
        // this alert is shown without a callback
        final ConsentCallback callback = null;
        // Created before the handlers so the continue button and the consent page callbacks can
        // dismiss this same dialog.
        final AlertDialog consentAlert = new AlertDialog.Builder(context, 0).create();
        consentAlert.setTitle(FrameworkR.StringRes.gdpr_alert_title);
        View view = LayoutInflater.from(context).inflate(FrameworkR.LayoutRes.gdpr_consent_alert, null);
        // In both styles the continue button grants consent and closes the dialog.
        view.findViewById(FrameworkR.IdRes.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGranted(true);
                consentAlert.dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
        TextView tvMessage = (TextView) view.findViewById(FrameworkR.IdRes.tv_message);
        // CONTINUE_STYLE picks the "continue" wording; any other style uses the "agree" wording.
        int strId = alertStyle == AlertStyle.CONTINUE_STYLE ? FrameworkR.StringRes.gdpr_alert_content_continue : FrameworkR.StringRes.gdpr_alert_content_agree;
        String message = context.getResources().getString(strId);
        // The link text sits between $1 and $2 markers. Each position is taken after removing the
        // earlier marker, so both index the cleaned text. For example, "Read $1our policy$2."
        // gives spanStart 5 and spanEnd 15, which spans "our policy".
        int spanStart = message.indexOf("$1");
        message = message.replace("$1", "");
        int spanEnd = message.indexOf("$2");
        message = message.replace("$2", "");
        SpannableString ss = new SpannableString(message);
        // A marker that is missing (-1) or at position 0 leaves the message without a link.
        if (spanStart > 0 && spanEnd > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Callbacks are registered before the page starts so onActivityCreated can set
                    // the page's consentCallback. The page's answer then reaches setGranted and
                    // closes this dialog.
                    Application application = LaunchInfoManager.getApplication();
                    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            if (activity instanceof GdprConsentReadActivity) {
                                ((GdprConsentReadActivity) activity).consentCallback = new ConsentCallback() {
                                    @Override
                                    public void onAgree() {
                                        setGranted(true);
                                        if (callback != null) {
                                            callback.onAgree();
                                        }
                                        consentAlert.dismiss();
                                    }

                                    @Override
                                    public void onDecline() {
                                        setGranted(false);
                                        if (callback != null) {
                                            callback.onDecline();
                                        }
                                        consentAlert.dismiss();
                                    }
                                };
                            }
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {

                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            // Unregisters when a consent page is destroyed, so each link tap's
                            // registration ends with its page.
                            if (activity instanceof GdprConsentReadActivity) {
                                LaunchInfoManager.getApplication().unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });
                    // The page receives the style number and the document URL as extras.
                    Intent intent = new Intent(context, GdprConsentReadActivity.class);
                    intent.putExtra("alertStyle", alertStyle.styleValue);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvMessage.setText(ss);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        consentAlert.setView(view);
        // The dialog ignores back and outside touches, so it closes only through the continue
        // button or an answer on the consent page.
        consentAlert.setCancelable(false);
        consentAlert.setCanceledOnTouchOutside(false);
        consentAlert.show();
    }

    static SettingsStore getPrefs() {
        // Opens the named store on every call rather than caching it.
        return SettingsStore.createWithName(AppContext.getContext(), PREF_FILE_NAME);
    }
}
