package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravoria.lucky.lucky.LuckyCouponDetailsActivity;
import com.bravoria.lucky.lucky.LuckyFragDetailActivity;
import com.bravoria.lucky.lucky.LuckyGiftDetailsActivity;
import com.bravoria.lucky.lucky.LuckyPiecesDetailActivity;
import com.bravoria.lucky.lucky.LuckyWebViewActivity;
import com.bravoria.lucky.lucky.LuckyMyPrizesActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyManagerTest {

    /** The lucky section of the app config, as the config asset would hold it. */
    @Before
    public void giveConfig() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        Map<String, Object> config = JsonUtils.toMap("{\"Application\":{\"Lucky\":{"
                + "\"Prizes\":{\"lipstick\":{\"image_url\":\"l.png\",\"pieces\":[\"p0\",\"p1\",\"p2\",\"p3\"]},"
                + "\"skincare\":{\"pieces\":[\"s0\",\"s1\"]},"
                + "\"25egift\":{\"pieces\":[\"g0\",\"g1\"]}},"
                + "\"Coupons\":[{\"id\":\"old\",\"end_time\":1000},{\"id\":\"new\"},{\"id\":\"c3\"},{\"id\":\"c4\"},{\"id\":\"c5\",\"link\":\"about:blank\"}],"
                + "\"Effects\":[{\"name\":\"glow\"},{\"name\":\"snow\",\"limited\":true}]}}}");
        Field field = ManifestMetaReader.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, config);
    }

    /** Leaves the app config as it was for the tests that follow. */
    @After
    public void forgetConfig() throws Exception {
        Field config = ManifestMetaReader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Test
    public void prizeProgressCountsPiecesAndSetsCountWholePrizes() {
        Prize lipstick = LuckyManager.getPrizes().get("lipstick");
        assertNotNull(lipstick);
        assertEquals(4, lipstick.pieceCount);

        LuckyManager.collectPiece(lipstick, 0);
        LuckyManager.collectPiece(lipstick, 0);
        LuckyManager.collectPiece(lipstick, 1);
        LuckyManager.collectPiece(lipstick, 2);
        LuckyManager.collectPiece(lipstick, 9);
        // Three of four pieces: 75%, no whole set yet; an index outside the prize counts nothing.
        assertEquals(75, lipstick.progress);
        assertEquals(0, lipstick.count);

        LuckyManager.collectPiece(lipstick, 3);
        assertEquals(100, lipstick.progress);
        assertEquals(1, lipstick.count);
        // The grabs are kept: a piece grabbed twice reads 2 from the preferences.
        assertEquals(2, CachedPreferences.getInstance("lucky_prefs").getInt("piece_lipstick_0", 0));
    }

    @Test
    public void couponsSplitByEndAndEffectsUnlockOneByOne() {
        assertEquals("new", LuckyManager.getUsableCoupons().get(0).id);
        assertEquals("old", LuckyManager.getUnusableCoupons().get(0).id);

        LuckyManager.EffectStore effects = LuckyManager.getInstance().effects;
        assertEquals(1, effects.getLimitedEffects().size());
        Set<String> won = new HashSet<>();
        won.add(effects.pick().name);
        won.add(effects.pick().name);
        // Locked effects are won first, each once.
        assertEquals(new HashSet<>(Arrays.asList("glow", "snow")), won);
        assertEquals(2, effects.getUnlocked().size());
        assertTrue(LuckyManager.findCoupon("new") != null);
        assertFalse(LuckyManager.findCoupon("new").clicked);
    }

    @Test
    public void pieceGroupPageShowsEveryPieceOfThePrize() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyFragDetailActivity.class);
        intent.putExtra("key_type", "lipstick");
        LuckyFragDetailActivity page = Robolectric.buildActivity(LuckyFragDetailActivity.class, intent).setup().get();

        assertEquals(page.getString(R.string.tf_title), ((TextView) page.findViewById(R.id.tv_subtitle)).getText().toString());
        GridLayout grid = page.findViewById(R.id.grid_layout);
        assertEquals(4, grid.getChildCount());
        assertEquals("IV", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void myPrizesShowsEachPrizesProgressAndOpensItsPieces() {
        LuckyManager.collectPiece(LuckyManager.getPrizes().get("skincare"), 1);
        LuckyMyPrizesActivity page = Robolectric.buildActivity(LuckyMyPrizesActivity.class).setup().get();

        // One of the two skincare pieces is half the prize; a prize the config lacks shows none.
        assertEquals(page.getString(R.string.lucky_progress_text, 50),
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

        // The second of two pieces: half the prize.
        assertEquals(50, LuckyManager.getPrizes().get("25egift").progress);
        assertEquals("NEW!", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_piece_number)).getText().toString());

        page.findViewById(R.id.iv_action).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LuckyPiecesDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("25egift", opened.getStringExtra("key_type"));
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

        // The last usable coupon (c5): its panel's action opens its link and marks it used.
        usable.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_detail).getVisibility());
        page.findViewById(R.id.iv_action).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LuckyWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("about:blank", opened.getStringExtra("url"));
        assertTrue(LuckyManager.findCoupon("c5").clicked);
    }
}
