/*
 * Lists every stored intruder photo in a list inside a scroll view. Each row shows the photo, the
 * icon and name of the app taken from the file name, and the photo's time. Tapping a photo opens
 * the full-screen viewer with all paths and that row's position. onStart rebuilds the rows from
 * IntruderPhotoManager each time the screen becomes visible, and toggles between the list views
 * and the empty-state views. The toolbar background fades in as the user scrolls. The options menu
 * opens the settings or deletes all photos after confirmation. Unless the user is ad-free, one
 * native ad is loaded and shown above the description text, and a new one is requested whenever
 * that ad reports an event.
 */
package com.priledor.style.picscollage;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.feature.applock.intruderselfie.IntruderPhotoManager;
import com.tormerio.feature.applock.view.SmartScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

public class IntruderSelfieAlertActivity extends BaseAppLockActivity {

    private Toolbar toolbar;
    private ListView photoListView;
    private IntruderPhotoAdapter photoAdapter;
    private TextView noPhotoTextView;
    private SmartScrollView scrollView;
    private View toolbarBackground;
    private View noPhotoMaskView;
    private View noPhotoMaskBackground;

    /**
     * Kept from onCreateOptionsMenu so onStart and the delete-all handler can show or hide it. It
     * is null until the menu has been created.
     */
    private MenuItem deleteMenuItem;

    // 广告相关成员变量
    private PlacementRequest adLoader;
    /**
     * The ad currently on screen. It is released before being replaced and again in onDestroy.
     */
    private NativeAdBase2 nativeAd;
    private ViewGroup adsLayout;

    private TextView descriptionText;
    private View titleCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources3.LayoutRes.activity_intruder_selfie_alert);

        toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(AppResources3.StringRes.intruder_title);
        toolbar.setNavigationIcon(AppResources3.DrawableRes.svg_back);

        toolbarBackground = findViewById(AppResources3.ViewIds.toolbar_background);

        assert toolbarBackground != null;

        // Starts fully transparent to match the unscrolled position. The scroll listener below
        // raises it later.
        toolbarBackground.setAlpha(0);

        noPhotoTextView = (TextView) findViewById(AppResources3.ViewIds.no_photo_text_view);

        noPhotoMaskBackground = findViewById(AppResources3.ViewIds.no_photo_mask_background_view);
        noPhotoMaskView = findViewById(AppResources3.ViewIds.no_photo_mask_view);

        descriptionText = (TextView) findViewById(AppResources3.ViewIds.intruder_home_description_text_view);
        descriptionText.setText(getString(AppResources3.StringRes.intruder_alert_photo_hint));

        titleCardView = findViewById(AppResources3.ViewIds.intruder_home_title_card_view);

        photoListView = (ListView) findViewById(AppResources3.ViewIds.photos_list_view);
        photoListView.setFocusable(false);
        scrollView = (SmartScrollView) findViewById(AppResources3.ViewIds.scroll_view);

        // Fades the toolbar background with scroll position. It is 0 below the first value, 1
        // above the second, and linear in between. For example, scrollViewY 312 gives (312 - 262)
        // / 100 = 0.5 alpha.
        scrollView.setOnScrollChangedListener(new SmartScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollViewY) {
                float[] point = new float[]{262.0F, 362.0F};

                if (scrollViewY < point[0]) {
                    toolbarBackground.setAlpha(0);
                } else if ((scrollViewY >= point[0]) && (scrollViewY <= point[1])) {
                    float dis = point[1] - point[0];
                    float y = scrollViewY - point[0];
                    toolbarBackground.setAlpha(y * 1.0F / dis);
                } else {
                    toolbarBackground.setAlpha(1);
                }
            }
        });

        photoAdapter = new IntruderPhotoAdapter();
        photoListView.setAdapter(photoAdapter);

        // Ads are requested only for users who are not ad-free. The placement-viewed event is
        // logged at the same moment as the load starts.
        if (!AdManager.getInstance().isAdFree()) {
            loadAd();
            EventTracker.logEvent("App_ManyInOne_PlacementViewed", "Content", "AppLockIntruder");
        }

        // Opening this screen clears the new-intruder-photo flag.
        AppLockProvider.setNewIntruderPhoto(false);

        EventTracker.logEvent("xy_intruder_mainpage_view");
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, not once, so the rows reflect the manager's current photos
        // each time the screen returns, for example after deletions in the viewer.
        if (IntruderPhotoManager.getInstance().hasPhotos()) {
            photoListView.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            titleCardView.setVisibility(View.VISIBLE);
            noPhotoTextView.setVisibility(View.GONE);
            noPhotoMaskBackground.setVisibility(View.GONE);
            noPhotoMaskView.setVisibility(View.GONE);

            // The list is cleared before refilling so repeated onStart calls do not duplicate
            // rows.
            photoAdapter.photos.clear();

            for (IntruderPhotoManager.IntruderPhoto photo : IntruderPhotoManager.getInstance().getPhotos()) {
                String path = photo.path;
                String[] pathSplit = path.split("/");
                // The same file-name parsing as the viewer: the text before the first "_" of the
                // last path segment is the package name. For example, "com.example.app_123.jpg"
                // gives "com.example.app".
                String[] nameSplit = pathSplit[(pathSplit.length - 1)].split("_");
                String pkgName = nameSplit[0];
                String appName = AppInfoManager.AppInfoProvider.getInstance().getAppName(pkgName);

                if (TextUtils.isEmpty(appName)) {
                    appName = getString(AppResources3.StringRes.app_name);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(new File(path).lastModified());
                String date = DateFormat.format("hh:mm a  dd/MM/yyyy", calendar).toString();

                // The time text is formatted once here and stored in the row, so getView does not
                // touch the file again.
                photoAdapter.photos.add(photoAdapter.new PhotoItem(path, pkgName, appName, date));
            }
            photoAdapter.notifyDataSetChanged();

            // On the first start the menu may not exist yet. In that case onCreateOptionsMenu sets
            // the item's visibility itself from hasPhotos.
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(true);
            }

        } else {
            noPhotoTextView.setVisibility(View.VISIBLE);
            noPhotoMaskBackground.setVisibility(View.VISIBLE);
            noPhotoMaskView.setVisibility(View.VISIBLE);
            photoListView.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            titleCardView.setVisibility(View.GONE);

            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
        }
        photoAdapter.notifyDataSetChanged();

        // Visiting the list also clears the hint flag for intruders.
        AppLockProvider.setNeedHintIntruder(false);

        EventTracker.logEvent("Intruder_MainPage_Viewed");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources3.MenuRes.intruder_setting, menu);
        // Opens the intruder settings screen.
        menu.findItem(AppResources3.ViewIds.intruder_setting_enter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                Intent intent = new Intent(IntruderSelfieAlertActivity.this, IntruderSelfieSettingActivity.class);
                startActivity(intent);
                return false;
            }
        });

        deleteMenuItem = menu.findItem(AppResources3.ViewIds.delete);
        // The delete-all item is shown only when there are photos to delete.
        deleteMenuItem.setVisible(IntruderPhotoManager.getInstance().hasPhotos());
        deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog alertDialog = new AlertDialog.Builder(IntruderSelfieAlertActivity.this)
                        .setTitle(IntruderSelfieAlertActivity.this.getString(AppResources3.StringRes.intruder_delete_all_photos))
                        .setMessage(IntruderSelfieAlertActivity.this.getString(AppResources3.StringRes.intruder_delete_all_photos_desc))
                        .setPositiveButton(IntruderSelfieAlertActivity.this.getString(AppResources3.StringRes.delete_uppercase),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The empty state is shown before the files are deleted.
                                        // Every path currently in the adapter is then deleted
                                        // through the manager and the rows are cleared.
                                        deleteMenuItem.setVisible(false);

                                        noPhotoTextView.setVisibility(View.VISIBLE);
                                        noPhotoMaskBackground.setVisibility(View.VISIBLE);
                                        noPhotoMaskView.setVisibility(View.VISIBLE);
                                        photoListView.setVisibility(View.GONE);
                                        descriptionText.setVisibility(View.GONE);
                                        titleCardView.setVisibility(View.GONE);

                                        for (IntruderPhotoAdapter.PhotoItem photo : photoAdapter.photos) {
                                            IntruderPhotoManager.getInstance().deletePhoto(photo.path);
                                        }
                                        // The rows are cleared after the loop, not inside it, so
                                        // the list is not modified while the for-each loop is
                                        // iterating over it.
                                        photoAdapter.photos.clear();
                                        photoAdapter.notifyDataSetChanged();

                                        AppLockProvider.setNeedHintIntruder(false);

                                        dialogInterface.dismiss();
                                    }
                                })
                        .setNegativeButton(IntruderSelfieAlertActivity.this.getString(AppResources3.StringRes.cancel),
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A pending ad request is cancelled and logged as a cancel, so its callback no longer
        // arrives for a destroyed screen.
        if (adLoader != null) {
            adLoader.cancel();
            EventTracker.logEvent("App_ManyInOne_Status", "Content", "AppLockIntruder", "Action", "Load", "Result", "Cancel");
            adLoader = null;
        }

        // Releases the ad that was on screen. It is set to null so any later check treats it as
        // gone.
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
    }

    /**
     * Row adapter over photos, which onStart fills. Each row reuses a ViewHolder stored in the
     * view's tag.
     */
    final class IntruderPhotoAdapter extends BaseAdapter {
        List<PhotoItem> photos = new ArrayList<>();

        final class PhotoItem {
            String path;
            String packageName;
            String appName;
            String dateText;

            PhotoItem(String path, String packageName, String appName, String dateText) {
                this.path = path;
                this.packageName = packageName;
                this.appName = appName;
                this.dateText = dateText;
            }
        }

        final class ViewHolder {
            ImageView photoView;
            ImageView appIconView;
            TextView appPackageNameView;
            TextView dateView;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view without a tag is treated like a missing view and inflated fresh, so the cast
            // below only runs on views this adapter built.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(IntruderSelfieAlertActivity.this).inflate(AppResources3.LayoutRes.item_intruder_photo, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(AppResources3.ViewIds.intruder_photo_round_view);
                holder.appIconView = (ImageView) convertView.findViewById(AppResources3.ViewIds.selfie_item_app_icon);
                holder.appPackageNameView = (TextView) convertView.findViewById(AppResources3.ViewIds.selfie_app_package_name);
                holder.dateView = (TextView) convertView.findViewById(AppResources3.ViewIds.selfie_date);
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer gets every path in list order so that the position passed
                        // with it selects the tapped photo.
                        ArrayList<String> photoUrls = new ArrayList<String>();
                        for (PhotoItem photoItem : photos) {
                            photoUrls.add(photoItem.path);
                        }
                        IntruderSelfieAlertActivity.this.startActivity(new Intent(IntruderSelfieAlertActivity.this, IntruderPhotoViewerActivity.class).
                                putStringArrayListExtra("INTENT_EXTRA_IMAGE_LIST", photoUrls)
                                .putExtra("INTENT_EXTRA_IMAGE_INDEX", position));
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PhotoItem photoItem = photos.get(position);

            // Empty paths or package names skip the image load, leaving whatever the holder last
            // showed.
            if (!TextUtils.isEmpty(photoItem.path)) {
                // RESOURCE disk caching stores the decoded, transformed image, so scrolling back
                // to a row does not decode the full photo again.
                Glide.with(IntruderSelfieAlertActivity.this).load(photoItem.path)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(holder.photoView);
            }

            if (!TextUtils.isEmpty(photoItem.packageName)) {
                IconLoader.getIconRequest(IntruderSelfieAlertActivity.this).load(photoItem.packageName)
                        .apply(new RequestOptions().placeholder(AppResources3.DrawableIds.ic_launcher)).into(holder.appIconView);
            }

            holder.appPackageNameView.setText(photoItem.appName);

            // An empty time string leaves the previous text in a recycled row.
            if (!TextUtils.isEmpty(photoItem.dateText)) {
                holder.dateView.setText(photoItem.dateText);
            }
            return convertView;
        }
    }

    /**
     * Starts at most one request at a time: while adLoader is set, further calls return at once.
     * Both callbacks clear adLoader so a later call, such as one from AdReloadListener, can start
     * a new request.
     */
    final void loadAd() {
        if (adLoader != null) {
            return;
        }

        adLoader = NativeAdManager.createRequest("ManyInOne");
        adLoader.startLoad(new PlacementRequest.RequestCallback() {
            @Override
            public void onAdsLoaded(List<NativeAdBase2> nativeAdBases) {
                adLoader = null;

                if (nativeAdBases == null || nativeAdBases.isEmpty()) {
                    return;
                }
                // The previous ad is released before only the first returned ad is kept and shown.
                if (nativeAd != null) {
                    nativeAd.release();
                }
                nativeAd = nativeAdBases.get(0);
                showAd(nativeAd);
                EventTracker.logEvent("App_ManyInOne_Status", "Content", "AppLockIntruder", "Action", "Load", "Result", "Success");
            }

            @Override
            public void onError(AdError2 errorResult) {
                adLoader = null;

                if (errorResult != null) {
                    EventTracker.logEvent("App_ManyInOne_Status", "Content", "AppLockIntruder", "Action", "Load", "Result", "Fail");
                    return;
                }
            }
        });

    }

    /**
     * Bails out if the screen is closing or the ad is missing, expired or released. Otherwise it
     * inflates the ad layout into a NativeAdContainer, wires the container's title, body, icon,
     * action and choice views, and puts it in the ad slot.
     */
    private void showAd(NativeAdBase2 adData) {
        if ((isFinishing()) || (adData == null) || (adData.isExpired()) || (adData.released)) {
            return;
        }

        NativeAdContainer nativeAdContainer = new NativeAdContainer(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(AppResources3.LayoutRes.item_ad_intruder_selfie, null);
        nativeAdContainer.setContentView(view);

        View adActionView = view.findViewById(AppResources3.ViewIds.ad_action);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adActionView.getLayoutParams();
        // The computed value goes into the action view's top margin. For a 1920-pixel-high display
        // it is 1920 / 53 = 36 pixels.
        int bottomMargin = getWindowManager().getDefaultDisplay().getHeight() / 53;
        layoutParams.setMargins(layoutParams.leftMargin, bottomMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        nativeAdContainer.setAdActionView(adActionView);
        nativeAdContainer.setAdBodyView((TextView) view.findViewById(AppResources3.ViewIds.ad_body));
        nativeAdContainer.setAdIconView((AcbNativeAdIconView) view.findViewById(AppResources3.ViewIds.ad_icon));
        nativeAdContainer.setAdTitleView((TextView) view.findViewById(AppResources3.ViewIds.ad_title));
        nativeAdContainer.setAdChoiceView((ViewGroup) view.findViewById(AppResources3.ViewIds.ad_choice));

        // Any event from this ad triggers loadAd, so a fresh ad replaces it.
        adData.listener = new AdReloadListener(this);

        adsLayout = (ViewGroup) findViewById(AppResources3.ViewIds.intruder_selfie_ads_layout);
        adsLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps a single ad container in the slot when a reloaded ad is shown.
        adsLayout.removeAllViews();
        adsLayout.addView(nativeAdContainer);

        ((RelativeLayout.LayoutParams) descriptionText.getLayoutParams()).addRule(3, AppResources3.ViewIds.intruder_selfie_ads_layout);

        nativeAdContainer.fillAd(adData);
        EventTracker.logEvent("xy_intruder_mainpage_ad_view");
        EventTracker.logEvent("App_ManyInOne_AdViewed", "Content", "AppLockIntruder");
    }

    /**
     * Static, so it holds the activity only through this explicit field. onAd calls loadAd, which
     * does nothing while a request is already pending.
     */
    private static final class AdReloadListener implements NativeAdBase2.OnAdEventListener {
        final IntruderSelfieAlertActivity activity;

        AdReloadListener(IntruderSelfieAlertActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAd(AdObject adObject) {
            this.activity.loadAd();
        }
    }
}
