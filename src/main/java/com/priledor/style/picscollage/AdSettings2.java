/*
 * Empty final class with no fields or methods.
 */
package com.priledor.style.picscollage;

public final class AdSettings2 {}
