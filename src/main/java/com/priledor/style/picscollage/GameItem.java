package com.priledor.style.picscollage;

import java.util.List;

/**
 * A box or a bomb riding the lucky game's belt. x is its centre across the belt, 0 at the left
 * edge and 1 at the right. Flags: 1 while the claw carries it, 2 once caught, 4 for a red box.
 */
public final class GameItem {
    public enum Type {
        SMALL_BOX, LARGE_BOX, BOMB
    }

    public enum GiftColor {
        UNSPECIFIED, RED, GREEN, GOLDEN
    }

    public static final int FLAG_CATCHING = 1;
    public static final int FLAG_CAUGHT = 2;
    public static final int FLAG_RED = 4;

    private static List<GameItem> registered;

    public final Type type;
    public float x;
    private int flags;

    public GameItem(Type type, float x, boolean red) {
        this.type = type;
        this.x = x;
        setFlag(FLAG_RED, red);
    }

    /** The belt's items, kept for the game screen while it runs. */
    public static void register(List<GameItem> items) {
        registered = items;
    }

    /** Lets go of the belt's items when the game screen stops; the game keeps them for its return. */
    public static void clear() {
        registered = null;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }
}
