/*
 * Declares a single getText method for types that supply a text.
 */
package com.priledor.style.picscollage;

interface Describable {

	String getText();
}
