package com.priledor.style.picscollage;

/** The install's publisher (media source) as the autopilot sends it; default when none is known. */
public final class PublisherData {
    public String mediaSource;
    public boolean isDefault = true;
}
