/*
 * Events from AdSessionManager: all wrappers removed, or visible-count crossing zero.
 */
package com.priledor.style.picscollage;

public abstract interface ManagerListener {
	public abstract void onAllSessionsRemoved(AdSessionManager manager);

	public abstract void onActiveStateChanged(AdSessionManager manager);
}
