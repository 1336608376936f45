package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After the recovery mail is sent, the notice names the address it went to; OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class EmailNoticeActivityTest {

    @Test
    public void theNoticeNamesTheAddressAndOkCloses() {
        AppContext.context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailNoticeActivity.class)
                .putExtra("email", "owner@example.com");
        EmailNoticeActivity activity = Robolectric.buildActivity(EmailNoticeActivity.class, intent).setup().get();

        TextView text = activity.findViewById(R.id.a4o);
        assertEquals(activity.getString(R.string.zi, "owner@example.com"), text.getText().toString());

        activity.findViewById(R.id.sn).performClick();
        assertTrue(activity.isFinishing());
    }
}
