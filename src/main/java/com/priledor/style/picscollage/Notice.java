package com.priledor.style.picscollage;

/**
 * Adds no members and behaves exactly as MapReader.
 */
public final class Notice extends MapReader {
}
