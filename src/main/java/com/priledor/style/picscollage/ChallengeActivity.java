/*
 * Builds a challenge page whose layout depends on an int mode read from the launching intent:
 * launch sends MODE_DEFAULT when Instagram is installed, and otherwise leaves the extra out so
 * mode is 0. In MODE_DEFAULT the page hides the check-more and join buttons and wires Instagram
 * and Facebook entry buttons instead; the Instagram one slides in an overlay offering gallery or
 * camera routes, each behind a permission request. In the other mode the head image and both
 * buttons jump to Facebook through onClick. Texts, colours, the head image and the gallery URLs
 * all come from ConfigManager under a key picked once by whether the Instagram entry is enabled.
 * The overlay is inflated once per activity and is added to and removed from the root container on
 * each open and close.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Acts as the click listener for the head image and the check-more and join buttons, all of which
 * lead to Facebook.
 */
public class ChallengeActivity extends SessionTrackingActivity implements View.OnClickListener {
    /**
     * Compared against the style extra; any other value, including the 0 read when the extra is
     * absent, selects the Facebook-only layout.
     */
    public static int MODE_DEFAULT = 1;
    public static String EXTRA_STYLE = "style";
    private int mode;
    private ViewGroup container;
    private View overlay;
    /**
     * Evaluated once per instance, so every config lookup in this activity reads the same branch
     * even if the entry setting changes while the page is open.
     */
    private String challengeKey = InstagramUtils.isInstagramEntryEnabled() ? "ChallengeInstagram" : "ChallengeNoInstagram";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b8);
        container = (ViewGroup) findViewById(R.id.axt);
        // Gives 0 when the extra is missing, which is what launch leaves when Instagram is not
        // installed.
        mode = getIntent().getIntExtra(EXTRA_STYLE, 0);
        // Falls back to #f7366d when config has no value; a string that is not a valid colour
        // makes Color.parseColor throw and onCreate fail.
        int buttonColor = Color.parseColor(ConfigManager.getString("#f7366d", "Application", "Home", "Challenge", challengeKey, "buttonColor"));
        ImageView imageView = (ImageView) findViewById(R.id.nz);
        // The head image is clickable only in the Facebook-only mode, where onClick tags the jump
        // as head_image.
        if (mode != MODE_DEFAULT) {
            imageView.setOnClickListener(this);
        }
        ImageLoader3.with(this)
                .load(InstagramUtils.isInstagramEntryEnabled() ? ConfigManager.getString("", "Application", "Home", "Challenge", "ChallengeInstagram", "entryUrl") : ConfigManager.getString("", "Application", "Home", "Challenge", "ChallengeNoInstagram", "entryUrl"))
                .into(imageView);

        ((TextView) findViewById(R.id.o2)).setText(buildSectionText("first"));
        ((TextView) findViewById(R.id.o5)).setText(buildSectionText("second"));
        ((TextView) findViewById(R.id.o6)).setText(buildSectionText("third"));

        TextView btnCheckmore = (TextView) findViewById(R.id.ny);
        // MODE_DEFAULT replaces these buttons with the entry row set up below, so they are GONE
        // and take no space.
        if (mode == MODE_DEFAULT) {
            btnCheckmore.setVisibility(View.GONE);
            findViewById(R.id.a_2).setVisibility(View.GONE);
        } else {
            btnCheckmore.setOnClickListener(this);
            btnCheckmore.setBackground(ButtonDrawables.createColoredRippleDrawable(buttonColor, 0.0F));
        }

        TextView btnJoin = (TextView) findViewById(R.id.nx);
        if (mode == MODE_DEFAULT) {
            btnJoin.setVisibility(View.GONE);
        } else {
            btnJoin.setOnClickListener(this);
            btnJoin.setBackground(ButtonDrawables.createColoredRippleDrawable(buttonColor, 0.0F));
        }

        // Only MODE_DEFAULT builds the overlay; in the other mode the field stays null, which
        // onBackPressed checks for.
        if (mode == MODE_DEFAULT) {
            // Inflated without a parent and kept detached until the Instagram button adds it to
            // container.
            overlay = View.inflate(this, R.layout.g0, null);
            overlay.setVisibility(View.GONE);
            final View overlayPanel = overlay.findViewById(R.id.axc);
            // cancel
            View btnCancel = overlay.findViewById(R.id.ba9);
            btnCancel.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(Color.WHITE, 0.0F));
            // One animation instance is shared by the cancel button and the overlay tap; each tap
            // replaces its listener before the end callback fires, so only the latest listener
            // hides and detaches the overlay.
            final Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.ap);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("Challenge_Ins_join_ways_button_click", "from", "cancel");
                    overlayPanel.startAnimation(outAnimation);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The overlay is hidden and detached. The next Instagram tap
                            // sets visibility again and re-adds it.
                            overlay.setVisibility(View.GONE);
                            // container here is the field: the local container declared further
                            // down is not in scope inside this earlier listener.
                            container.removeView(overlay);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
            // Tapping the overlay itself closes it the same way as cancel, but logs no event.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayPanel.startAnimation(outAnimation);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            overlay.setVisibility(View.GONE);
                            container.removeView(overlay);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

            // gallery
            View choose = overlay.findViewById(R.id.ba1);
            choose.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(Color.WHITE, 0.0F));
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery opens only after the request reports granted; a denial does
                    // nothing and leaves the overlay open.
                    PermissionHelper.requestPermissions(ChallengeActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Analytics.logEvent("Challenge_Ins_join_ways_button_click", "from", "choose");
                            Intent intent = new Intent(ChallengeActivity.this, PhotoAlbumActivity.class);
                            intent.putExtra("select_photo_for_ins", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, 3, "challenge_album");
                }
            });

            // take photo
            View take = overlay.findViewById(R.id.bav);
            take.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(Color.WHITE, 0.0F));
            take.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionHelper.requestPermissions(ChallengeActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Analytics.logEvent("Challenge_Ins_join_ways_button_click", "from", "take");
                            Intent intent = new Intent(ChallengeActivity.this, MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
                            // MainActivity in the task, this page included, before the intent is
                            // delivered.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("intent_extra_challenge_take_pic", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, 1, "challenge_take_photo");
                }
            });


            // The overlay layout's background must be a TransitionDrawable for this cast to
            // succeed; a 500 ms transition is started on it each time the overlay opens.
            final TransitionDrawable transitionDrawable = (TransitionDrawable) overlay.getBackground();

            // ig entry
            View container = findViewById(R.id.ahb);
            container.setVisibility(View.VISIBLE);
            View btnInstagram = findViewById(R.id.axh);
            btnInstagram.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(
                    getResources().getColor(R.color.j9), 0.0F));
            btnInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("Challenge_Ins_Instagram_icon_click");
                    // onBackPressed only hides the overlay and leaves it attached; removing it
                    // first keeps addView from throwing for a child that already has a parent.
                    if (overlay.getParent() != null) {
                        ChallengeActivity.this.container.removeView(overlay);
                    }
                    overlay.setVisibility(View.VISIBLE);
                    ChallengeActivity.this.container.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Each open loads a fresh in-animation for the panel, while closing reuses the
                    // shared outAnimation.
                    overlayPanel.startAnimation(AnimationUtils.loadAnimation(ChallengeActivity.this, R.anim.ao));
                    transitionDrawable.startTransition(500);
                }
            });

            // fb entry
            View btnFacebook = findViewById(R.id.axf);
            btnFacebook.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(
                    getResources().getColor(R.color.ht), 0.0F));
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("Challenge_Ins_Facebook_icon_click");
                    openFacebook();
                }
            });
        }

        // Two columns whose layout manager refuses vertical scrolling; with nested scrolling also
        // off, the grid itself never scrolls.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.o4);
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        int padding = getResources().getDimensionPixelSize(R.dimen.gd);
        int imageSpace = padding * 3;
        // Each column width leaves 3 × padding on each side of the screen: with a 1080 px screen
        // and padding 12, imageSpace is 36 and itemWidth is (1080 − 72) / 2 = 504.
        int itemWidth = (ScreenUtils4.screenWidth - 2 * imageSpace) / 2;
        // Width is kept at 0.552 of height; for 504 px wide that is (int) (504 / 0.552) = 913.
        int itemHeight = (int) (itemWidth / 0.552f);
        ChallengeGalleryAdapter adapter = new ChallengeGalleryAdapter(itemWidth, itemHeight);
        recyclerView.setFocusable(false);
        // Adds padding on all four sides of every item, on top of the fixed size the adapter gives
        // each item view.
        recyclerView.addItemDecoration(new SpacingDecoration(padding));
        recyclerView.setAdapter(adapter);

        // Reports the entry source passed by launch, or unknown when the page was started without
        // it.
        Analytics.logEvent("challenge_page_showed", "from",
                getIntent().hasExtra("challenge_activity_entry_from") ? getIntent().getStringExtra("challenge_activity_entry_from") : "unknown");
    }

    /**
     * Builds one styled block from the config entries under document/section: a title line, then
     * the body, each coloured, sized in dip and optionally bolded from its own keys, with defaults
     * #000000, 20 and not bold. An empty title adds neither text nor newline, and an empty body
     * adds nothing, so with both empty the result is an empty builder. For example, title "Rules"
     * and body "Post daily" give "Rules\nPost daily" with two independent sets of styles.
     */
    private CharSequence buildSectionText(String section) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString title = new SpannableString(ConfigManager.getString("", "Application", "Home", "Challenge", challengeKey, "document", section, "titleText"));
        if (!TextUtils.isEmpty(title)) {
            title.setSpan(new ForegroundColorSpan(
                            Color.parseColor(ConfigManager.getString("#000000", "Application", "Home", "Challenge", challengeKey,
                                    "document", section, "titleColor"))), 0,
                    title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true argument makes the size dip rather than pixels, so the default 20 scales
            // with screen density.
            title.setSpan(new AbsoluteSizeSpan(ConfigManager.getInt(20, "Application", "Home", "Challenge", challengeKey,
                            "document", section, "titleSize"), true), 0,
                    title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new StyleSpan(
                            ConfigManager.getBoolean(false, "Application", "Home", "Challenge", challengeKey,
                                    "document", section, "titleBold") ? Typeface.BOLD : Typeface.NORMAL), 0,
                    title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(title);
            stringBuilder.append("\n");
        }
        SpannableString body = new SpannableString(ConfigManager.getString("", "Application", "Home", "Challenge", challengeKey, "document", section, "bodyText"));
        if (!TextUtils.isEmpty(body)) {
            body.setSpan(new ForegroundColorSpan(
                            Color.parseColor(ConfigManager.getString("#000000", "Application", "Home", "Challenge", challengeKey,
                                    "document", section, "bodyColor"))), 0,
                    body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            body.setSpan(new AbsoluteSizeSpan(ConfigManager.getInt(20, "Application", "Home", "Challenge", challengeKey,
                            "document", section, "bodySize"), true), 0,
                    body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            body.setSpan(new StyleSpan(
                            ConfigManager.getBoolean(false, "Application", "Home", "Challenge", challengeKey,
                                    "document", section, "bodyBold") ? Typeface.BOLD : Typeface.NORMAL), 0,
                    body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(body);
        }
        return stringBuilder;
    }

    @Override
    public void onClick(View v) {
        // Starts empty on every click, so only the case entered first sets it and later checks in
        // the fall-through see it filled: a head-image tap logs head_image, check-more logs
        // check_more, and join alone logs challenge_button.
        String from = "";
        switch (v.getId()) {
            case R.id.o0:
                finish();
                break;
            // the cases fall through so each entry records where the jump came from
            case R.id.nz:
                if (TextUtils.isEmpty(from)) {
                    from = "head_image";
                }
            case R.id.ny:
                if (TextUtils.isEmpty(from)) {
                    from = "check_more";
                }
            case R.id.nx:
                Analytics.logEvent("Challenge_jump_to_facebook", "from", TextUtils.isEmpty(from) ? "challenge_button" : from);
                openFacebook();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // overlay is null outside MODE_DEFAULT; when it is showing, back hides it without the out
        // animation and without detaching it, and the activity stays open.
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            overlay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void openFacebook() {
        String url = InstagramUtils.getFacebookUrl();
        if (ScreenUtils3.isConfigEnabled("com.facebook.katana")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            final PackageManager packageManager = getPackageManager();
            try {
                final PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                if (packageInfo.versionCode >= 3002850) {
                    intent.setData(Uri.parse("fb://facewebmodal/f?href=" + url));
                    startActivity(intent);
                } else {
                    intent.setData(Uri.parse("fb://page/" + url));
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.a47), Toast.LENGTH_SHORT).show();
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Gives every item the same inset on all four sides, so neighbouring items end up 2 × spacing
     * apart and the outer edges get a single spacing.
     */
    final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }

    /**
     * Starts the page from any context and records from for the page-shown event. A non-Activity
     * context has no task to join, so FLAG_ACTIVITY_NEW_TASK is required there. MODE_DEFAULT is
     * sent only when Instagram is installed; otherwise no style extra is added and onCreate falls
     * back to the Facebook-only layout.
     */
    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, ChallengeActivity.class);
        intent.putExtra("challenge_activity_entry_from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (InstagramUtils.isInstagramInstalled()) {
            intent.putExtra(ChallengeActivity.EXTRA_STYLE, ChallengeActivity.MODE_DEFAULT);
        }
        context.startActivity(intent);
    }

}
