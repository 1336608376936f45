package com.priledor.style.picscollage;

/**
 * A shop coupon won in the lucky draw: its picture and logo, texts and the page that redeems it.
 * A coupon is usable until it is used up or past its end time.
 */
public final class Coupon {
    public String id;
    public String title;
    public String content;
    public String contentColor = "#333333";
    public String description;
    public String descriptionColor = "#999999";
    public String longText;
    public String imageUrl;
    public String logoUrl;
    public String link;
    /** End of the offer in ms since the epoch; 0 for none. */
    public long endTime;
    public boolean clicked;

    public boolean isUsable(long now) {
        return endTime == 0 || now < endTime;
    }
}
