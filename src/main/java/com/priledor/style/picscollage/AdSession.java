/*
 * Binds one tracked view, a WebBridge and an injector to a single SessionContext, and derives
 * visibility from three things: the bridge is active, the session is ready (immediate), and a view
 * is registered. The bridge reports state changes back through this class as its listener, and
 * registerView, unregisterView, finish and deferred readiness all end in updateVisibility. That
 * method calls setVisible only when the value changes, so the SessionListener gets one visible or
 * hidden call per transition.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * Base ad session that tracks one view, its web bridge and whether it is visible.
 */
public abstract class AdSession<T extends View> implements WebBridge.Listener
{
	public WebBridge bridge;
	private WebViewInjector injector;
	public final SessionContext sessionContext;
	private ViewReference<T> viewHolder;
	public double startTime;
	public int state;
	public boolean visible;
	public boolean immediate;

	public DeferredAdSession deferredSession;
	public final FriendlyObstructions obstructions;
	public SessionListener listener;

	public abstract SessionType getSessionType();

	public abstract OwnerType getOwnerType();

	public void onImpression() {
	}

	public AdSession(Context context, String partnerName, AdSessionConfig adSessionConfig) {
		// getSessionType and getOwnerType run here, before subclass fields are set, so overrides
		// must return values that do not depend on subclass state.
		this.sessionContext = new SessionContext(context, partnerName, getSessionType().toString(), getOwnerType().toString(), adSessionConfig);

		this.bridge = new WebBridge(this.sessionContext);
		this.bridge.listener = this;

		this.injector = new WebViewInjector(this.sessionContext, this.bridge);

		// The holder starts empty, so the session cannot be visible until registerView is called.
		this.viewHolder = new ViewReference<>(null);

		// A deferred config leaves immediate false, which keeps updateVisibility false until
		// DeferredAdSession.recordReady sets it.
		this.immediate = (!adSessionConfig.deferred);
		if (!this.immediate) {
			this.deferredSession = new DeferredAdSession(this, this.bridge);
		}
		this.obstructions = new FriendlyObstructions();
		resetTimeAndState();
	}

	public final T getView() {
		return (T) this.viewHolder.reference.get();
	}

	public final void registerView(T view) {
		// Registering the view that is already held does nothing. A different view replaces the
		// held one without a stop being published.
		if (!isRegistered(view)) {
			resetTimeAndState();
			this.viewHolder.set(view);
			onViewRegistered();
			updateVisibility();
		}
	}

	public final void unregisterView(T view) {
		if (isRegistered(view)) {
			resetTimeAndState();
			// The stop state goes out before the view is cleared, while visible is still true;
			// notifyStopped sends nothing once visible is false.
			notifyStopped();
			this.viewHolder.set(null);
			onViewUnregistered();
			updateVisibility();
		}
	}

	protected void onViewRegistered() {
	}

	protected void onViewUnregistered() {
	}

	private boolean isRegistered(View view) {
		return this.viewHolder.contains(view);
	}

	public void finish() {
		notifyStopped();
		if (this.deferredSession != null) {
			this.deferredSession.release();
		}
		this.bridge.setWebView((WebView) null);
		this.injector.inject(null);
		// Forcing immediate false makes the next updateVisibility report hidden, and that happens
		// before onSessionFinished lets the manager clear this session's listener.
		this.immediate = false;
		updateVisibility();
		if (this.listener != null) {
			this.listener.onSessionFinished(this);
		}
	}

	public abstract WebView getWebView();

	@Override
	public final void onBridgeStateChanged() {
		updateVisibility();
	}

	public final void onAppStateChanged(boolean active) {
		// App state is published only while the session is visible.
		if (this.visible) {
			String str;
			if (active) {
				str = "active";
			} else {
				str = "inactive";
			}
			this.bridge.publishAppState(str);
		}
	}

	private void notifyStopped()
	{
		if (!this.visible) {
			return;
		}
		this.bridge.publishStopState(JsonUtils.emptyState().toString());
	}

	protected final void injectWebView()
	{
		this.injector.inject(getWebView());
	}

	/**
	 * Visible only while the bridge is active, the session is ready and a view is attached.
	 */
	public final void updateVisibility()
	{
		boolean shouldBeVisible;
		// Example: the bridge is active and a view is registered, but a deferred session is not
		// yet ready, so immediate is false and the result is not visible.
		if ((this.bridge.active) && (this.immediate) && (!this.viewHolder.isEmpty())) {
			shouldBeVisible = true;
		} else {
			shouldBeVisible = false;
		}
		if (this.visible != shouldBeVisible) {
			setVisible(shouldBeVisible);
		}
	}

	private void setVisible(boolean visible) {
		this.visible = visible;
		if (this.listener != null) {
			if (visible) {
				this.listener.onViewVisible();
			} else {
				this.listener.onViewHidden();
			}
		}
	}

	private void resetTimeAndState() {
		this.startTime = TimeUtils.now();
		this.state = SessionState.INITIAL;
	}

	public static final class SessionState {
		public static final int INITIAL = 1;
		public static final int LOADED = 2;
		public static final int FINISHED = 3;
		private static final int[] VALUES = {INITIAL, LOADED, FINISHED};

		protected SessionState() {
		}
	}
}
