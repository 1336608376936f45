package com.priledor.style.picscollage;

/** The payload an ItemAdapter hands with a row change, so a partial bind knows what changed. */
public enum ItemChangeType {
    CHANGE
}
