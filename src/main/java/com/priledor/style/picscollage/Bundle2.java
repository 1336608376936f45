/*
 * Mutable data holder for a named group with a count and an array of Item records.
 */
package com.priledor.style.picscollage;

public final class Bundle2 {

	public int count;
	public String name;
	public Item[] items;

	public static final class Item {

		public long id;
		public String title;
		public String path;
		public long size;
		public int status;

	}
}
