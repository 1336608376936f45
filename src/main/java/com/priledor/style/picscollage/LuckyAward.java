package com.priledor.style.picscollage;

import java.io.Serializable;

/**
 * What one grab won, as the gift page shows it: type is "grab" (more chances), "effects", a
 * coupon, "error", or a prize type; pieceIndex says which piece of the prize and couponKey which
 * coupon.
 */
public final class LuckyAward implements Serializable {
    public final String type;
    public final int pieceIndex;
    public final String couponKey;

    public LuckyAward(String type, int pieceIndex, String couponKey) {
        this.type = type;
        this.pieceIndex = pieceIndex;
        this.couponKey = couponKey;
    }
}
