/*
 * Shows the junk summary screen: a combined size at the top, then three cards for images, videos
 * and GIFs, each with its own size label, an empty notice and a frozen horizontal preview row,
 * plus an express ad container. onCreate builds all three cards the same way from the lists held
 * by PhotoJunkManager. It then registers this activity as a listener, so onImagesAction can
 * rebuild one card, chosen by its action key, along with the combined size after items change.
 * Tapping a card with items opens that category's screen. onDestroy releases the ad and
 * unregisters the listener.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.res.ResourcesCompat;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class WhatsAppMainActivity extends BaseActivity2 implements View.OnClickListener, PhotoActionListener {

    /**
     * Holds the size summed over all categories; it is set in onCreate and reset at the end of
     * every onImagesAction call.
     */
    private TextView junkTotalSizeText;
    /**
     * Each card keeps its view, recycler and adapter in fields so onImagesAction can refill that
     * card without building it again.
     */
    private View imageCard;
    private RecyclerView imageRecycler;
    private PhotoGridAdapter imageAdapter;
    private View videoCard;
    private RecyclerView videoRecycler;
    private PhotoGridAdapter videoAdapter;
    private View gifCard;
    private RecyclerView gifRecycler;
    private PhotoGridAdapter gifAdapter;
    private NativeAdView expressAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(AppResources.StyleRes.AppTheme_WhatsApp);

        setContentView(AppResources.LayoutRes.activity_scan_whats_app);

        final Toolbar toolbar = findViewById(AppResources.IdRes.whats_app_main_page_toolbar);
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), AppResources.DrawableRes.ic_arrow_back_black, null));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The toolbar's back arrow only finishes this screen.
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        junkTotalSizeText = findViewById(AppResources.IdRes.junk_total_size_tv);
        junkTotalSizeText.setText(new FileSize(PhotoJunkManager.getInstance().getTotalSize()).display);

        // These locals are reused in turn for the image, video and GIF cards, which go through the
        // same steps.
        List<File> photoInfos;
        long totalSize;
        TextView emptyTv;
        TextView totalSizeTv;
        PhotoGridAdapter photoGridAdapter;
        RecyclerView recyclerView;

        // All three cards use the same child IDs, so every lookup below goes through the card view
        // and not through the activity.
        ViewGroup cardView = findViewById(AppResources.IdRes.whats_app_card_image);
        cardView.setOnClickListener(this);
        imageCard = cardView;

        ((TextView) imageCard.findViewById(AppResources.IdRes.photo_manager_title_text_view)).setText(AppResources.StringRes.whats_app_title_image);
        ((ImageView) imageCard.findViewById(AppResources.IdRes.photo_manager_image_icon)).setImageResource(AppResources.DrawableRes.ic_photo_manager_similar_photo);

        View buttonLayout = imageCard.findViewById(AppResources.IdRes.photo_manager_image_row_layout);
        emptyTv = imageCard.findViewById(AppResources.IdRes.photo_manager_image_empty_tv);
        totalSizeTv = imageCard.findViewById(AppResources.IdRes.photo_manager_image_size_text_view);
        // The card reads the manager's list through an unmodifiable view and never changes it.
        photoInfos = Collections.unmodifiableList(PhotoJunkManager.getInstance().imageFiles);
        totalSize = JunkFileUtils.getTotalSize(photoInfos);
        totalSizeTv.setText(new FileSize(totalSize).display);
        ProgressBar loadingView = imageCard.findViewById(AppResources.IdRes.photo_manager_image_loading_progress);
        // Both loading indicators are hidden, because the card shows the manager's current lists
        // right away.
        loadingView.setVisibility(View.GONE);
        TextView textView = imageCard.findViewById(AppResources.IdRes.photo_manager_image_scan_progress_tv);
        textView.setVisibility(View.GONE);
        emptyTv.setText(AppResources.StringRes.image_none_text);
        // An empty list shows the "none" text on the opaque background color; for example, an
        // image list with zero files shows image_none_text and a zero size, while one or more
        // files hide the text and make the row transparent.
        if (photoInfos.isEmpty()) {
            emptyTv.setVisibility(View.VISIBLE);
            buttonLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white_background_whats_app_scan));
        } else {
            emptyTv.setVisibility(View.GONE);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        recyclerView = imageCard.findViewById(AppResources.IdRes.photo_manager_image_display_rv);
        imageRecycler = recyclerView;
        // The preview is a single horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoGridAdapter = new PhotoGridAdapter();
        imageAdapter = photoGridAdapter;
        photoGridAdapter.setPhotos(photoInfos);
        recyclerView.setAdapter(photoGridAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        // The row is frozen after its adapter and spacing are set, so RecyclerView drops scrolling
        // and touch on it and the row only previews; taps go to the card's own listener.
        recyclerView.setLayoutFrozen(true);

        // The video card repeats the image card's steps with videoFiles and the video texts and
        // icon.
        cardView = findViewById(AppResources.IdRes.whats_app_card_video);
        videoCard = cardView;
        cardView.setOnClickListener(this);
        ((TextView) videoCard.findViewById(AppResources.IdRes.photo_manager_title_text_view)).setText(AppResources.StringRes.whats_app_title_video);
        ((ImageView) videoCard.findViewById(AppResources.IdRes.photo_manager_image_icon)).setImageResource(AppResources.DrawableRes.ic_photo_manager_whats_app_video);

        buttonLayout = videoCard.findViewById(AppResources.IdRes.photo_manager_image_row_layout);
        emptyTv = videoCard.findViewById(AppResources.IdRes.photo_manager_image_empty_tv);
        totalSizeTv = videoCard.findViewById(AppResources.IdRes.photo_manager_image_size_text_view);
        photoInfos = Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles);
        totalSize = JunkFileUtils.getTotalSize(photoInfos);
        totalSizeTv.setText(new FileSize(totalSize).display);
        loadingView = videoCard.findViewById(AppResources.IdRes.photo_manager_image_loading_progress);
        loadingView.setVisibility(View.GONE);
        textView = videoCard.findViewById(AppResources.IdRes.photo_manager_image_scan_progress_tv);
        textView.setVisibility(View.GONE);
        emptyTv.setText(AppResources.StringRes.video_none_text);
        if (photoInfos.isEmpty()) {
            emptyTv.setVisibility(View.VISIBLE);
            buttonLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white_background_whats_app_scan));
        } else {
            emptyTv.setVisibility(View.GONE);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        recyclerView = videoCard.findViewById(AppResources.IdRes.photo_manager_image_display_rv);
        videoRecycler = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoGridAdapter = new PhotoGridAdapter();
        videoAdapter = photoGridAdapter;
        photoGridAdapter.setPhotos(photoInfos);
        recyclerView.setAdapter(photoGridAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        recyclerView.setLayoutFrozen(true);

        // The GIF card repeats the same steps with gifFiles and the GIF texts and icon.
        cardView = findViewById(AppResources.IdRes.whats_app_card_gif);
        gifCard = cardView;
        cardView.setOnClickListener(this);
        ((TextView) gifCard.findViewById(AppResources.IdRes.photo_manager_title_text_view)).setText(AppResources.StringRes.whats_app_title_gif);
        ((ImageView) gifCard.findViewById(AppResources.IdRes.photo_manager_image_icon)).setImageResource(AppResources.DrawableRes.ic_photo_manager_whats_app_gif);

        buttonLayout = gifCard.findViewById(AppResources.IdRes.photo_manager_image_row_layout);
        emptyTv = gifCard.findViewById(AppResources.IdRes.photo_manager_image_empty_tv);
        totalSizeTv = gifCard.findViewById(AppResources.IdRes.photo_manager_image_size_text_view);
        photoInfos = Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles);
        totalSize = JunkFileUtils.getTotalSize(photoInfos);
        totalSizeTv.setText(new FileSize(totalSize).display);
        loadingView = gifCard.findViewById(AppResources.IdRes.photo_manager_image_loading_progress);
        loadingView.setVisibility(View.GONE);
        textView = gifCard.findViewById(AppResources.IdRes.photo_manager_image_scan_progress_tv);
        textView.setVisibility(View.GONE);
        emptyTv.setText(AppResources.StringRes.gif_none_text);
        if (photoInfos.isEmpty()) {
            emptyTv.setVisibility(View.VISIBLE);
            buttonLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white_background_whats_app_scan));
        } else {
            emptyTv.setVisibility(View.GONE);
            buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        recyclerView = gifCard.findViewById(AppResources.IdRes.photo_manager_image_display_rv);
        gifRecycler = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoGridAdapter = new PhotoGridAdapter();
        gifAdapter = photoGridAdapter;
        photoGridAdapter.setPhotos(photoInfos);
        recyclerView.setAdapter(photoGridAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        recyclerView.setLayoutFrozen(true);

        // The listener is registered only after all card fields are set, because onImagesAction
        // reads them.
        PhotoJunkManager.getInstance().addListener(this);
        final ViewGroup adContainer = findViewById(AppResources.IdRes.whats_app_main_page_ad_container);
        // The ad opportunity is logged under the same placement key that the ad view is created
        // with.
        AdEventLogger.logChance("express_ad_clean_photo_top_content");
        expressAdView = new ExpressAdView(this, "express_ad_clean_photo_top_content");
        // Only onAdReady acts: it adds the ad view to the container so it fills the container and
        // is centered; load results reported to onAdLoaded are ignored.
        expressAdView.setSwitchListener(new ExpressAdView2.SwitchListener() {
            @Override
            public final void onAdLoaded(final ExpressAdView2 view, final AdError2 error) {
            }

            @Override
            public final void onAdReady(final ExpressAdView2 ad) {
                adContainer.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        });
        // The config names the custom ad layout and assigns six view IDs from it to its fields
        // before it is handed to the ad view.
        AdStatistics config = new AdStatistics(AppResources.LayoutRes.express_ad_photo_manager_layout);
        config.loads = AppResources.IdRes.action;
        config.shows = AppResources.IdRes.choice;
        config.failures = AppResources.IdRes.subtitle;
        config.closes = AppResources.IdRes.icon;
        config.errors = AppResources.IdRes.primary;
        config.clicks = AppResources.IdRes.title;
        expressAdView.setCustomLayout(config);
        // Loading is posted to the ad view's queue, so it runs after onCreate returns and is not
        // part of building the screen.
        expressAdView.post(() -> loadExpressAd());
    }

    private void loadExpressAd() {
        expressAdView.switchAdInitiative();
    }

    private void onNavigationClick(View v) {
        finish();
    }

    @Override
    public final void onImageAction(final ImageInfo imageInfo, final int action, final int areaIndex) {
    }

    @Override
    public final void onRefresh() {
    }


    /**
     * The action key picks the one card to refresh; any other key changes no card, and only the
     * combined size below is updated.
     */
    @Override
    public final void onImagesAction(final Set<ImageInfo> set, String action) {
        switch (action) {
            case "WHATS_APP_JUNK_IMAGE":
                TextView totalSizeTv = imageCard.findViewById(AppResources.IdRes.photo_manager_image_size_text_view);
                // The size is recomputed from the manager's current list, so it reflects items
                // removed since the card was built.
                final long totalSize = JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().imageFiles));
                totalSizeTv.setText(new FileSize(totalSize).display);

                final ViewGroup buttonLayout = imageCard.findViewById(AppResources.IdRes.photo_manager_image_row_layout);
                final TextView emptyTv = imageCard.findViewById(AppResources.IdRes.photo_manager_image_empty_tv);
                List<File> bin = Collections.unmodifiableList(PhotoJunkManager.getInstance().imageFiles);
                if (bin.isEmpty()) {
                    emptyTv.setVisibility(View.VISIBLE);
                    buttonLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white_background_whats_app_scan));
                } else {
                    emptyTv.setVisibility(View.GONE);
                    buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                // setAdapter is called again after new photos are set, and because
                // RecyclerView.setAdapter unfreezes the layout, the row is frozen once more right
                // after.
                imageAdapter.setPhotos(bin);
                imageRecycler.setAdapter(imageAdapter);
                imageRecycler.setLayoutFrozen(true);
                break;
            // The video branch repeats the image steps on the video card with videoFiles.
            case "WHATS_APP_JUNK_VIDEO":
                totalSizeTv = videoCard.findViewById(AppResources.IdRes.photo_manager_image_size_text_view);
                final long videoTotalSize = JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles));
                totalSizeTv.setText(new FileSize(videoTotalSize).display);

                final ViewGroup videoLayout = videoCard.findViewById(AppResources.IdRes.photo_manager_image_row_layout);
                final TextView videoEmptyTv = videoCard.findViewById(AppResources.IdRes.photo_manager_image_empty_tv);
                List<File> videoBin = Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles);
                if (videoBin.isEmpty()) {
                    videoEmptyTv.setVisibility(View.VISIBLE);
                    videoLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white_background_whats_app_scan));
                } else {
                    videoEmptyTv.setVisibility(View.GONE);
                    videoLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                videoAdapter.setPhotos(videoBin);
                videoRecycler.setAdapter(videoAdapter);
                videoRecycler.setLayoutFrozen(true);
                break;
            // The GIF branch repeats the image steps on the GIF card with gifFiles.
            case "WHATS_APP_JUNK_GIF":
                totalSizeTv = gifCard.findViewById(AppResources.IdRes.photo_manager_image_size_text_view);
                final long gifTotalSize = JunkFileUtils.getTotalSize(Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles));
                totalSizeTv.setText(new FileSize(gifTotalSize).display);

                final ViewGroup gifLayout = gifCard.findViewById(AppResources.IdRes.photo_manager_image_row_layout);
                final TextView gifEmptyTv = gifCard.findViewById(AppResources.IdRes.photo_manager_image_empty_tv);
                List<File> gifBin = Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles);
                if (gifBin.isEmpty()) {
                    gifEmptyTv.setVisibility(View.VISIBLE);
                    gifLayout.setBackgroundColor(ContextCompat.getColor(this, AppResources.ColorRes.white_background_whats_app_scan));
                } else {
                    gifEmptyTv.setVisibility(View.GONE);
                    gifLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                gifAdapter.setPhotos(gifBin);
                gifRecycler.setAdapter(gifAdapter);
                gifRecycler.setLayoutFrozen(true);
                break;
        }
        // The combined size is refreshed after every call, whichever branch ran.
        junkTotalSizeText.setText(new FileSize(PhotoJunkManager.getInstance().getTotalSize()).display);
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before unregistering; the null check covers an onCreate that
        // did not reach the ad setup.
        if (expressAdView != null) {
            expressAdView.destroy();
        }
        // Unregistering pairs with the addListener in onCreate, so the manager does not call back
        // into a destroyed activity.
        PhotoJunkManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Each card opens its own screen, but a card whose list is empty returns without starting
     * anything; only the image screen gets an extra, WHATS_APP_JUNK_TYPE, set to the same key that
     * onImagesAction uses for images.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == AppResources.IdRes.whats_app_card_image) {
            List<File> bin = Collections.unmodifiableList(PhotoJunkManager.getInstance().imageFiles);
            if (bin.isEmpty()) {
                return;
            }
            intent = new Intent(this, WhatsAppJunkDetailActivity.class);
            intent.putExtra("WHATS_APP_JUNK_TYPE", "WHATS_APP_JUNK_IMAGE");
            startActivity(intent);
        } else if (id == AppResources.IdRes.whats_app_card_video) {
            List<File> bin = Collections.unmodifiableList(PhotoJunkManager.getInstance().videoFiles);
            if (bin.isEmpty()) {
                return;
            }
            intent = new Intent(this, WhatsAppVideoFragment.class);
            startActivity(intent);
        } else if (id == AppResources.IdRes.whats_app_card_gif) {
            List<File> bin = Collections.unmodifiableList(PhotoJunkManager.getInstance().gifFiles);
            if (bin.isEmpty()) {
                return;
            }
            intent = new Intent(this, GifJunkActivity.class);
            startActivity(intent);
        }
    }
}
