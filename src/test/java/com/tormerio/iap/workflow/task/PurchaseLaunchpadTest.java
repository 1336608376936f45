package com.tormerio.iap.workflow.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingUnavailable;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.IapUtils;
import com.priledor.style.picscollage.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLaunchpadTest {
    private Application app;
    private final String[] failure = new String[3];
    private PurchaseInfo completed;

    @Before
    public void bindBillingStandIn() {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(IapUtils.createBillingIntent(),
                new ComponentName("com.android.vending", "InAppBillingService"), new BillingUnavailable());
    }

    private PurchaseLaunchpad.PurchaseListener listener() {
        return new PurchaseLaunchpad.PurchaseListener() {
            @Override
            public void onPurchaseCompleted(PurchaseInfo purchaseInfo) {
                completed = purchaseInfo;
            }

            @Override
            public void onPurchaseFailed(String sku, int responseCode, String errorMessage) {
                failure[0] = sku;
                failure[1] = String.valueOf(responseCode);
                failure[2] = errorMessage;
            }
        };
    }

    private void runBillingWorker() throws InterruptedException {
        for (int i = 0; i < 50 && failure[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void purchaseIsRefusedWhileBillingAnswersUnpaid() throws Exception {
        PurchaseLaunchpad.startPurchase("remove_ads", "inapp", "", listener());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchaseLaunchpad.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(PurchaseLaunchpad.class, started).create();
        runBillingWorker();

        assertNull(completed);
        assertEquals("remove_ads", failure[0]);
        assertEquals("3", failure[1]);
        assertEquals("Unable to buy item:3:Billing Unavailable", failure[2]);
    }

    @Test
    public void secondPurchaseWhileOneIsOpenIsRejected() throws Exception {
        PurchaseLaunchpad.startPurchase("remove_ads", "inapp", "", listener());
        final String[] second = new String[2];
        PurchaseLaunchpad.startPurchase("vip", "subs", "", new PurchaseLaunchpad.PurchaseListener() {
            @Override
            public void onPurchaseCompleted(PurchaseInfo purchaseInfo) {
            }

            @Override
            public void onPurchaseFailed(String sku, int responseCode, String errorMessage) {
                second[0] = sku;
                second[1] = responseCode + ":" + errorMessage;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vip", second[0]);
        assertEquals("-2000:Is purchasing", second[1]);

        // The open purchase ends (unpaid) so the next test starts clean.
        Robolectric.buildActivity(PurchaseLaunchpad.class, shadowOf(app).getNextStartedActivity()).create();
        runBillingWorker();
        assertEquals("3", failure[1]);
    }
}
