/*
 * Shows a photo passed in EXTRA_PHOTO_URI and helps share it to Instagram with a hashtag. On
 * creation the hashtag is put on the clipboard. The continue button reveals a tip overlay that
 * says so, with the tag in bold black, and the overlay's got-it button sends the photo to the
 * Instagram app and finishes the page. The overlay's close button only hides it, while the view
 * ba4 finishes the page.
 */
package com.priledor.style.picscollage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChallengeInsActivity extends SessionTrackingActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri photoUri = getIntent().getParcelableExtra("EXTRA_PHOTO_URI");
        setContentView(R.layout.g1);
        ImageView imageView = (ImageView) findViewById(R.id.ad3);
        imageView.setImageURI(photoUri);

        findViewById(R.id.ba4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final View overlay = findViewById(R.id.axn);
        View btnClose = overlay.findViewById(R.id.ad7);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(View.GONE);
            }
        });
        TextView tip = (TextView) overlay.findViewById(R.id.baf);

        String content = "The official Instagram hashtag #samplehashtag copied! Do not forget to paste when you send photos. \uD83D\uDE18";
        SpannableString spannableString = new SpannableString(content);

        StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // start is the tag's position inside content, and both spans cover exactly its length, so
        // changing the tag means changing every copy of the literal together, including the one
        // put on the clipboard.
        int start = content.indexOf("#samplehashtag");
        spannableString.setSpan(styleSpan, start, start + "#samplehashtag".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        spannableString.setSpan(foregroundColorSpan, start, start + "#samplehashtag".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tip.setText(spannableString);

        View btnGotIt = overlay.findViewById(R.id.bal);
        // Corner radius is 22 dp converted to pixels.
        btnGotIt.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(getResources().getColor(R.color.fu),
                ScreenUtils4.dpToPx(22)));
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // setPackage limits the share to activities in the Instagram app's package.
                intent.setPackage("com.instagram.android");
                try {
                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                } catch (Exception e) {
                    DebugLog.logMessage(e.getMessage());
                }
                intent.setType("image/jpeg");
                // The page finishes right after handing the photo off, and the click is logged in
                // between.
                startActivity(intent);
                Analytics.logEvent("Challenge_Ins_alert_got_it_click");
                finish();
            }
        });

        View cont = findViewById(R.id.baa);
        // The radius is half the pixel size of 47 dp, and integer division rounds an odd pixel
        // count down.
        cont.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(getResources().getColor(R.color.fu),
                ScreenUtils4.dpToPx(47) / 2));
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(View.VISIBLE);
                Analytics.logEvent("Challenge_Ins_photo_page_continue_click");
            }
        });
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("challenge", "#samplehashtag"));
    }

}
