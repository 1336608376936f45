package com.priledor.style.picscollage;

/** The pictures of one kind of award box on the lucky belt: its background, closed and open box. */
public final class AwardConfig {
    public final String type;
    public String backgroundUrl;
    public String closedImageUrl;
    public String openImageUrl;
    public String iconUrl;
    public String imageUrl;

    public AwardConfig(String type) {
        this.type = type;
    }
}
