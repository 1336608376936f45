/*
 * Callbacks an AdSession makes when it finishes and on each visibility flip.
 */
package com.priledor.style.picscollage;

public abstract interface SessionListener {
	public abstract void onSessionFinished(AdSession session);

	public abstract void onViewVisible();

	public abstract void onViewHidden();
}
