package com.priledor.style.picscollage;

/**
 * Declares no members and is never meant to hold state.
 */
public final class ConfigConstants {
}
