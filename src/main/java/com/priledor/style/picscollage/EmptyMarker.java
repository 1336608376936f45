/*
 * Empty final class with no members; GameListAdapter keeps one instance in a private field.
 */
package com.priledor.style.picscollage;

public final class EmptyMarker {
}
