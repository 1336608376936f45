package com.priledor.style.picscollage;

/**
 * Has no members. The listener classes JunkCleaner$1 to $5 only log failures.
 */
public final class JunkCleaner {
}
