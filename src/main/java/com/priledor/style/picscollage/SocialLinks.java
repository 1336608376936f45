/*
 * Opens the app's Instagram or Facebook page from an activity or a fragment with request code 2.
 * It prefers the installed app and otherwise uses a plain view intent. The three is-enabled checks
 * always return false.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class SocialLinks {
    private static Uri instagramUri = Uri.parse("https://www.instagram.com/exampleapp");
    private static String facebookUrl = "https://m.facebook.com/ExampleApp-100000000000000/";

    public static boolean isShareEnabled() {
        return false;
    }

    public static boolean isInstagramEnabled() {
        return false;
    }

    public static boolean isFacebookEnabled() {
        return false;
    }

    public static void openInstagram(Activity activity) {
        // Both networks use request code 2, so a result handler cannot tell them apart by code.
        activity.startActivityForResult(buildInstagramIntent(activity), 2);
    }

    public static void openInstagram(Fragment fragment) {
        // Only the package manager comes from the host activity, and the result is delivered to
        // the fragment.
        fragment.startActivityForResult(buildInstagramIntent(fragment.getActivity()), 2);
    }

    public static void openFacebook(Activity activity) {
        activity.startActivityForResult(buildFacebookIntent(activity), 2);
    }

    public static void openFacebook(Fragment fragment) {
        fragment.startActivityForResult(buildFacebookIntent(fragment.getActivity()), 2);
    }

    private static Intent buildFacebookIntent(Activity activity) {
        // Tries the Facebook app's page URI first. If no activity in that package handles it, it
        // falls back to the mobile web URL.
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000/"));
        facebookIntent.setPackage("com.facebook.katana");
        if (facebookIntent.resolveActivity(activity.getPackageManager()) != null) {
            return facebookIntent;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
    }

    private static Intent buildInstagramIntent(Activity activity) {
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, instagramUri);
        instagramIntent.setPackage("com.instagram.android");
        if (instagramIntent.resolveActivity(activity.getPackageManager()) != null) {
            return instagramIntent;
        }
        // The same URI without the package restriction, so any handler for it, such as a browser,
        // may open it.
        return new Intent(Intent.ACTION_VIEW, instagramUri);
    }
}
