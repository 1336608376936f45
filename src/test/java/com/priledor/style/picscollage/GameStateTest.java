package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    private final List<Integer> shown = new ArrayList<>();
    private GameState state;

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
        state = new GameState(RuntimeEnvironment.getApplication(), CachedPreferences.getInstance("lucky_prefs"));
        state.callback = shown::add;
        state.setup();
    }

    @Test
    public void chancesAddUpAndNeverGoBelowNone() {
        assertEquals(10, state.chanceCount);
        for (int i = 0; i < 12; i++) {
            state.consumeChance();
        }
        assertEquals(0, state.chanceCount);
        state.addChances(20);
        state.addChances(5);
        state.consumeChance();
        assertEquals(24, state.chanceCount);
        // Every change is shown, and the count survives a new game.
        assertEquals(Integer.valueOf(24), shown.get(shown.size() - 1));
        GameState next = new GameState(RuntimeEnvironment.getApplication(), CachedPreferences.getInstance("lucky_prefs"));
        next.setup();
        assertEquals(24, next.chanceCount);
    }

    @Test
    public void clawTakesTheItemUnderItOrNothing() {
        state.items.clear();
        GameItem near = new GameItem(GameItem.Type.SMALL_BOX, 0.52f, true);
        GameItem nearer = new GameItem(GameItem.Type.BOMB, 0.49f, false);
        state.items.add(near);
        state.items.add(nearer);
        state.items.add(new GameItem(GameItem.Type.LARGE_BOX, 0.9f, false));

        GameItem caught = state.catchItem();
        assertSame(nearer, caught);
        assertTrue(caught.hasFlag(GameItem.FLAG_CATCHING));
        assertTrue(state.catchInFlight != null);

        state.items.remove(near);
        state.items.remove(nearer);
        assertNull(state.catchItem());
    }
}
