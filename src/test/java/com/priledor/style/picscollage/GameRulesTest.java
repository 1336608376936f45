package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.game.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dice and slot games' rules, with the stakes and prizes the shipped config sets. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private static GameCreditActivity openGameCenter(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCreditActivity.class)
                .putExtra("INTENT_KEY_START_GAME_POSITION", position);
        return Robolectric.buildActivity(GameCreditActivity.class, intent).setup().get();
    }

    @Test
    public void slotPrizesGetTheirWeightsShareAndTheRestLoses() {
        SlotMachineFragment slot = (SlotMachineFragment) openGameCenter(3).gameViewPager.getCurrentFragment();

        List<String> prizes = new ArrayList<>();
        for (SlotItem item : slot.prizeList) {
            prizes.add(item.value + ":" + item.percent);
        }
        // Weights 40, 25, 10 and 5 with 20 to lose make 100; sorted by coins.
        assertEquals("[5:40, 20:25, 50:10, 100:5]", prizes.toString());
    }

    @Test
    public void diceStakesRunFromTheSmallest() {
        List<PickerOption> stakes = GameManager.getJackpotItems();
        assertEquals(4, stakes.size());
        assertEquals(10, stakes.get(0).value);
        assertEquals(50, stakes.get(0).winRate);
        assertEquals(500, stakes.get(3).value);
        assertEquals(30, stakes.get(3).winRate);
    }

    @Test
    public void coinsNeverGoBelowZero() {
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
    public void gamePointsStopAtTwentyFour() {
        Map<String, Object> entry = JsonUtils.toMap("{\"package_id\":\"dice\",\"default_coins\":20,\"islandscape\":false}");
        Game dice = new Game(entry);

        // The points are kept for the process: 20 to start with, or more if the dice was played before.
        assertTrue(GamePointsManager.getPoints(dice) >= 20);
        GamePointsManager.logOpenGame(dice);
        GamePointsManager.logOpenGame(dice);
        GamePointsManager.logOpenGame(dice);
        assertEquals(24, GamePointsManager.getPoints(dice));
    }
}
