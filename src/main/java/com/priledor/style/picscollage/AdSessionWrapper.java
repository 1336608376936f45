package com.priledor.style.picscollage;

import android.app.Activity;
import android.view.View;

import java.util.UUID;

/**
 * Entry point for an ad session: registers and unregisters views, finishes the session and adds friendly
 * obstructions. Each wrapper is bound to the {@link AdSession} with the same session id.
 */
public abstract class AdSessionWrapper<T extends View>
{
	public String sessionId;
	{
		// A fresh random id per wrapper, used to look up the matching session.
		this.sessionId = UUID.randomUUID().toString();
	}

	/**
	 * Registers a view in the session and registers the activity.
	 *
	 * @param view a view object to measure
	 */
	public final void attachView(final T view, final Activity activity)
	{
		// Registry lookups are preceded by ensureStarted on every call.
		SessionRegistry.ensureStarted();
		final AdSession session = SessionRegistry.findSession(this.sessionId);
		if (session != null)
		{
			session.registerView(view);
		}
		SessionRegistry.ensureStarted();
		// The activity is registered even when no session matches this id.
		SessionRegistry.registerActivity(activity);
	}

	/**
	 * Unregisters a view from the session.
	 *
	 * @param view the view to unregister
	 */
	public final void unregisterView(final T view)
	{
		SessionRegistry.ensureStarted();
		final AdSession session = SessionRegistry.findSession(this.sessionId);
		if (session != null)
		{
			session.unregisterView(view);
		}
	}

	/**
	 * Finishes the session.
	 */
	public final void finishSession()
	{
		SessionRegistry.ensureStarted();
		final AdSession session = SessionRegistry.findSession(this.sessionId);
		if (session != null)
		{
			session.finish();
		}
	}

	/**
	 * Gets the {@link DeferredReadyListener} of a deferred session; throws if the session is not deferred.
	 */
	public final DeferredReadyListener getDeferredSessionListener()
	{
		// Throws both when no session exists and when the session is not deferred.
		SessionRegistry.ensureStarted();
		final AdSession session = SessionRegistry.findSession(this.sessionId);
		final DeferredAdSession deferredAvidSession = session != null ? session.deferredSession : null;
		if (deferredAvidSession == null)
		{
			throw new IllegalStateException("The AVID ad session is not deferred. "
					+ "Please ensure you are only using AvidDeferredAdSessionListener for deferred AVID ad session.");
		}
		return deferredAvidSession;
	}

	/**
	 * Adds a view to the session's friendly obstructions.
	 */
	public final void addFriendlyObstruction(final View view)
	{
		SessionRegistry.ensureStarted();
		final AdSession session = SessionRegistry.findSession(this.sessionId);
		if (session != null)
		{
			session.obstructions.add(view);
		}
	}
}
