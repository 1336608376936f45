package com.priledor.style.picscollage;

/**
 * The lucky server's answer to a grab: the item won ("empty", "grab", "effects", a prize type),
 * the index of the piece won, and the piece's name (or the effect's).
 */
public final class GiftBean {
    public final String item;
    public final int fragIndex;
    public final String frag;

    public GiftBean(String item, int fragIndex, String frag) {
        this.item = item;
        this.fragIndex = fragIndex;
        this.frag = frag;
    }
}
