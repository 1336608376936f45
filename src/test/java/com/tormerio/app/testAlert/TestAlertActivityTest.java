package com.tormerio.app.testAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestAlertActivityTest {

    // Started as TestAlertManager starts it; the first button opens its link and closes the alert.
    @Test
    public void taskAlertShowsItsTextAndTheButtonOpensItsLink() {
        String content = "{\"title\":{\"text\":\"New frames\"},\"body\":{\"text\":\"Ten frames to try\"},"
                + "\"button1\":{\"text\":\"Open\",\"url\":\"https://example.com/frames\"},\"button2\":{\"text\":\"Later\"}}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestAlertActivity.class)
                .putExtra("JSONObject", content).putExtra("TaskName", "RtotTestAlert");
        TestAlertActivity activity = Robolectric.buildActivity(TestAlertActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ten frames to try", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/frames", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
