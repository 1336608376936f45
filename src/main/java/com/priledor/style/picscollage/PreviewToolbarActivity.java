/*
 * Shows a preview screen with its title-less toolbar installed as the action bar, sizes one image
 * to 42% of the screen width, and makes the toolbar's home button act as back.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PreviewToolbarActivity extends SessionTrackingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rm);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.as4);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        ImageView imageView = (ImageView) this.findViewById(R.id.ary);
        ViewGroup.LayoutParams layoutParamsView = imageView.getLayoutParams();
        double widthRatio = 0.42;
        double screenWidth = (double) ScreenUtils4.screenWidth;
        // The width comes from ScreenUtils4.screenWidth, e.g. 1080 px × 0.42 = 453.6, truncated to
        // 453 px; only the width changes and the height keeps its layout value.
        layoutParamsView.width = (int) (screenWidth * widthRatio);
        imageView.setLayoutParams(layoutParamsView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
