/*
 * Empty final class with no fields, methods or explicit constructors.
 */
package com.priledor.style.picscollage;

public final class ExtensionHolderStub {
}
