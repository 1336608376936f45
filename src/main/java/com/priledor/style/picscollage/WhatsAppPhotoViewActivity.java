/*
 * Shows the image at the path in the PICTURE_PATH extra in a zoomable PhotoView, along with the
 * file's size and a back arrow that finishes the activity.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class WhatsAppPhotoViewActivity extends SessionTrackingActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme is called before setContentView so the layout inflates with the WhatsApp theme.
        setTheme(AppResources3.StyleRes.AppTheme_WhatsApp);

        setContentView(AppResources3.LayoutRes.activity_whats_app_view_image);

        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        TextView totalSizeText = (TextView) findViewById(AppResources3.ViewIds.whats_app_view_picture_size);

        android.support.graphics.drawable.VectorDrawableCompat backDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(),
                AppResources3.DrawableRes.ic_arrow_back_black, null);
        toolbar.setNavigationIcon(backDrawable);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra must be present, since new File(null) throws NullPointerException.
        String path = getIntent().getStringExtra("PICTURE_PATH");
        File file = new File(path);
        long totalSize = JunkFileUtils.getFileSize(file);
        String sizeString = new FileSize(totalSize).display;
        totalSizeText.setText(sizeString);

        PhotoView photoView = (PhotoView) findViewById(AppResources3.ViewIds.photo_view);
        ImageLoader3.with(this).load(path).into(photoView);

    }
}
