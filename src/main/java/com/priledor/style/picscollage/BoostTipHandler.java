/*
 * Handles the need-boost tip: a request is accepted only when its args carry a BoostInfo followed
 * by a Boolean. Showing one passes both to BoostManager and schedules TipManager to dismiss the
 * current tip on the main thread after five seconds. Dismissing it resets that BoostInfo in
 * BoostManager with false.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

public final class BoostTipHandler extends TipBase {
    @Override
    public final TipManager.TipType type() {
        return TipManager.TipType.NEED_BOOST_TIP;
    }

    @Override
    public final TipManager.ShowMode resolve(TipManager.TipRequest request) {
        // A deferred request waits behind the tip on screen instead of replacing it.
        if (!request.isDeferred()) {
            return TipManager.ShowMode.SHOW;
        } else {
            return TipManager.ShowMode.SHOW_AFTER_CURRENT;
        }
    }

    @Override
    public final boolean accepts(TipManager.TipRequest request) {
        // The base class check must pass too. Arguments beyond the first two are ignored.
        return super.accepts(request)
                && request.args != null
                && request.args.length >= 2
                && request.args[0] instanceof BoostInfo
                && request.args[1] instanceof Boolean;
    }

    @Override
    public final void show(TipManager.TipRequest request) {
        long dismissDelay;
        // A rejected request is still dismissed, with zero delay, so it does not stay current in
        // TipManager.
        if (!accepts(request)) {
            Logger.debug("error env");
            dismissDelay = 0L;
        } else {
            BoostManager.getInstance().update((BoostInfo) request.args[0],
                    (Boolean) request.args[1]);
            dismissDelay = 5000L;
        }

        // Dismiss the current tip on the main thread once the delay has passed
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                TipManager.getInstance().dismissCurrent();
            }
        }, dismissDelay);
    }

    @Override
    public final void dismiss() {
        // The request is taken from TipManager at dismiss time, not kept from show. If the current
        // request is not a boost request, nothing is reset.
        TipManager.TipRequest request = TipManager.getInstance().getCurrentRequest();
        if (!accepts(request)) {
            return;
        }

        BoostInfo info = (BoostInfo) request.args[0];
        BoostManager.getInstance().update(info, false);
    }
}
