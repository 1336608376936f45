package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;

public class RedirectActivity extends SessionTrackingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, RedirectTargetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing right after the start keeps this activity out of the back stack, so it only
        // forwards and never shows.
        finish();
    }

}
