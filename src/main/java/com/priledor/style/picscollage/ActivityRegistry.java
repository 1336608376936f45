package com.priledor.style.picscollage;

import java.util.ArrayList;

/**
 * Holds references to the activities known to the app.
 */
public final class ActivityRegistry
{
	/**
	 * Shared list; ActivityRootTraverser drops entries whose activity is gone while it walks the
	 * list.
	 */
	public final ArrayList<ActivityReference> activityRefs = new ArrayList<>();

	private static ActivityRegistry instance = new ActivityRegistry();

	/**
	 * Eagerly created, so this never returns null.
	 */
	public static ActivityRegistry getInstance()
	{
		return instance;
	}
}
