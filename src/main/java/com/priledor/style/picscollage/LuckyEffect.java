package com.priledor.style.picscollage;

import java.io.Serializable;

/**
 * A camera effect that the lucky draw can unlock: its name, icon and preview. Limited effects are
 * offered for a while only.
 */
public final class LuckyEffect implements Serializable {
    public String name;
    public String iconUrl;
    public String imageUrl;
    public boolean limited;
    public boolean locked = true;
}
