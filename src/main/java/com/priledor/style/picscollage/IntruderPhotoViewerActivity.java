/*
 * Shows stored intruder photos full screen in a swipeable pager and lets the user delete the photo
 * on screen. The caller passes the photo paths and a starting index as intent extras. Whenever the
 * selected page changes, refreshPhotoInfo reads the current path back from the adapter and fills
 * the header with the app name and icon taken from the file name, plus the file's modification
 * time. Deleting removes the file through IntruderPhotoManager, then the path from the adapter's
 * list. The screen closes once no photo is left.
 */
package com.priledor.style.picscollage;

import com.bumptech.glide.request.RequestOptions;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.feature.applock.intruderselfie.IntruderPhotoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class IntruderPhotoViewerActivity extends BaseAppLockActivity {

    /**
     * Holds the list of photo paths in pager order. The delete handler edits its urls list
     * directly, and refreshPhotoInfo reads from it at the pager's current index, so both must see
     * the same list.
     */
    private PhotoPagerAdapter photoAdapter;

    private TextView dateText;
    private TextView appNameText;
    private ImageView appIcon;
    private IntruderPhotoViewPager photoPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_intruder_image);

        // The list screen sends every photo path in its own display order, so the starting index
        // it sends lines up with this list.
        ArrayList<String> pictureUrls = getIntent().getStringArrayListExtra("INTENT_EXTRA_IMAGE_LIST");

        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(AppResources3.DrawableRes.svg_back);
        toolbar.setTitle(getString(AppResources3.StringRes.intruder_snoopers_gallery));

        appIcon = (ImageView) findViewById(AppResources3.ViewIds.app_icon);
        appNameText = (TextView) findViewById(AppResources3.ViewIds.selfie_app_name);
        dateText = (TextView) findViewById(AppResources3.ViewIds.selfie_date);

        // CENTER_CROP is handed to the adapter, so each photo fills its page and is cropped rather
        // than letterboxed.
        photoAdapter = new PhotoPagerAdapter(IntruderPhotoViewerActivity.this, pictureUrls, ImageView.ScaleType.CENTER_CROP);

        photoPager = (IntruderPhotoViewPager) findViewById(AppResources3.ViewIds.intruder_photo_viewpager);
        photoPager.setAdapter(photoAdapter);
        // Opens on the photo that was tapped. When the extra is absent the index defaults to 0,
        // the first photo.
        photoPager.setCurrentItem(getIntent().getIntExtra("INTENT_EXTRA_IMAGE_INDEX", 0));
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each newly selected page gets its own app name, icon and capture time in the
                // header.
                refreshPhotoInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is added after setCurrentItem, so the first selection is never reported to
        // it. This explicit call fills the header for the starting page.
        refreshPhotoInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the viewer. The item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            IntruderPhotoViewerActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources3.MenuRes.intruder_setting, menu);
        // The menu resource is shared with the list screen, where this entry opens the settings.
        // It is hidden here so only delete is offered.
        menu.findItem(AppResources3.ViewIds.intruder_setting_enter).setVisible(false);
        menu.findItem(AppResources3.ViewIds.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AlertDialog alertDialog = new AlertDialog.Builder(IntruderPhotoViewerActivity.this)
                        .setTitle(IntruderPhotoViewerActivity.this.getString(AppResources3.StringRes.intruder_delete_dialog_fragment_prompts))
                        .setMessage(IntruderPhotoViewerActivity.this.getString(AppResources3.StringRes.intruder_delete_photo))
                        .setPositiveButton(IntruderPhotoViewerActivity.this.getString(AppResources3.StringRes.delete_uppercase), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Nothing is left to delete, so the viewer simply closes.
                                if (photoAdapter.size() == 0) {
                                    IntruderPhotoViewerActivity.this.finish();

                                    return;
                                }
                                // The path is read at the current index before the entry is
                                // removed. Removal shifts later paths down by one, so afterwards
                                // the same index points to the next photo, if there is one.
                                IntruderPhotoManager.getInstance().deletePhoto(photoAdapter.getUrl(photoPager.getCurrentItem()));
                                photoAdapter.urls.remove(photoPager.getCurrentItem());

                                // If the last photo was just deleted there is nothing to show, so
                                // the viewer closes instead of showing an empty pager.
                                if (photoAdapter.size() == 0) {
                                    IntruderPhotoViewerActivity.this.finish();

                                    return;
                                }

                                // The pager is told the list changed before the header refresh, so
                                // refreshPhotoInfo reads the path now at the current index.
                                photoAdapter.notifyDataSetChanged();

                                refreshPhotoInfo();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(IntruderPhotoViewerActivity.this.getString(AppResources3.StringRes.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .create();

                DialogUtils.show(alertDialog);

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills the header for the current page. It parses the package name from the file name and
     * looks up that app's label, falling back to this app's own name when the lookup returns
     * empty. For example, ".../com.example.app_123.jpg" splits to the last segment
     * "com.example.app_123.jpg", then on "_" to "com.example.app". It returns early on an empty
     * adapter so no index is read from an empty list.
     */
    private void refreshPhotoInfo() {
        if (photoAdapter.isEmpty()) {
            return;
        }
        String url = photoAdapter.getUrl(photoPager.getCurrentItem());
        String[] pathSplit = url.split("/");
        // A file name without "_" gives a one-element array, so the whole file name is treated as
        // the package name.
        String[] nameSplit = pathSplit[(pathSplit.length - 1)].split("_");
        String pkgName = nameSplit[0];
        String appName = AppInfoManager.AppInfoProvider.getInstance().getAppName(pkgName);

        if (TextUtils.isEmpty(appName)) {
            appName = getString(AppResources3.StringRes.app_name);
        }
        appNameText.setText(appName);
        IconLoader.getIconRequest(this).load(pkgName)
                .apply(new RequestOptions().placeholder(AppResources3.DrawableIds.ic_launcher)).into(appIcon);

        Calendar calendar = Calendar.getInstance();
        // The capture time comes from the file's last-modified stamp. File.lastModified returns 0
        // for a missing file, which formats as the epoch start.
        calendar.setTimeInMillis(new File(url).lastModified());

        // The pattern gives a 12-hour time with AM/PM, two spaces, then day/month/year.
        String dateStr = DateFormat.format("hh:mm a  dd/MM/yyyy", calendar).toString();

        if (TextUtils.isEmpty(dateStr)) {
            dateText.setText("");
        } else {
            dateText.setText(dateStr);
        }
    }
}
