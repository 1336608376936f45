package com.priledor.style.picscollage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows today's horoscope for one sign. The sign is reloaded whenever a new intent arrives.
 */
public class ZodiacFortuneActivity extends BaseActivity implements View.OnClickListener, FortuneLoader.Callback {
    private ProgressBar progressBar;
    private RatingBar ratingLove;
    private RatingBar ratingCareer;
    private RatingBar ratingHealth;
    private RatingBar ratingFriendship;
    private RatingBar ratingLuck;
    private TextView textLucky;
    private ImageView iconLeft, iconCenter, iconRight;
    private TextView textLeft, textCenter, textRight;
    private View adContainer;
    private ImageView adIcon;

    private RotateAnimation rotateAnimation;

    private FortuneLoader fortuneLoader;
    private AdHandle interstitialAd;

    private Zodiac.ZodiacSign zodiac;
    private TextView zodiacNameView;
    private TextView dateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dy);

        // The interstitial is requested only while the SessionFlags flag is false. A successful load
        // sets the flag, so later entries skip the ad.
        if (!SessionFlags.getInstance().flag) {
            AdEventLogger.logChance("interstitial_horoscope_entry");
            interstitialAd = AdAlertManager.showInterstitial("interstitial_horoscope_entry", getString(R.string.w_), getString(R.string.xq),
                    (AdAlertManager.AdShowListener) loaded -> markInterstitialShown(loaded));
        }

        progressBar = (ProgressBar) findViewById(R.id.bfi);
        ratingLove = (RatingBar) findViewById(R.id.avd);
        ratingCareer = (RatingBar) findViewById(R.id.avb);
        ratingHealth = (RatingBar) findViewById(R.id.av_);
        ratingFriendship = (RatingBar) findViewById(R.id.avc);
        ratingLuck = (RatingBar) findViewById(R.id.ava);

        textLucky = (TextView) findViewById(R.id.b9k);
        Drawable bracketDown = getResources().getDrawable(R.drawable.ic_brackets_down);
        Drawable bracketUp = getResources().getDrawable(R.drawable.ic_brackets_up);
        textLucky.setCompoundDrawablesWithIntrinsicBounds(null, bracketDown, null, bracketUp);
        textLucky.setCompoundDrawablePadding(DisplayUtils2.dpToPx(30));
        textLucky.setBackground(ButtonDrawables.createRoundedDrawable(getResources().getColor(R.color.se), DisplayUtils2.dpToPx(4)));

        iconLeft = (ImageView) findViewById(R.id.bf_);
        iconCenter = (ImageView) findViewById(R.id.bfa);
        iconRight = (ImageView) findViewById(R.id.bf9);

        textLeft = (TextView) findViewById(R.id.bfd);
        textCenter = (TextView) findViewById(R.id.bfe);
        textRight = (TextView) findViewById(R.id.bfc);

        TextView nameTitle = (TextView) findViewById(R.id.bfg);
        nameTitle.setBackground(ButtonDrawables.createRoundedDrawable(getResources().getColor(R.color.sh), DisplayUtils2.dpToPx(20)));
        TextView nameText = (TextView) findViewById(R.id.bfh);
        nameText.setBackground(ButtonDrawables.createRoundedDrawable(getResources().getColor(R.color.si), DisplayUtils2.dpToPx(20)));
        TextView nameTips = (TextView) findViewById(R.id.bff);
        nameTips.setBackground(ButtonDrawables.createRoundedDrawable(getResources().getColor(R.color.sg), DisplayUtils2.dpToPx(20)));

        ImageView close = (ImageView) findViewById(R.id.bf2);
        close.setOnClickListener(this);
        zodiacNameView = (TextView) findViewById(R.id.bf3);
        zodiacNameView.setOnClickListener(this);
        dateView = (TextView) findViewById(R.id.b9l);

        // Must run before applyIntent, which reads the saved sign and sign names from ZodiacPrefs.
        ZodiacPrefs.init();

        applyIntent(getIntent());
    }

    private static void markInterstitialShown(boolean loaded) {
        if (loaded) {
            SessionFlags.getInstance().flag = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    private void applyIntent(Intent intent) {
        // The previous loader's callback is cleared before replacement, so only the newest request
        // is wired to this activity.
        if (fortuneLoader != null) {
            fortuneLoader.callback = null;
        }

        // Precedence is the "zodiac_number" extra, then the saved sign, then ARIES. The default 0
        // is never used, because hasExtra is checked first.
        zodiac = intent != null && intent.hasExtra("zodiac_number") ? Zodiac.ZodiacSign.fromIndex(intent.getIntExtra("zodiac_number", 0))
                : (ZodiacPrefs.hasSelectedZodiac() ? ZodiacPrefs.getSelectedZodiac() : Zodiac.ZodiacSign.ARIES);

        zodiacNameView.setText(ZodiacResources.getZodiacName(zodiac));
        String datePrefix = getString(R.string.b7c);
        // datePrefix is a format string whose placeholder receives the sign name.
        String date = String.format(datePrefix, ZodiacResources.getZodiacName(zodiac));
        dateView.setText(date);

        fortuneLoader = new FortuneLoader(zodiac, currentDate(), this);
        fortuneLoader.execute();
    }

    @Override
    public void onClick(View v) {
        // bf2 closes the screen. bf3, the sign name, opens the sign picker.
        switch (v.getId()) {
            case R.id.bf2: {
                finish();
                break;
            }
            case R.id.bf3: {
                Intent intent = new Intent(this, ZodiacSelectActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Taken at call time, so a retry after midnight asks for the new day.
     */
    private static Date currentDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Hides the spinner and any inflated retry view, and stops that view's spin, before showing
     * the result.
     */
    @Override
    public final void onHoroscope(Zodiac horoscope) {
        Logger.debug("ZodiacFortuneActivity", String.valueOf(horoscope));
        progressBar.setVisibility(View.GONE);
        if (adContainer != null) {
            getSpinAnimation().cancel();
            adContainer.setVisibility(View.GONE);
        }
        View content = findViewById(R.id.bf0);
        content.setVisibility(View.VISIBLE);
        ratingLove.setRating(horoscope.overallRatings);
        ratingCareer.setRating(horoscope.loveRatings);
        ratingHealth.setRating(horoscope.careerRatings);
        ratingFriendship.setRating(horoscope.moneyRatings);
        ratingLuck.setRating(horoscope.healthRatings);

        textLucky.setText(horoscope.tip);

        iconLeft.setImageResource(ZodiacResources.getSelectedIconRes(horoscope.friendshipMatches));
        iconCenter.setImageResource(ZodiacResources.getSelectedIconRes(horoscope.loveMatches));
        iconRight.setImageResource(ZodiacResources.getSelectedIconRes(horoscope.careerMatches));

        textLeft.setText(ZodiacResources.getZodiacName(horoscope.friendshipMatches));
        textCenter.setText(ZodiacResources.getZodiacName(horoscope.loveMatches));
        textRight.setText(ZodiacResources.getZodiacName(horoscope.careerMatches));
    }

    @Override
    public final void onError(AdResult error) {
        Logger.debug("ZodiacFortuneActivity", error.message);
        progressBar.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, and afterwards it is gone from the hierarchy. The
        // retry view is therefore inflated on the first error and reused on later ones.
        if (adContainer == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.bft);
            adContainer = stub.inflate();
            adIcon = (ImageView) adContainer.findViewById(R.id.bf6);
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClick(view);
            }
        });
    }

    /**
     * Built lazily: one full turn every 3000 ms about the view's centre, repeating until cancelled
     * in onHoroscope.
     */
    private RotateAnimation getSpinAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(3000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        return rotateAnimation;
    }

    @Override
    public void onPause() {
        if (this.interstitialAd != null) {
            this.interstitialAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the callback means the loader no longer references this destroyed activity.
        if (fortuneLoader != null) {
            fortuneLoader.callback = null;
            fortuneLoader = null;
        }
        super.onDestroy();
    }

    /**
     * Retry: the icon spins while a fresh loader fetches the same sign for the current date. The
     * old loader is detached first.
     */
    private void onAdClick(View v) {
        adIcon.clearAnimation();
        adIcon.startAnimation(getSpinAnimation());
        if (fortuneLoader != null) {
            fortuneLoader.callback = null;
        }
        fortuneLoader = new FortuneLoader(zodiac, currentDate(), this);
        fortuneLoader.execute();
    }
}
