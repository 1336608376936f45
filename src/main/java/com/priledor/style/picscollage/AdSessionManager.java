/*
 * Keeps all sessions and wrappers in one process-wide instance, keyed by session id, and acts as
 * the SessionListener for each session. It counts visible sessions and notifies its listener only
 * when that count moves from 0 to 1 or from 1 to 0. It also notifies its listener when the wrapper
 * map becomes empty.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;

/**
 * Keeps the live ad sessions and tells a listener when they change.
 */
public final class AdSessionManager implements SessionListener
{
	private static AdSessionManager instance = new AdSessionManager();
	public final HashMap<String, AdSession> sessions;
	public ManagerListener listener;
	public final HashMap<String, AdSessionWrapper> wrappers;
	/**
	 * The count stays balanced because each session reports visible or hidden only when its state
	 * actually flips.
	 */
	private int visibleCount = 0;

	{
		this.sessions = new HashMap<>();
		this.wrappers = new HashMap<>();
	}

	public static AdSessionManager getInstance()
	{
		return instance;
	}

	public final boolean isVisible() { return visibleCount > 0; }

	@Override
	public final void onSessionFinished(AdSession session) {
		this.wrappers.remove(session.sessionContext.sessionId);
		this.sessions.remove(session.sessionContext.sessionId);
		// Clearing the listener stops any later callbacks from this session from reaching the
		// manager.
		session.listener = null;
		if ((this.wrappers.size() == 0) && (this.listener != null)) {
			this.listener.onAllSessionsRemoved(this);
		}
	}

	@Override
	public final void onViewVisible() {
		this.visibleCount += 1;
		// Only the first visible session triggers a call. For example, going from 0 to 1 notifies,
		// but going from 1 to 2 does not.
		if ((this.visibleCount == 1) && (this.listener != null)) {
			this.listener.onActiveStateChanged(this);
		}
	}

	@Override
	public final void onViewHidden()
	{
		this.visibleCount -= 1;
		if ((this.visibleCount == 0) && (this.listener != null))
			this.listener.onActiveStateChanged(this);
	}
}
