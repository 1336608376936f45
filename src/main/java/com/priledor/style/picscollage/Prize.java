package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * A lucky-draw prize that is won in pieces: a lipstick set, a gift card. Each piece has its own
 * picture and the number of times it was grabbed; the prize is complete once every piece was
 * grabbed at least once, and count tells how many complete sets were grabbed.
 */
public final class Prize {
    /** One piece of a prize. */
    public static final class Piece {
        public final int index;
        public final String imageUrl;
        public int count;

        public Piece(int index, String imageUrl) {
            this.index = index;
            this.imageUrl = imageUrl;
        }
    }

    public final String type;
    public final String imageUrl;
    public final List<Piece> pieces = new ArrayList<>();
    /** How many pieces make the prize. */
    public int pieceCount;
    /** Percent of the pieces grabbed at least once, 0 to 100. */
    public int progress;
    /** Complete sets grabbed: the fewest grabs of any one piece. */
    public int count;

    public Prize(String type, String imageUrl, List<String> pieceImageUrls) {
        this.type = type;
        this.imageUrl = imageUrl;
        for (int i = 0; i < pieceImageUrls.size(); i++) {
            pieces.add(new Piece(i, pieceImageUrls.get(i)));
        }
        this.pieceCount = pieces.size();
        update();
    }

    /** Recomputes progress and count from the pieces' grab counts. */
    final void update() {
        int collected = 0;
        int sets = Integer.MAX_VALUE;
        for (Piece piece : pieces) {
            if (piece.count > 0) {
                collected++;
            }
            sets = Math.min(sets, piece.count);
        }
        progress = pieceCount == 0 ? 0 : collected * 100 / pieceCount;
        count = pieces.isEmpty() ? 0 : sets;
    }
}
