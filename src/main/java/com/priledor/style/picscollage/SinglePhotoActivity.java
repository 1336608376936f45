/*
 * Full-screen pager for browsing the media of one album, the newest camera album, or a single item
 * opened by URI, with share, delete, edit and private-album actions. MediaPagerAdapter supplies
 * the pages. This activity listens for page changes, taps, per-item load results and AlbumManager
 * album changes, and recomputes the title, options menu and bottom buttons through
 * updateTitleAndMenu. The adapter's currentPosition is the pager index of an inserted express-ad
 * page. It is set when the ad is ready, moved down one when an item before it leaves the list, and
 * subtracted out when the pager position is saved. Items that fail to load are kept in
 * excludedPhotos, and their actions stay disabled. Page selections are counted and reported in
 * buckets when the activity is destroyed.
 */
package com.priledor.style.picscollage;

import android.accounts.AccountManager;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lantavel.colorcam.widget.NewMarkImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SinglePhotoActivity extends SessionTrackingActivity implements View.OnClickListener, MediaPagerAdapter.PageTapListener, MediaPagerAdapter.ItemLoadCallback, AlbumManager.AlbumsChangedListener {
    /**
     * Express ad shown as an extra pager page once ready; created in onCreate only when there are
     * items and destroyed in onDestroy.
     */
    private ExpressAdView2 expressAd;

    private AppBarLayout appBarLayout;
    private View bottomPanel;

    Toolbar toolbar;
    private View emptyView;
    private Button editButton;
    private ImageView deleteButton, shareButton, lockButton, unlockButton;

    ViewPager viewPager;
    MediaPagerAdapter photoAdapter;
    /**
     * Item under the pager, refreshed on page selection, in updateActionButtons and before a
     * delete; the menu, buttons and private-album dialog read it.
     */
    AlbumManager.MediaItem currentPhoto;

    /**
     * Items whose page failed to load; created on the first failure and shrunk again when such an
     * item later loads.
     */
    private Set<AlbumManager.MediaItem> excludedPhotos;

    /**
     * Toggled by each page tap; true while the app bar and bottom panel are slid off screen.
     */
    private boolean barsHidden = false;
    /**
     * elapsedRealtime of the last accepted share tap, used for a 1.5 s guard against repeated
     * shares.
     */
    long lastShareTime;

    /**
     * Number of page selections, reported in buckets from onDestroy.
     */
    int swipedCount = 0;
    /**
     * Swipe count at the first selection of an item with isFlagged set; stays 0 if none is
     * reached, and is then left out of the report.
     */
    int adsShownCount = 0;

    private AdHandle interstitialAd;
    /**
     * Where the screen was opened from; the intent extra replaces this default, and
     * onPrepareOptionsMenu shows different items for the camera source.
     */
    private String fromSource = "intent_extra_edit_photo_from_camera";

    /**
     * Any broadcast it gets only rebuilds the options menu; onDestroy unregisters it.
     */
    private Receiver receiver = new Receiver() {

        @Override
        public final void onReceive(String s, Broadcast broadcast) {
            invalidateOptionsMenu();
        }
    };





    /**
     * The adapter's currentPosition is -1 when no ad page is inserted. When an ad page sits at or
     * before the current page, the saved index is one lower so that it counts photos only, e.g. ad
     * at 3 and viewing 5 saves 4.
     */
    public void onSaveInstanceState(Bundle bundle) {
        int onclick=photoAdapter.currentPosition;
        int vp=viewPager.getCurrentItem();
        if(onclick!=-1 && vp>=onclick){
            vp--;
            bundle.putInt("saveViewPagerPosition",vp);
        }else{
            bundle.putInt("saveViewPagerPosition",viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * -1 is the fallback for a bundle without the key, in which case the pager keeps the page set
     * in onCreate.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if(bundle!=null){
            int saveViewPagerPosition=bundle.getInt("saveViewPagerPosition",-1);
            if(saveViewPagerPosition!=-1){
                viewPager.setCurrentItem(saveViewPagerPosition);
            }
        }


    }

    @Override
    public final void onAlbumsChanged(List<String> modifiedPaths) {
        // A null folderPath means the adapter was built from a single item. An album is refreshed
        // when its path is in the changed list. A single item is refreshed only once its file no
        // longer exists, and singleItem is cleared first so the refreshed adapter has no page for
        // it.
        String albumName = this.photoAdapter.folderPath;
        if (albumName != null && modifiedPaths.contains(albumName)) {
            refreshPhotos();
        } else if (albumName == null && photoAdapter.singleItem != null) {
            File deletedFile = new File(photoAdapter.singleItem.path);
            if (!deletedFile.exists()) {
                photoAdapter.singleItem = null;
                refreshPhotos();
            }
        }
    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AlbumManager.getInstance().addListener(this);

        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.df);

        appBarLayout = (AppBarLayout) this.findViewById(R.id.b9s);
        toolbar = (Toolbar) this.findViewById(R.id.b9n);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Resources resources = getResources();
        this.shareButton = (ImageView) this.findViewById(R.id.b22);
        Drawable shareDrawable = DrawableUtils2.loadTintedDrawableWithFallback(R.drawable.ic_share_24dp, Color.BLACK, Color.BLACK, resources.getColor(R.color.mu));
        this.shareButton.setImageDrawable(shareDrawable);
        this.shareButton.setOnClickListener(this);

        this.deleteButton = (ImageView) this.findViewById(R.id.vc);
        Drawable deleteDrawable = DrawableUtils2.loadTintedDrawableWithFallback(R.drawable.ic_delete_24dp, Color.BLACK, Color.BLACK, resources.getColor(R.color.mu));
        this.deleteButton.setImageDrawable(deleteDrawable);
        this.deleteButton.setOnClickListener(this);

        this.lockButton = (ImageView) this.findViewById(R.id.ahu);
        Drawable lockDrawable = DrawableUtils2.loadTintedDrawableWithFallback(R.drawable.ic_lock_24dp, Color.BLACK, Color.BLACK, resources.getColor(R.color.mu));
        this.lockButton.setImageDrawable(lockDrawable);
        this.lockButton.setOnClickListener(this);

        this.unlockButton = (ImageView) this.findViewById(R.id.bc9);
        Drawable unlockDrawable = DrawableUtils2.loadTintedDrawableWithFallback(R.drawable.ic_unlock_24dp, Color.BLACK, Color.BLACK, resources.getColor(R.color.mu));
        this.unlockButton.setImageDrawable(unlockDrawable);
        this.unlockButton.setOnClickListener(this);

        this.editButton = (Button) this.findViewById(R.id.a00);
        Button btn = this.editButton;
        int backgroundColor = resources.getColor(R.color.fo);
        int pressedColor = resources.getColor(R.color.ho);
        // From Lollipop on, the edit button gets a ripple in a darkened background color over a
        // rounded state list with a rounded mask. Older versions, which have no ripple, pass the
        // darkened color into the state list in place of -1.
        boolean rippleSdk21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        float cornerRadius = ScreenUtils3.dpToPx(5.3F);
        Drawable backgroundDrawable;
        if (rippleSdk21) {
            ColorStateList rippleColor = ColorStateList.valueOf(ButtonDrawables.darkenColor(backgroundColor));
            StateListDrawable content = ButtonDrawables.createStateListDrawable(backgroundColor, -1, pressedColor, cornerRadius);
            Drawable mask = ButtonDrawables.createRoundRectDrawable(ButtonDrawables.ensureOpaqueColor(backgroundColor), cornerRadius);
            backgroundDrawable = new RippleDrawable(rippleColor, content, mask);
        } else {
            backgroundDrawable = ButtonDrawables.createStateListDrawable(backgroundColor, ButtonDrawables.darkenColor(backgroundColor), pressedColor, cornerRadius);
        }

        btn.setBackground(backgroundDrawable);
        this.editButton.setTextColor(resources.getColor(R.color.fq));
        this.editButton.setOnClickListener(this);

        this.bottomPanel = this.findViewById(R.id.k9);
        this.emptyView = this.findViewById(R.id.alo);
        this.viewPager = (ViewPager) this.findViewById(R.id.aqg);

        // A data URI opens a single item. Otherwise the source extra picks the folder: the "album"
        // extra for gallery, or the newest album id from the cache for camera. Any other source
        // leaves folderPath null.
        Uri intentDataUri = this.getIntent().getData();
        if (intentDataUri != null) {
            AlbumManager.getInstance();
            AlbumManager.MediaItem mediaItem = AlbumManager.queryPhotoByUri(intentDataUri);
            this.photoAdapter = new MediaPagerAdapter(mediaItem);
        } else {
            Intent intent = this.getIntent();
            String photoFrom = intent.getStringExtra("intent_extra_edit_photo_from_key");
            String folderPath = null;
            if ("intent_extra_edit_photo_from_gallery".equals(photoFrom)) {
                folderPath = intent.getStringExtra("album");
            } else if ("intent_extra_edit_photo_from_camera".equals(photoFrom)) {
                AlbumSettings.isAlbumPinningDisabled();
                folderPath = AlbumManager.getInstance().mCache.getNewestAlbumId();
            }

            this.photoAdapter = new MediaPagerAdapter(folderPath);
        }

        // Callbacks and the pager reference are set before setAdapter so the first pages built can
        // report taps and load results.
        this.photoAdapter.tapListener = this;
        this.photoAdapter.itemCallback = this;
        this.photoAdapter.viewPager = this.viewPager;
        this.viewPager.setAdapter(this.photoAdapter);
        // The "index" extra chooses the start page, 0 when absent.
        SinglePhotoActivity.this.viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Titles are 1-based, e.g. position 2 of 10 items shows "3/10".
                toolbar.setTitle(position + 1 + "/" + photoAdapter.getCount());
            }

            public final void onPageSelected(int position) {
                ++swipedCount;
                currentPhoto = photoAdapter.getItem(position);
                // Only the first flagged item sets adsShownCount, so later ones keep the earlier
                // swipe number.
                if (currentPhoto != null && currentPhoto.isFlagged && adsShownCount == 0) {
                    adsShownCount = swipedCount;
                }

                updateTitleAndMenu();
            }

            public final void onPageScrollStateChanged(int state) {
            }
        });
        Field field = null;

        // Lower the fling distance ViewPager needs before switching pages.
        try {
            field = ViewPager.class.getDeclaredField("mFlingDistance");
            if (field != null) {
                field.setAccessible(true);
                // 10 dp converted to pixels, e.g. 30 px at density 3. Any reflection failure is
                // caught and printed, and the pager keeps its own fling distance.
                field.set(viewPager, (int) (10.0F * this.getResources().getDisplayMetrics().density));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = this.getIntent();
        String photoFrom = intent.getStringExtra("intent_extra_edit_photo_from_key");
        // Without the extra the camera default stays, which decides the menu items shown in
        // onPrepareOptionsMenu.
        if (photoFrom != null) {
            this.fromSource = photoFrom;
        }

        if (intent.getBooleanExtra("intent_extra_show_rate_alert", false)) {
            RateAlertHelper.showRateAlertIfNeeded(this);
        }

        // With no items no express ad is created, so expressAd stays null and onDestroy skips it.
        int itemCount = photoAdapter.getCount();
        if (itemCount > 0) {
            AdEventLogger.logChance("express_ad_single_photo_album_page");
            this.expressAd = new ExpressAdView(this, "express_ad_single_photo_album_page");
            // The custom ad layout, with view ids assigned to the AdStatistics fields.
            AdStatistics statistics = new AdStatistics(R.layout.i_);
            statistics.loads = R.id.l;
            statistics.shows = R.id.qr;
            statistics.failures = R.id.b5z;
            statistics.closes = R.id.a9j;
            statistics.errors = R.id.arl;
            statistics.clicks = R.id.b8q;

            this.expressAd.setCustomLayout(statistics);
            this.expressAd.setSwitchListener(new ExpressAdView2.SwitchListener() {

                @Override
                public final void onAdReady(ExpressAdView2 adView) {
                    MediaPagerAdapter adapter = photoAdapter;
                    // The ad page goes right after the page being viewed, e.g. viewing 4 puts it
                    // at 5. notifyDataSetChanged makes the pager rebuild with the extra page.
                    adapter.currentPosition = viewPager.getCurrentItem() + 1;
                    adapter.hostView = adView;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public final void onAdLoaded(ExpressAdView2 adView, AdError2 errorResult) {
                }
            });
        }

        // The interstitial is requested only when the intent asks for it and
        // SessionFlags.shouldShow() returns false; the handle is kept so onPause can cancel it.
        if (getIntent().getBooleanExtra("intent_extra_show_interstitial_ad", false) && !SessionFlags.getInstance().shouldShow()) {
            String adPlacement = "interstitial_home_icon_entry";
            AdEventLogger.logChance(adPlacement);
            this.interstitialAd = AdAlertManager.showInterstitial(adPlacement, this.getString(R.string.w_), this.getString(R.string.xq), new AdAlertManager.AdHelperListener() {
                @Override
                public void onAction(boolean success) {
                    onHomeInterstitialResult(success);
                }
            });
        }

        this.updateTitleAndMenu();
        ConfigManager2.getInstance().preload("AppHalfScreenAdExpress", 1);
    }

    private static void onHomeInterstitialResult(boolean shown) {
        // Only a shown ad marks the session active and logs the show event.
        if (shown) {
            SessionFlags.getInstance().active = true;
            EventTracker.logTopicEvent("topic-6xxumr4me", "home_entry_interstitial_ad_show");
        }
    }



    public void onPause() {
        // Leaving the screen cancels a pending interstitial so it does not appear over another
        // activity.
        if (this.interstitialAd != null) {
            this.interstitialAd.cancel();
        }

        super.onPause();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.r, menu);
        MenuItem newMarkItem = menu.findItem(R.id.a5);
        // The item uses a custom action view, whose taps go to the listener set in
        // onPrepareOptionsMenu.
        newMarkItem.setActionView(R.layout.ag);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The camera source hides this item and shows the new-mark item instead; any other source
        // does the reverse.
        menu.findItem(R.id.w).setVisible(!"intent_extra_edit_photo_from_camera".equals(this.fromSource));
        MenuItem newMarkItem = menu.findItem(R.id.a5);
        newMarkItem.setVisible("intent_extra_edit_photo_from_camera".equals(this.fromSource));
        NewMarkImageView markImageView = (NewMarkImageView) newMarkItem.getActionView();
        markImageView.setShowNewMark(false);
        // A custom action view gets the tap itself, so this listener opens the album the same way
        // selecting the item would.
        markImageView.setOnClickListener((view) -> onNewMarkClicked(view));
        boolean hasItems = this.photoAdapter.getCount() > 0;
        boolean canShare = false;
        boolean canInfo = false;
        // Share and info need a current item that has not failed to load. Flagged items allow
        // neither, and videos allow info only.
        if (hasItems && this.currentPhoto != null) {
            if (this.excludedPhotos == null || !this.excludedPhotos.contains(this.currentPhoto)) {
                canShare = !this.currentPhoto.isFlagged && !this.currentPhoto.isVideo;
                canInfo = !this.currentPhoto.isFlagged;
            }
        }

        menu.findItem(R.id.ah).setVisible(canShare);
        menu.findItem(R.id.ae).setVisible(canInfo);
        return super.onPrepareOptionsMenu(menu);
    }

    private void onNewMarkClicked(View view) {
        this.openAlbum();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar up arrow behaves like back.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == R.id.w) {
            Intent intent = new Intent(this, MainActivity.class);
            // An existing MainActivity is reused and the activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("intent_extra_camera_activity_from_internal", true);
            this.startActivity(intent);
        } else if (itemId == R.id.a5) {
            this.openAlbum();
        } else if (itemId == R.id.ah) {
            // A null URI, e.g. with no current item, skips the chooser.
            Uri uri = this.photoAdapter.getItemUri(this.viewPager.getCurrentItem());
            if (uri != null) {
                Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                attachIntent.setDataAndType(uri, "image/jpg");
                attachIntent.putExtra("mimeType", "image/jpg");

                this.startActivityForResult(Intent.createChooser(attachIntent, this.getString(R.string.at)), 200);
            }
        } else if (itemId == R.id.ae) {
            com.priledor.style.picscollage.AlbumManager.MediaItem mediaItem = this.photoAdapter.getItem(this.viewPager.getCurrentItem());
            // A missing resolution is read from the file header only (inJustDecodeBounds), e.g.
            // "4000x3000", and stored on the item so later info requests skip the decode.
            if (TextUtils.isEmpty(mediaItem.resolution) && !TextUtils.isEmpty(mediaItem.path)) {
                File photoFile = new File(mediaItem.path);
                if (photoFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoFile.getPath(), options);
                    mediaItem.resolution = options.outWidth + "x" + options.outHeight;
                }
            }

            Intent infoIntent = new Intent(this, FileInfoActivity.class);
            infoIntent.putExtra("intent_key_info", mediaItem);
            this.startActivity(infoIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    private void openAlbum() {
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_edit_photo");
        this.startActivity(intent);
        Analytics.logEvent("photo_album_entry_click");
    }

    final void updateTitleAndMenu() {
        // An empty adapter shows "0/0" and the empty view; otherwise the title matches the one set
        // while scrolling.
        if (photoAdapter.getCount() == 0) {
            toolbar.setTitle("0/0");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            String title = (viewPager.getCurrentItem() + 1) + "/" + photoAdapter.getCount();
            toolbar.setTitle(title);
            emptyView.setVisibility(View.GONE);
        }

        invalidateOptionsMenu();
        updateActionButtons();
    }

    private void updateActionButtons() {
        currentPhoto = photoAdapter.getItem(viewPager.getCurrentItem());
        // Actions are disabled with no items, no current item, a flagged item, or one that failed
        // to load.
        if (photoAdapter.getCount() == 0 || currentPhoto == null || currentPhoto.isFlagged || (excludedPhotos != null && excludedPhotos.contains(currentPhoto))) {
            setActionsEnabled(false);
            return;
        }

        // Exactly one of lock and unlock is visible, chosen by isEncrypted.
        lockButton.setVisibility(currentPhoto.isEncrypted ? View.GONE : View.VISIBLE);
        unlockButton.setVisibility(currentPhoto.isEncrypted ? View.VISIBLE : View.GONE);

        setActionsEnabled(true);
    }

    private void setActionsEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
        lockButton.setEnabled(enabled);
        unlockButton.setEnabled(enabled);

        if (enabled && currentPhoto != null) {
            // Editing is allowed only for non-video items whose extension is not ".gif"; disabling
            // the actions always disables edit too.
            boolean canEdit = !currentPhoto.isVideo && !TextUtils.equals(".gif", currentPhoto.extension);
            editButton.setEnabled(canEdit);
        } else {
            editButton.setEnabled(false);
        }
    }

    @Override
    public final void onPageTapped() {
        // Each tap flips the state and animates the app bar up by its height and the bottom panel
        // down by its height over 200 ms, or back to 0.
        barsHidden = !barsHidden;
        if (barsHidden) {
            float topDistance = appBarLayout.getHeight();
            ObjectAnimator.ofFloat(appBarLayout, "translationY", new float[]{0.0F, -topDistance}).setDuration(200L).start();
            float bottomDistance = bottomPanel.getHeight();
            ObjectAnimator.ofFloat(bottomPanel, "translationY", new float[]{0.0F, bottomDistance}).setDuration(200L).start();
        } else {
            float topDistance = appBarLayout.getHeight();
            ObjectAnimator.ofFloat(appBarLayout, "translationY", new float[]{-topDistance, 0.0F}).setDuration(200L).start();
            float bottomDistance = bottomPanel.getHeight();
            ObjectAnimator.ofFloat(bottomPanel, "translationY", new float[]{bottomDistance, 0.0F}).setDuration(200L).start();
        }
    }

    @Override
    public final void onItemLoaded(AlbumManager.MediaItem mediaItem) {
        // A later successful load lifts the restriction that a failure set.
        if (mediaItem != null && excludedPhotos != null) {
            excludedPhotos.remove(mediaItem);
        }
    }

    @Override
    public final void onItemLoadFailed(AlbumManager.MediaItem mediaItem) {
        if (mediaItem != null) {
            // The set is created lazily on the first failure.
            if (excludedPhotos == null) {
                excludedPhotos = new HashSet<>();
            }

            excludedPhotos.add(mediaItem);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vc:
                showDeleteDialog();
                break;
            case R.id.b22:
                long now = SystemClock.elapsedRealtime();
                // Taps within 1500 ms of the last accepted one are ignored.
                if (now - lastShareTime > 1500L) {
                    lastShareTime = SystemClock.elapsedRealtime();
                    Analytics.logEvent("photo_view_share_clicked");
                    shareCurrentItem();
                }
                break;
            case R.id.a00:
                Analytics.logEvent("edit_button_clicked");
                launchPhotoEditor();
                break;
            case R.id.ahu:
                Analytics.logEvent("Edit_MoveToPrivateAlbum_clicked");
                // Lock and unlock share one dialog, whose text and action depend on the item's
                // isEncrypted flag.
                showPrivateToggleDialog();
                break;
            case R.id.bc9:
                Analytics.logEvent("Edit_MoveToMyAlbum_clicked");
                showPrivateToggleDialog();
                break;
        }
    }

    private void shareCurrentItem() {
        Uri uri = photoAdapter.getItemUri(viewPager.getCurrentItem());
        if (uri != null) {
            FileUriHelper.shareUri(this, uri, null, true);
        }
    }

    private void launchPhotoEditor() {
        Intent intent = new Intent(this, PhotoEditActivity.class);
        // A RESULT_OK from this request (code 1) closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("intent_extra_photo_entry", photoAdapter.getItem(viewPager.getCurrentItem()));
        intent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EditButton);
        intent.putExtra("intent_extra_photo_album_id", getIntent().getStringExtra("album"));
        startActivityForResult(intent, 1);
    }

    private void showPrivateToggleDialog() {
        AlertDialogBuilder builder = AlertDialogBuilder.create(this, R.style.ll)
                .setTitle(getString(R.string.ck));

        int messageRes = currentPhoto.isEncrypted ? R.string.ci : R.string.cj;
        // The positive button only dismisses; the negative button runs onMoveConfirmed.
        builder.setMessage(getString(messageRes))
                .setPositiveButton(getString(R.string.c5), (dialog, which) -> dismissDialog(dialog, which))
                .setNegativeButton(getString(R.string.c8), (dialog, which) -> onMoveConfirmed(dialog, which))
                .build()
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onMoveConfirmed(DialogInterface dialog, int which) {
        // There are four paths. An encrypted item is decrypted. With a lock password and the
        // database flag changed, the item is encrypted directly. With only a password set,
        // PrivateAlbumPasswordActivity is asked in mode 4. With no password, a lock dialog leads
        // to the account picker and then password setup in mode 1. Both password routes use
        // request 2, and onActivityResult encrypts the item once it returns OK.
        AlbumManager.MediaItem item = photoAdapter.getItem(viewPager.getCurrentItem());
        if (item != null) {
            List<MediaItem> mediaItems = new ArrayList<>();
            MediaItem mediaItem = new MediaItem(item);
            mediaItems.add(mediaItem);

            // When the current item leaves the list at once, an ad page after it moves down one
            // slot.
            if ((item.isEncrypted || (PhotoLockUtils.hasLockPassword() && MediaDbHelper.getInstance().changed)) && photoAdapter.currentPosition > viewPager.getCurrentItem()) {
                photoAdapter.setCurrentPosition(photoAdapter.currentPosition - 1);
            }

            if (item.isEncrypted) {
                PhotoLockUtils.decryptPhotos(this, mediaItems, SinglePhotoActivity::onAlbumCallback);
            } else if (PhotoLockUtils.hasLockPassword() && MediaDbHelper.getInstance().changed) {
                Analytics.logEvent("transfer_to_privateAlbum", "from", "scan_large_picture_entry");
                PhotoLockUtils.encryptPhotos(this, mediaItems, null);
            } else if (PhotoLockUtils.hasLockPassword()) {
                Intent intent = new Intent(this, PrivateAlbumPasswordActivity.class);
                intent.putExtra("EXTRA_INIT_MODE", 4);
                startActivityForResult(intent, 2);
            } else {
                PhotoLockUtils.showLockDialog(this, (View.OnClickListener) (view) -> onAlbumPickRequested((View) view));
            }
        }

        dialog.dismiss();
    }

    /**
     * Callback for decryptPhotos; both reported flags are ignored.
     */
    private static void onAlbumCallback(boolean success, boolean emailRequired) {
    }

    private void onAlbumPickRequested(View view) {
        PhotoLockUtils.showAccountPicker(this, (PhotoLockUtils.AccountChooseListener) (accountName) -> onAccountPicked(accountName));
    }

    private void onAccountPicked(String accountName) {
        // The picked name is compared with the Google entry string. That entry adds a Google
        // account asynchronously; any other name is saved as the mailbox account before password
        // setup.
        String googleAccount = getResources().getString(R.string.a_l);
        if (TextUtils.equals(accountName, googleAccount)) {
            AccountManager accountManager = AccountManager.get(this);
            PhotoLockUtils.addGoogleAccount(accountManager, this, (account) -> onGoogleLoginResult(account));
        } else {
            PhotoLockUtils.saveMailboxAccount(accountName);
            openScanActivity();
        }
    }

    private void onGoogleLoginResult(String email) {
        // An empty result means the Google login was not completed, so password setup is not
        // opened.
        if (TextUtils.isEmpty(email)) {
            Logger.warn("ScanAlbumActivity loginGoogleAccount canceled.");
        } else {
            openScanActivity();
        }
    }

    private void openScanActivity() {
        Intent intent = new Intent(this, PrivateAlbumPasswordActivity.class);
        intent.putExtra("EXTRA_INIT_MODE", 1);
        startActivityForResult(intent, 2);
    }

    private void showDeleteDialog() {
        AlertDialogBuilder builder = AlertDialogBuilder.create(this, R.style.ll).setTitle(getString(R.string.ca)).setMessage(getString(R.string.c_)).setPositiveButton(getString(R.string.c5), (dialog, which) -> closeDialog(dialog, which)).setNegativeButton(getString(R.string.c9), (dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.build().show();
    }

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        String adPlacement = "interstitial_single_photo_album_delete_photo";
        // The interstitial is requested with no listener, and the delete runs whether or not the
        // ad shows.
        AdEventLogger.logChance(adPlacement);
        AdAlertManager.showInterstitial(adPlacement, getString(R.string.w_), getString(R.string.xq), (AdAlertManager.AdHelperListener) null);
        currentPhoto = photoAdapter.getItem(viewPager.getCurrentItem());
        if (currentPhoto != null) {
            // The ad page shifts down one when the deleted item is before it, e.g. ad at 6 and
            // deleting 4 moves it to 5.
            if (photoAdapter.currentPosition > viewPager.getCurrentItem()) {
                photoAdapter.setCurrentPosition(photoAdapter.currentPosition - 1);
            }

            // Encrypted items are deleted through PhotoLockUtils and logged only on success.
            // Selfie-album items and all others each use their own AlbumManager call.
            if (currentPhoto.isEncrypted) {
                List<MediaItem> mediaItems = new ArrayList<>();
                MediaItem mediaItem = new MediaItem(currentPhoto);
                mediaItems.add(mediaItem);
                boolean success = PhotoLockUtils.deletePhotos(mediaItems);
                if (success) {
                    Analytics.logEvent("photo_view_delete_clicked");
                }
            } else if (TextUtils.equals(currentPhoto.albumName, "selfie")) {
                List<AlbumManager.MediaItem> deleteList = new ArrayList<>(1);
                deleteList.add(currentPhoto);
                AlbumManager.getInstance().deleteSelfiePhotos(deleteList);
                Analytics.logEvent("photo_view_delete_clicked");
            } else {
                Analytics.logEvent("photo_view_delete_clicked");
                List<AlbumManager.MediaItem> deleteList = new ArrayList<>(1);
                deleteList.add(currentPhoto);
                AlbumManager.getInstance().updateAlbumPhotos(deleteList);
            }
        }

        dialog.dismiss();
    }

    private void refreshPhotos() {
        // Called from onAlbumsChanged after AlbumManager reports a change, so the pager and title
        // reflect deletes and moves.
        photoAdapter.notifyDataSetChanged();
        updateTitleAndMenu();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request 1 is the editor; a RESULT_OK from it closes this screen as well.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 2:
                // Request 2 is the password screen; on OK the current item is wrapped and sent to
                // encryptPhotos, and the ad page is shifted as in onMoveConfirmed.
                if (resultCode == RESULT_OK) {
                    List<MediaItem> mediaItems = new ArrayList<>();
                    AlbumManager.MediaItem item = photoAdapter.getItem(viewPager.getCurrentItem());
                    MediaItem mediaItem = item != null ? new MediaItem(item) : null;
                    if (mediaItem != null) {
                        mediaItems.add(mediaItem);
                        if (photoAdapter.currentPosition > viewPager.getCurrentItem()) {
                            photoAdapter.setCurrentPosition(photoAdapter.currentPosition - 1);
                        }
                    }
                    Analytics.logEvent("transfer_to_privateAlbum", "from", "scan_large_picture_entry");
                    PhotoLockUtils.encryptPhotos(this, mediaItems, null);
                }
                break;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDestroy() {
        EventBus.unregister(receiver);
        AlbumManager.getInstance().removeListener(this);

        if (swipedCount > 0) {
            String count;

            // Report the swipe count as a bucket: "1", "2-5", "6-10", ..., "50+".
            if (swipedCount == 1) {
                count = "1";
            } else if (swipedCount >= 50) {
                count = "50+";
            } else {
                // Buckets are five wide, e.g. 7 gives (6/5)*5+1 = 6 and (6/5+1)*5 = 10, so "6-10".
                // For 3 the start 1 is raised to 2, giving "2-5" because "1" has its own bucket,
                // and 49 gives "46-50".
                int rangeStart = ((swipedCount - 1) / 5) * 5 + 1;
                if (rangeStart == 1) {
                    rangeStart = 2;
                }
                count = rangeStart + "-" + ((swipedCount - 1) / 5 + 1) * 5;
            }

            Map<String, String> params = new HashMap<>();
            params.put("SwipedNum", count);
            // The ad count is added only when a flagged item was reached.
            if (adsShownCount > 0) {
                params.put("AdsShowNum", "" + adsShownCount);
            }
            Analytics.logEventMap("photo_view_swiped", params);
        }

        super.onDestroy();

        // The ad view is destroyed after the superclass teardown and the field is cleared.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }
}
