/*
 * Sends log messages to the Android log at a chosen priority and tag, but only when logging is
 * allowed. logMode decides this: ENABLED and DISABLED force the answer, and AUTO defers to
 * isDebuggable. isDebuggable reads the app's first signing certificate and caches whether its
 * issuer names the Android debug certificate. Every public log method goes through printLog, so
 * the same check gates all of them.
 */
package com.priledor.style.picscollage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class AdLog
{
    /**
     * Starts as AUTO, so by default loggability follows the signing certificate check.
     */
    private static int logMode = LogMode.AUTO;
    /**
     * debugChecked is set only after a certificate was read, so a failed attempt is tried again on
     * the next call; until then debuggable stays false.
     */
    private static boolean debugChecked;
    private static boolean debuggable;

    static final class LogMode
    {
        public static final int AUTO = 1;
        public static final int ENABLED = 2;
        public static final int DISABLED = 3;
    }

    public static void logAd(final String msg) {
        printLog(Log.INFO, "GoldenEyeAd", msg);
    }

    public static void logConfig(final String msg) {
        printLog(Log.INFO, "GoldenEyeConfig", msg);
    }

    /**
     * Example: with AUTO on a debug-signed build this returns true; ENABLED returns true and
     * DISABLED false regardless of signing.
     */
    public static boolean isLoggable() {
        if (logMode == LogMode.AUTO) {
            return isDebuggable();
        }
        return logMode == LogMode.ENABLED;
    }

    /**
     * Runs the loggable check on every message; under AUTO the certificate lookup is repeated only
     * until it first succeeds.
     */
    private static void printLog(int level, final String tag, final String msg) {
        if (!isLoggable()) {
            return;
        }
        Log.println(level, tag, msg);
    }

    public static void logInfo(final String msg) {
        printLog(Log.INFO, "DefaultTag", msg);
    }

    public static void logWarn(final String msg) {
        printLog(Log.WARN, "DefaultTag", msg);
    }

    public static void logError(final String msg) {
        printLog(Log.ERROR, "DefaultTag", msg);

    }

    public static void logDebug(final String msg) {
        printLog(Log.DEBUG, "DefaultTag", msg);
    }

    public static void logInfoWithTag(final String tag, final String msg) {
        printLog(Log.INFO, tag, msg);

    }

    public static void logWarnWithTag(final String tag, final String msg) {
        printLog(Log.WARN, tag, msg);
    }

    public static void logErrorWithTag(final String tag, final String msg) {
        printLog(Log.ERROR, tag, msg);
    }

    public static void logDebugWithTag(final String tag, final String msg) {
        printLog(Log.DEBUG, tag, msg);
    }

    public static void logVerbose(final String tag, final String msg) {
        printLog(Log.VERBOSE, tag, msg);
    }

    // A build counts as debuggable when it is signed with the Android debug certificate.
    public static boolean isDebuggable() {
        if (debugChecked) {
            return debuggable;
        }
        try {
            // Needs AppContext2 to hold a context; a null one throws a NullPointerException, which
            // the RuntimeException catch handles, leaving the result false.
            final PackageInfo packageInfo = AppContext2.getContext().getPackageManager().getPackageInfo(AppContext2.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Only the first signature is examined; an empty signatures array throws an index
            // exception that is caught the same way.
            final InputStream inputStream = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
            final X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            final String issuer = x509Certificate.getIssuerDN().toString();
            // A plain substring match on the text of the issuer's distinguished name.
            debuggable = issuer.contains("Android Debug");
            debugChecked = true;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return debuggable;
    }
}
