/*
 * Shows a consent text loaded from the "url" extra in a WebView with JavaScript on. It reports the
 * user's choice through consentCallback before closing. When the "alertStyle" extra maps to
 * CONTINUE_STYLE, the decline button is hidden, leaving only continue.
 */
package net.vallara.uniform.gdpr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.priledor.style.picscollage.GdprManager.AlertStyle;
import com.priledor.style.picscollage.BaseConsentActivity;
import com.priledor.style.picscollage.GdprManager.ConsentCallback;
import com.priledor.style.picscollage.R;

public class GdprConsentReadActivity extends BaseConsentActivity {
    /**
     * Assigned from outside this class. If it is still null when a button is pressed, the activity
     * closes without reporting a choice.
     */
    public ConsentCallback consentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        setContentView(R.layout.gdpr_consent_read_activity);
        // A missing "alertStyle" extra falls back to 0 before being mapped by
        // AlertStyle.fromValue.
        if (AlertStyle.fromValue(intent.getIntExtra("alertStyle",0)) == AlertStyle.CONTINUE_STYLE)
        {
            findViewById(R.id.button_no).setVisibility(View.GONE);
        }
        String url = intent.getStringExtra("url");
        WebView web = (WebView) findViewById(R.id.webView);
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(url);


        ((TextView) findViewById(R.id.button_continue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(consentCallback != null) {
                    consentCallback.onAgree();
                }
                // finish() runs whether or not a callback was set, so either button always closes
                // the screen.
                finish();
            }
        });

        ((TextView) findViewById(R.id.button_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(consentCallback != null) {
                    consentCallback.onDecline();
                }
                finish();
            }
        });
    }
}
