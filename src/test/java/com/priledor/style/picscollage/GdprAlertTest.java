package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import local.server.LocalServer;

import net.vallara.uniform.gdpr.GdprConsentReadActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A user in Germany is asked for consent on the home screen; the policy link opens the policy page, whose Decline is stored and stops the ads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class GdprAlertTest {

    @Test
    public void theHomeAsksForConsentAndThePolicysDeclineIsKeptAndStopsTheAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(GdprManager.ConsentState.TO_BE_CONFIRMED, GdprManager.getConsentState());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog consent = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.tv_message) != null) {
                consent = shown;
            }
        }
        TextView message = consent.findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("privacy policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(message);
        Intent document = shadowOf(app).getNextStartedActivity();
        assertEquals(GdprConsentReadActivity.class.getName(), document.getComponent().getClassName());

        GdprConsentReadActivity page = Robolectric.buildActivity(GdprConsentReadActivity.class, document).setup().get();
        assertEquals("http://127.0.0.1:" + LocalServer.PORT + "/resources/policy/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        UserRoute.findText(AppRoute.layOut(page), app.getString(R.string.gdpr_decline)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GdprManager.ConsentState.DECLINED, GdprManager.getConsentState());
        assertTrue(!consent.isShowing());
        assertFalse(AdSdkManager.SingletonHolder.getInstance().isAdAllowed());
    }
}
