package com.priledor.style.picscollage;

/**
 * Subclass of StickerGroupFragment2 that adds no members of its own.
 */
public final class LiveStickerPage extends StickerGroupFragment2 {
}
