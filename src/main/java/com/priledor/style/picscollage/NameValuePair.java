/*
 * Immutable pair of a name and a value string.
 */
package com.priledor.style.picscollage;

public final class NameValuePair {

	public final String name;
	public final String value;

	public NameValuePair(final String name, final String value) {
		this.name = name;
		this.value = value;
	}
}
