/*
 * Decides whether to present a survey, either by starting SurveyActivity or by posting a
 * notification whose tap opens the survey URL in a viewer. Both entry points apply the same gate
 * in order: feature flag, a random unvoted URL configured for the device's country, a per-URL
 * probability roll stored once, and a minimum session id. Per-URL state lives in a dedicated
 * settings store, where vote_key_ holds the roll result and user_key_ marks a URL as already
 * presented. The notification path registers a receiver that opens only the last posted URL, then
 * unregisters itself.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.NotificationCompat;

import android.support.v4.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SurveyMonkeyAlert {
    /**
     * Read and written only through getShown and setShown; nothing else here consults it.
     */
    private static boolean shown;
    /**
     * Created in the static initializer; holds vote_key_<url> roll results and user_key_<url>
     * presented markers.
     */
    private static SettingsStore prefs;
    /**
     * One receiver instance, registered when a notification is posted and unregistered after a
     * matching tap.
     */
    private static BroadcastReceiver voteReceiver;
    /**
     * URL of the most recently posted notification; the receiver ignores broadcasts carrying any
     * other URL.
     */
    private static String pendingVoteUrl;

    private static boolean isAlertEnabled() {
        return ConfigManager.getBoolean(false, "Application", "SurveyMonkeyAlert", "Enable");
    }

    // Picks a random survey URL configured for the current country that the user has not voted on yet.
    private static VoteCandidate pickVoteCandidate() {
        final String countryCode = CountryCodeResolver.getInstance().getCountryCode();
        final Map<String, Map<String, Object>> authMap = ConfigManager.getMap("Application", "SurveyMonkeyAlert", "EnableCountry");
        // Any missing or empty level (country map, country entry, URL list) yields null.
        if (authMap != null && authMap.size() != 0) {
            if (authMap.containsKey(countryCode)) {
                final Map<String, Object> entryMap = authMap.get(countryCode);
                if (entryMap != null && entryMap.size() != 0) {
                    final List<String> urlList = (List<String>)entryMap.get("URL");
                    if (urlList != null && urlList.size() != 0) {
                        // Shuffles the list returned by the config in place, so the first eligible
                        // URL differs between calls.
                        Collections.shuffle(urlList);
                        // Stays empty when no URL is eligible; callers treat an empty url as no
                        // candidate.
                        String selectedUrl = "";
                        for (final String url : urlList) {
                            if (!isUserVoted(url)) {
                                final String key = "vote_key_".concat(String.valueOf(url));
                                // URLs never rolled or rolled true stay eligible; a failed roll
                                // excludes a URL for good. Example: with A voted, B rolled false
                                // and C unrolled, only C can be picked.
                                if (!SurveyMonkeyAlert.prefs.contains(key) || SurveyMonkeyAlert.prefs.getBoolean(key, false)) {
                                    selectedUrl = url;
                                    break;
                                }
                            }
                        }
                        // Probability is unboxed from the config object, so it must be an Integer;
                        // the country's single percentage applies to whichever URL was chosen.
                        return new VoteCandidate(selectedUrl, (int)entryMap.get("Probability"));
                    }
                }
            }
        }
        return null;
    }

    // Rolls once per URL against the given percentage and remembers the outcome.
    private static boolean rollProbability(final String url, final int probability) {
        final String key = "vote_key_".concat(String.valueOf(url));
        // The first call per URL draws once and stores the result; later calls return the stored
        // value. Example: with probability 30 a draw passes when Math.random()*100 is below 30,
        // about 30% of the time; 0 never passes and 100 always does.
        if (!SurveyMonkeyAlert.prefs.contains(key)) {
            final boolean resultFlag = Math.random() * 100.0 < probability;
            if (resultFlag) {
                SurveyMonkeyAlert.prefs.putBoolean(key, true);
            }
            else {
                SurveyMonkeyAlert.prefs.putBoolean(key, false);
            }
            return resultFlag;
        }
        if (SurveyMonkeyAlert.prefs.getBoolean(key, false)) {
            return true;
        }
        return false;
    }

    private static boolean isUserVoted(final String url) {
        return SurveyMonkeyAlert.prefs.getBoolean("user_key_".concat(String.valueOf(url)), false);
    }

    private static void markUserVoted(final String url) {
        SurveyMonkeyAlert.prefs.putBoolean("user_key_".concat(String.valueOf(url)), true);
    }

    private static int getMinSessions() {
        return ConfigManager.getInt(0, "Application", "SurveyMonkeyAlert", "MinSessions");
    }

    /**
     * The roll is stored even when the voted or session checks that follow reject the survey.
     */
    public static boolean showSurveyActivity() {
        if (!isAlertEnabled()) {
            return false;
        }
        final VoteCandidate candidate = pickVoteCandidate();
        if (candidate == null || TextUtils.isEmpty(candidate.url)) {
            return false;
        }
        if (!rollProbability(candidate.url, candidate.probability)) {
            return false;
        }
        if (isUserVoted(candidate.url)) {
            return false;
        }
        // A session id below the configured minimum (default 0) blocks the survey.
        if (FrameworkSessionHelper.getCurrentSessionId() < getMinSessions()) {
            return false;
        }
        final Intent intent = new Intent(AppContext.getContext(), SurveyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("VOTE_URL", candidate.url);
        AppContext.getContext().startActivity(intent);
        // Marked only after the activity is started, so pickVoteCandidate skips this URL
        // afterwards.
        markUserVoted(candidate.url);
        return true;
    }

    /**
     * Same gate as showSurveyActivity; a tappable notification replaces the activity launch.
     */
    public static boolean showSurveyNotification() {
        if (!isAlertEnabled()) {
            return false;
        }
        final VoteCandidate candidate = pickVoteCandidate();
        if (candidate == null || TextUtils.isEmpty(candidate.url)) {
            return false;
        }
        if (!rollProbability(candidate.url, candidate.probability)) {
            return false;
        }
        if (isUserVoted(candidate.url)) {
            return false;
        }
        if (FrameworkSessionHelper.getCurrentSessionId() < getMinSessions()) {
            return false;
        }
        final NotificationManager manager = ((NotificationManager)AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26.
            manager.createNotificationChannel(new NotificationChannel("survey_monkey_notification_id", "SurveyMonkey", NotificationManager.IMPORTANCE_HIGH));
        }
        final String surveyLink = candidate.url;
        // Kept to the app's own package and carrying the URL that the receiver compares with
        // pendingVoteUrl.
        final Intent broadcast = new Intent("com.tormerio.feature.surveymonkey.broadcast.action");
        broadcast.setPackage(AppContext.getContext().getPackageName());
        broadcast.putExtra("VOTE_URL", surveyLink);
        SurveyMonkeyAlert.pendingVoteUrl = surveyLink;
        // A fixed request code with FLAG_UPDATE_CURRENT makes a newer notification overwrite the
        // extras of the earlier pending intent.
        final PendingIntent contentIntent = PendingIntent.getBroadcast(AppContext.getContext(), 555, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.tormerio.feature.surveymonkey.broadcast.action");
        // The receiver must be registered for the tap to open the URL; onReceive unregisters it
        // after a match.
        AppContext.getContext().registerReceiver(SurveyMonkeyAlert.voteReceiver, filter);
        final Bitmap notificationBitmap = ((BitmapDrawable)ContextCompat.getDrawable(AppContext.getContext(), AppResources.DrawableIds.ic_launcher)).getBitmap();
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.getContext(), "survey_monkey_notification_id").setContentTitle(AppContext.getContext().getString(AppResources.StringRes.serveymonkey_title)).setContentText(AppContext.getContext().getString(AppResources.StringRes.surveymonkey_notification_content)).setSmallIcon(AppResources.DrawableIds.ic_launcher).setLargeIcon(notificationBitmap);
        mBuilder.setOngoing(false);
        // Auto-cancel removes the notification once tapped.
        mBuilder.setAutoCancel(true);
        final NotificationCompat.Builder mBuilder2 = mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder2.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder2.setContentIntent(contentIntent);
        final Notification notification = mBuilder2.build();
        try {
            // A fixed id means a newer survey notification replaces one still on screen.
            manager.notify(665555, notification);
            Analytics.logEvent("temp_surveymonkey_alert_show");
            // The URL is marked only when notify succeeds; after an exception it stays eligible,
            // while the method still returns true.
            markUserVoted(candidate.url);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean getShown() {
        return shown;
    }

    public static void setShown(final boolean show) {
        SurveyMonkeyAlert.shown = show;
    }

    static {
        // Built at class load, so the app context has to be available before this class is first
        // used.
        SurveyMonkeyAlert.prefs = SettingsStore.createWithName(AppContext.getContext(), "SurveyMonkey");
        // Opens the survey URL when the notification is tapped.
        SurveyMonkeyAlert.voteReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                if (intent == null) {
                    return;
                }
                final String voteUrl = intent.getStringExtra("VOTE_URL");
                // Empty or stale URLs are ignored; only the URL of the latest posted notification
                // opens.
                if (!TextUtils.isEmpty(voteUrl) && voteUrl.equals(SurveyMonkeyAlert.pendingVoteUrl)) {
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(voteUrl));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(viewIntent);
                    // After this, a later tap does nothing until showSurveyNotification registers
                    // the receiver again.
                    AppContext.getContext().unregisterReceiver(SurveyMonkeyAlert.voteReceiver);
                    Analytics.logEvent("temp_surveymonkey_alert_button_click");
                }
            }
        };
    }

    /**
     * Pairs the chosen URL, possibly empty, with the country's configured percentage.
     */
    static final class VoteCandidate
    {
        String url;
        int probability;

        VoteCandidate(final String url, final int probability) {
            this.url = url;
            this.probability = probability;
        }
    }
}
