package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The lucky game: boxes and bombs ride a belt from left to right, and each GO drops the claw on
 * the middle of the belt. A grab costs one chance; the chances left are kept in the game's
 * preferences. The belt moves one frame at a time while the game screen is active.
 */
public final class GameState {
    public static final String TAG = "GameState";

    /** Told when the number of chances changes. */
    public interface Callback {
        void onChanceCountChanged(int count);
    }

    /** The game screen: whether it is showing, and when a new frame is ready to draw. */
    public interface StateListener {
        boolean isGameActive();

        void onFrameUpdate();
    }

    /** The claw's drop and lift, 600 ms. */
    public static final class CatchAnimator extends ValueAnimator {
        CatchAnimator() {
            setFloatValues(0f, 1f);
            setDuration(600L);
        }
    }

    static final String KEY_CHANCES = "lucky_chance_count";
    static final int FIRST_CHANCES = 10;
    /** Items on the belt at once, evenly spaced. */
    static final int BELT_ITEMS = 4;
    /** Belt speed in belt widths per second. */
    static final float BELT_SPEED = 0.2f;
    /** The claw's reach each side of the belt's middle, in belt widths. */
    static final float CLAW_REACH = 0.09f;
    /** Of every 100 items: 60 small boxes, 15 large boxes, 25 bombs. */
    static final int SMALL_BOX_WEIGHT = 60;
    static final int LARGE_BOX_WEIGHT = 15;

    public final List<GameItem> items = new ArrayList<>();
    public Callback callback;
    private final StateListener listener;
    private final CachedPreferences prefs;
    private final Random random = new Random();

    public int chanceCount;
    public boolean firstPlay;
    public CatchAnimator catchInFlight;

    public final Choreographer choreographer = Choreographer.getInstance();
    public long startTime;
    public long lastFrameTime = -1L;
    private boolean paused;
    public final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            onFrame(SystemClock.uptimeMillis());
        }
    };

    public GameState(Context context, CachedPreferences prefs) {
        this.listener = context instanceof StateListener ? (StateListener) context : null;
        this.prefs = prefs;
    }

    /** Fills the belt and reads the chances left; a first game starts with FIRST_CHANCES. */
    public void setup() {
        items.clear();
        float spacing = 1f / BELT_ITEMS;
        for (int i = 0; i < BELT_ITEMS; i++) {
            items.add(newItem(i * spacing + spacing / 2));
        }
        chanceCount = prefs.getInt(KEY_CHANCES, FIRST_CHANCES);
        if (callback != null) {
            callback.onChanceCountChanged(chanceCount);
        }
    }

    GameItem newItem(float x) {
        int roll = random.nextInt(100);
        GameItem.Type type = roll < SMALL_BOX_WEIGHT ? GameItem.Type.SMALL_BOX
                : roll < SMALL_BOX_WEIGHT + LARGE_BOX_WEIGHT ? GameItem.Type.LARGE_BOX : GameItem.Type.BOMB;
        return new GameItem(type, x, random.nextBoolean());
    }

    public void resetFrame() {
        lastFrameTime = -1L;
    }

    /** Moves the belt on to now; an item that leaves at the right comes back at the left as a new one. */
    void onFrame(long now) {
        if (paused) {
            return;
        }
        if (lastFrameTime >= 0) {
            float step = BELT_SPEED * (now - lastFrameTime) / 1000f;
            for (int i = 0; i < items.size(); i++) {
                GameItem item = items.get(i);
                if (item.hasFlag(GameItem.FLAG_CATCHING)) {
                    continue;
                }
                item.x += step;
                if (item.x > 1f + 0.5f / BELT_ITEMS) {
                    items.set(i, newItem(item.x - 1f - 1f / BELT_ITEMS));
                }
            }
        }
        lastFrameTime = now;
        if (listener != null) {
            listener.onFrameUpdate();
        }
        if (listener == null || listener.isGameActive()) {
            choreographer.postFrameCallback(frameCallback);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Stops the belt; with cancelCatch a claw still in the air is dropped too. */
    public void pause(boolean cancelCatch) {
        paused = true;
        choreographer.removeFrameCallback(frameCallback);
        if (cancelCatch && catchInFlight != null) {
            catchInFlight.cancel();
            catchInFlight = null;
        }
    }

    /** Starts the belt again, even after an earlier resume() whose frames stopped while the game screen was away. */
    public void resume() {
        paused = false;
        resetFrame();
        choreographer.removeFrameCallback(frameCallback);
        choreographer.postFrameCallback(frameCallback);
    }

    /**
     * Drops the claw: the item nearest the belt's middle, within the claw's reach, is caught and
     * carried while catchInFlight runs; null when the claw comes up empty.
     */
    public GameItem catchItem() {
        GameItem caught = null;
        float best = CLAW_REACH;
        for (GameItem item : items) {
            float distance = Math.abs(item.x - 0.5f);
            if (distance <= best && !item.hasFlag(GameItem.FLAG_CAUGHT)) {
                best = distance;
                caught = item;
            }
        }
        if (caught == null) {
            return null;
        }
        caught.setFlag(GameItem.FLAG_CATCHING, true);
        final CatchAnimator animator = new CatchAnimator();
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (catchInFlight == animator) {
                    catchInFlight = null;
                }
            }
        });
        catchInFlight = animator;
        animator.start();
        return caught;
    }

    public void addChances(int count) {
        setChances(chanceCount + count);
    }

    /** Uses up one chance; none left stays none. */
    public void consumeChance() {
        if (chanceCount > 0) {
            setChances(chanceCount - 1);
        }
    }

    private void setChances(int count) {
        chanceCount = count;
        prefs.putInt2(KEY_CHANCES, count);
        if (callback != null) {
            callback.onChanceCountChanged(count);
        }
    }
}
