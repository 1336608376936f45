package com.priledor.style.picscollage;

/**
 * Logging module.
 */
public final class Logger extends Logger4 {
}
