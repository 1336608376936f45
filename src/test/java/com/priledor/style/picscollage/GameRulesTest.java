package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.game.Game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private static void giveConfig(String json) throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        Field config = ManifestMetaReader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, json == null ? null : JsonUtils.toMap(json));
    }

    /** Leaves the app config as it was for the tests that follow. */
    @After
    public void forgetConfig() throws Exception {
        giveConfig(null);
    }

    private static GameCreditActivity openGameCenter(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCreditActivity.class)
                .putExtra("INTENT_KEY_START_GAME_POSITION", position);
        return Robolectric.buildActivity(GameCreditActivity.class, intent).setup().get();
    }

    @Test
    public void slotPrizesGetTheirWeightsShareAndTheRestLoses() throws Exception {
        // A negative weight counts as 10; the lose weight takes its share of the 100.
        giveConfig("{\"gamelibJackpot\":{\"slotsdatas\":{\"loseweight\":5,\"coins\":["
                + "{\"value\":50,\"winweight\":10},{\"value\":10,\"winweight\":20},{\"value\":5,\"winweight\":-3}]}}}");
        SlotMachineFragment slot = (SlotMachineFragment) openGameCenter(3).gameViewPager.getCurrentFragment();

        List<String> prizes = new ArrayList<>();
        for (SlotItem item : slot.prizeList) {
            prizes.add(item.value + ":" + item.percent);
        }
        // 45 weights in all: 10 of 45 is 22%, 20 of 45 is 44%; sorted by coins.
        assertEquals("[5:22, 10:44, 50:22]", prizes.toString());
    }

    @Test
    public void diceStakesKeepOddsWithinAHundredAndRunFromTheSmallest() throws Exception {
        giveConfig("{\"gamelibJackpot\":{\"dicestake\":[{\"value\":100,\"percent\":150,\"isdefault\":true},"
                + "{\"value\":20,\"percent\":30}]}}");
        List<PickerOption> stakes = GameManager.getJackpotItems();
        assertEquals(20, stakes.get(0).value);
        assertEquals(30, stakes.get(0).winRate);
        assertEquals(100, stakes.get(1).value);
        assertEquals(50, stakes.get(1).winRate);
    }

    @Test
    public void coinsNeverGoBelowZero() throws Exception {
        giveConfig("{}");
        GameCreditActivity center = openGameCenter(1);
        GameManager coins = GameManager.getInstance();
        int start = coins.getCoin();

        coins.addCoins(-start - 1);
        assertEquals(start, coins.getCoin());
        coins.addCoins(-start);
        assertEquals(0, coins.getCoin());
        coins.addCoins(30);
        assertEquals(30, coins.getCoin());
        center.finish();
    }

    @Test
    public void gamePointsStayBetweenZeroAndTwentyFour() throws Exception {
        giveConfig("{\"Application\":{\"H5game\":{\"GameCenter\":{\"GameCoins\":{\"NativeGame\":{\"Add_OpenGame\":3,\"Add_GameTime_5\":-30}}}}}}");
        Map<String, Object> entry = JsonUtils.toMap("{\"package_id\":\"dice\",\"default_coins\":20,\"islandscape\":false}");
        Game dice = new Game(entry);

        // The points are kept for the process: 20 to start with, or more if the dice was played before.
        assertTrue(GamePointsManager.getPoints(dice) >= 20);
        GamePointsManager.logOpenGame(dice);
        GamePointsManager.logOpenGame(dice);
        assertEquals(24, GamePointsManager.getPoints(dice));
        GamePointsManager.logGameTime(dice, 7);
        assertEquals(0, GamePointsManager.getPoints(dice));
    }
}
