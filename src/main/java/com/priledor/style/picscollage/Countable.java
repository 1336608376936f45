/*
 * Declares a single getCount method for types that report a count.
 */
package com.priledor.style.picscollage;

interface Countable {

	int getCount();
}
