/*
 * Shows one photo set full screen in a pager, with a strip of thumbnails below it and a check box
 * for the current page. The intent picks which list to show and the starting position. Swipes,
 * thumbnail taps and the initial position all go through showPhotoAt, which updates the size, the
 * title, the highlighted thumbnail and the check box. The check box, the thumbnails and the
 * subclass's selection model share the selection state. A tap on a photo page slides the panels
 * out or back.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormerio.feature.photomanager.PhotoManagerViewPager;
import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.view.CustomCheckBox;

import java.util.List;

public abstract class PhotoGroupActivity extends SessionTrackingActivity implements PhotoPageFragment.PhotoTapListener {
    /**
     * The list the pager reads pages from. The thumbnail adapter copies it when it is built, so
     * both show the same order from that point on.
     */
    List<ImageInfo> photos;
    PhotoManagerViewPager viewPager;
    PhotoGroupAdapter thumbnailAdapter;
    CustomCheckBox mainPageCheckBox;

    private View topContainer;
    private View bottomContainer;
    private RecyclerView thumbnailRecycler;
    private TextView sizeText;

    /**
     * Panels start visible; each photo tap flips this flag.
     */
    private boolean panelsHidden = false;
    /**
     * Holds the page last shown, starting with the intent's position.
     */
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppResources3.StyleRes.AppTheme_PhotoManager);
        setContentView(AppResources3.LayoutRes.activity_common_photo_group);

        // Zero means no data source was given, and a missing position reads as -1; either one
        // closes the screen before any view is touched.
        int dataSource = getIntent().getIntExtra("EXTRA_PHOTO_GROUP_DATA", 0);
        currentPosition = getIntent().getIntExtra("EXTRA_PHOTO_POSITION", -1);
        if (currentPosition < 0 || dataSource == 0) {
            finish();
            return;
        }
        // Negative codes choose the list: -1, -2 and -3 pick fixed lists, and -4 loads the group
        // named by the group_id extra.
        switch (dataSource) {
            case -1:
                photos = PhotoJunkManager.getInstance().getImageInfos();
                break;
            case -2:
                photos = PhotoManager.getInstance().getBlurryImages();
                break;
            case -3:
                photos = PhotoManager.getInstance().getScreenshots();
                break;
            case -4:
                int groupId = getIntent().getIntExtra("group_id", 0);
                photos = PhotoManager.getInstance().getGroupImages(groupId);
                break;
            default:
                break;
        }
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.photo_group_toolbar);
        toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), AppResources3.DrawableRes.ic_arrow_back_black, null));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topContainer = findViewById(AppResources3.ViewIds.photo_group_top_title_container);
        sizeText = (TextView) findViewById(AppResources3.ViewIds.photo_group_text_size_tv);
        viewPager = (PhotoManagerViewPager) findViewById(AppResources3.ViewIds.photo_group_viewpager);
        bottomContainer = findViewById(AppResources3.ViewIds.photo_group_bottom_view_container);
        thumbnailRecycler = (RecyclerView) findViewById(AppResources3.ViewIds.photo_group_recycler_view);
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Thumbnail taps come back through selectPage, which moves the pager; the pager's page
        // listener then updates the rest.
        thumbnailAdapter = new PhotoGroupAdapter(photos, getSelectionManager(), this::selectPage);
        thumbnailRecycler.setAdapter(thumbnailAdapter);
        thumbnailRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Six dp on each side, so two neighbouring thumbnails are twelve dp apart.
                int space = DisplayUtils.dpToPx(6);
                outRect.set(space, space, space, space);
            }
        });

        mainPageCheckBox = (CustomCheckBox) findViewById(AppResources3.ViewIds.photo_group_main_page_checkbox);
        mainPageCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    // Toggles membership for the current page only when isChecked differs from the
                    // selection model, so an update that already matches the model changes nothing.
                    // The payload makes the thumbnail rebind its check state without reloading its
                    // image.
                    ImageInfo current = photos.get(viewPager.getCurrentItem());
                    if (getSelectionManager().containsImage(current) != isChecked) {
                        getSelectionManager().toggleImage(current);
                        thumbnailAdapter.notifyItemChanged(viewPager.getCurrentItem(), "NOTIFY_CHECK_STATE");
                    }
                }
        );

        viewPager.setAdapter(new android.support.v4.app.FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // The state pager adapter may drop and recreate pages, so each page is built from
                // its photo alone.
                return PhotoPageFragment.newInstance(photos.get(position));
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change, from a swipe or from a thumbnail tap, goes through
                // showPhotoAt.
                showPhotoAt(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentPosition);
        // Called directly as well, because setCurrentItem does not report a page change when the
        // pager is already on that item, such as position 0.
        showPhotoAt(currentPosition);
    }

    public abstract ImageSelectionModel getSelectionManager();

    private void selectPage(int position) {
        // Animated scroll; showPhotoAt then runs from onPageSelected.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title gets a one-based index: position 0 of 5 photos passes 1 and 5 to the string.
     */
    private void showPhotoAt(int position) {
        currentPosition = position;
        sizeText.setText(new FileSize(photos.get(position).imageSize).display);
        getSupportActionBar().setTitle(getResources().getString(AppResources3.StringRes.photo_manager_photo_group_position, position + 1, photos.size()));
        // Clears the old highlight and sets the new one, then scrolls the strip so the current
        // thumbnail is in view.
        thumbnailAdapter.setSelectedPosition(position);
        thumbnailRecycler.scrollToPosition(position);
        // Setting the box fires its listener, which finds the model already matching and changes
        // nothing.
        mainPageCheckBox.setChecked(
                getSelectionManager().containsImage(photos.get(position))
        );
    }

    @Override
    public final void onPhotoTap() {
        // The flag is flipped first, so the branch below animates toward the new state.
        panelsHidden = !panelsHidden;
        if (panelsHidden) {
            // Hiding moves the top panel up by its own height and the bottom panel and check box
            // down by their own heights while fading all three out over 300 ms.
            PropertyValuesHolder topPvh = PropertyValuesHolder.ofFloat("translationY", 0, -topContainer.getHeight());
            PropertyValuesHolder topAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            ObjectAnimator topAnimator = ObjectAnimator.ofPropertyValuesHolder(topContainer, topPvh, topAlphaPvh);

            PropertyValuesHolder bottomPvh = PropertyValuesHolder.ofFloat("translationY", 0, bottomContainer.getHeight());
            PropertyValuesHolder bottomAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            ObjectAnimator bottomAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomContainer, bottomPvh, bottomAlphaPvh);
            PropertyValuesHolder checkBoxPvh = PropertyValuesHolder.ofFloat("translationY", 0, mainPageCheckBox.getHeight());
            PropertyValuesHolder checkBoxAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            ObjectAnimator checkBoxAnimator = ObjectAnimator.ofPropertyValuesHolder(mainPageCheckBox, checkBoxPvh, checkBoxAlphaPvh);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(topAnimator, bottomAnimator, checkBoxAnimator);
            animatorSet.setDuration(300);
            checkBoxAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Made invisible at the end so the faded check box cannot be tapped.
                    mainPageCheckBox.setVisibility(View.INVISIBLE);
                }
            });
            animatorSet.start();
        } else {
            // Showing plays the reverse moves from the same offsets back to zero.
            PropertyValuesHolder topPvh = PropertyValuesHolder.ofFloat("translationY", -topContainer.getHeight(), 0);
            PropertyValuesHolder topAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            ObjectAnimator topAnimator = ObjectAnimator.ofPropertyValuesHolder(topContainer, topPvh, topAlphaPvh);

            PropertyValuesHolder bottomPvh = PropertyValuesHolder.ofFloat("translationY", bottomContainer.getHeight(), 0);
            PropertyValuesHolder bottomAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            ObjectAnimator bottomAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomContainer, bottomPvh, bottomAlphaPvh);

            PropertyValuesHolder checkBoxPvh = PropertyValuesHolder.ofFloat("translationY", mainPageCheckBox.getHeight(), 0);
            PropertyValuesHolder checkBoxAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            ObjectAnimator checkBoxAnimator = ObjectAnimator.ofPropertyValuesHolder(mainPageCheckBox, checkBoxPvh, checkBoxAlphaPvh);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(topAnimator, bottomAnimator, checkBoxAnimator);
            animatorSet.setDuration(300);
            checkBoxAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so the fade-in can be seen.
                    mainPageCheckBox.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
        }
    }
}
