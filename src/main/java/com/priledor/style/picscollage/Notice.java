package com.priledor.style.picscollage;

/**
 * Adds no members and behaves exactly as ConfigParser.
 */
public final class Notice extends ConfigParser {
}
