/*
 * Plain holder for a list of games with a type code and a count; it has no behavior of its own.
 */
package com.priledor.style.picscollage;

import com.game.Game;

import java.util.List;

public final class GameGroup {
    public List<Game> games;
    public int type;
    public int count;
}
