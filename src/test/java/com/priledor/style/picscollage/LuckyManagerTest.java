package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravoria.lucky.lucky.LuckyCouponDetailsActivity;
import com.bravoria.lucky.lucky.LuckyFragDetailActivity;
import com.bravoria.lucky.lucky.LuckyGiftDetailsActivity;
import com.bravoria.lucky.lucky.LuckyPiecesDetailActivity;
import com.bravoria.lucky.lucky.LuckyWebViewActivity;
import com.bravoria.lucky.lucky.LuckyMyPrizesActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lucky draw's catalogue, coupons and effects as the shipped config holds them. */
@RunWith(RobolectricTestRunner.class)
public class LuckyManagerTest {

    @Test
    public void prizeProgressCountsPiecesAndSetsCountWholePrizes() {
        Prize lipstick = LuckyManager.getPrizes().get("lipstick");
        assertNotNull(lipstick);
        assertEquals(9, lipstick.pieceCount);

        LuckyManager.collectPiece(lipstick, 0);
        LuckyManager.collectPiece(lipstick, 0);
        LuckyManager.collectPiece(lipstick, 1);
        LuckyManager.collectPiece(lipstick, 2);
        LuckyManager.collectPiece(lipstick, 9);
        // Three of nine pieces: 33%, no whole set yet; an index outside the prize counts nothing.
        assertEquals(33, lipstick.progress);
        assertEquals(0, lipstick.count);

        for (int piece = 3; piece < 9; piece++) {
            LuckyManager.collectPiece(lipstick, piece);
        }
        assertEquals(100, lipstick.progress);
        assertEquals(1, lipstick.count);
        // The grabs are kept: a piece grabbed twice reads 2 from the preferences.
        assertEquals(2, CachedPreferences.getInstance("lucky_prefs").getInt("piece_lipstick_0", 0));
    }

    @Test
    public void couponsSplitByEndAndEffectsUnlockOneByOne() {
        assertEquals("spring", LuckyManager.getUsableCoupons().get(0).id);
        assertEquals("welcome", LuckyManager.getUnusableCoupons().get(0).id);

        LuckyManager.EffectStore effects = LuckyManager.getInstance().effects;
        assertEquals(1, effects.getLimitedEffects().size());
        Set<String> won = new HashSet<>();
        won.add(effects.pick().name);
        won.add(effects.pick().name);
        // Locked effects are won first, each once.
        assertEquals(new HashSet<>(Arrays.asList("Glow", "Snow")), won);
        assertEquals(2, effects.getUnlocked().size());
        assertTrue(LuckyManager.findCoupon("spring") != null);
        assertFalse(LuckyManager.findCoupon("spring").clicked);
    }

    @Test
    public void pieceGroupPageShowsEveryPieceOfThePrize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyFragDetailActivity.class);
        intent.putExtra("key_type", "lipstick");
        LuckyFragDetailActivity page = Robolectric.buildActivity(LuckyFragDetailActivity.class, intent).setup().get();

        assertEquals(page.getString(R.string.tf_title), ((TextView) page.findViewById(R.id.tv_subtitle)).getText().toString());
        GridLayout grid = page.findViewById(R.id.grid_layout);
        assertEquals(9, grid.getChildCount());
        assertEquals("IV", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void myPrizesShowsEachPrizesProgressAndOpensItsPieces() {
        LuckyManager.collectPiece(LuckyManager.getPrizes().get("skincare"), 1);
        LuckyMyPrizesActivity page = Robolectric.buildActivity(LuckyMyPrizesActivity.class).setup().get();

        // One of the nine skincare pieces is 11% of the prize; a prize with no piece shows none.
        assertEquals(page.getString(R.string.lucky_progress_text, 11),
                ((TextView) page.findViewById(R.id.tv_lipstick_lancome_num)).getText().toString());
        assertEquals(page.getString(R.string.lucky_progress_text, 0),
                ((TextView) page.findViewById(R.id.tv_e_100_num)).getText().toString());
        // Five coupons: the page lists the first four.
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.rv_coupons)).getAdapter().getItemCount());

        page.findViewById(R.id.iv_lipstick_lancome).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LuckyFragDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("skincare", opened.getStringExtra("key_type"));
    }

    @Test
    public void aWonPieceIsRecordedAndTheGiftPageLeadsToThePrizesPieces() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyGiftDetailsActivity.class)
                .putExtra("key_type", new LuckyAward("25egift", 1, ""));
        LuckyGiftDetailsActivity page = Robolectric.buildActivity(LuckyGiftDetailsActivity.class, intent).setup().get();

        // The second of nine pieces: 11% of the prize.
        assertEquals(11, LuckyManager.getPrizes().get("25egift").progress);
        assertEquals("NEW!", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_piece_number)).getText().toString());

        page.findViewById(R.id.iv_action).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LuckyPiecesDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("25egift", opened.getStringExtra("key_type"));
    }

    @Test
    public void aWonCouponsMainButtonLoadsItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyGiftDetailsActivity.class)
                .putExtra("key_type", new LuckyAward("coupon", 0, "giftcard"));
        LuckyGiftDetailsActivity page = Robolectric.buildActivity(LuckyGiftDetailsActivity.class, intent).setup().get();

        page.findViewById(R.id.iv_action).performClick();
        assertEquals("http://127.0.0.1:8931/lucky/coupons/giftcard.html",
                shadowOf((WebView) page.findViewById(R.id.gift_coupon_wb)).getLastLoadedUrl());
    }

    @Test
    public void couponsPageSplitsTheCouponsAndACouponsLinkMarksItUsed() {
        LuckyCouponDetailsActivity page = Robolectric.buildActivity(LuckyCouponDetailsActivity.class).setup().get();
        RecyclerView usable = page.findViewById(R.id.rv_coupon_usable);
        usable.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        usable.layout(0, 0, 1080, 1920);
        assertEquals(4, usable.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rv_coupon_unusable)).getAdapter().getItemCount());

        // The last usable coupon (the gift card): its panel's action opens its link and marks it used.
        usable.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_detail).getVisibility());
        page.findViewById(R.id.iv_action).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LuckyWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8931/lucky/coupons/giftcard.html", opened.getStringExtra("url"));
        assertTrue(LuckyManager.findCoupon("giftcard").clicked);
    }
}
