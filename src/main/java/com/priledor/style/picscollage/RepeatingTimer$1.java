package com.priledor.style.picscollage;

import java.util.TimerTask;

final class RepeatingTimer$1 extends TimerTask {
    final RepeatingTimer repeatingTimer;

    RepeatingTimer$1(final RepeatingTimer repeatingTimer) {
        this.repeatingTimer = repeatingTimer;
    }

    @Override
    public final void run() {
        // The timer thread hops to the handler's thread. The task can be cancelled in between, so
        // the flag is checked again there.
        this.repeatingTimer.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (!RepeatingTimer$1.this.repeatingTimer.cancelled && RepeatingTimer$1.this.repeatingTimer.task != null) {
                    RepeatingTimer$1.this.repeatingTimer.task.run();
                    // A one-shot timer cancels itself after its first run.
                    if (!RepeatingTimer$1.this.repeatingTimer.repeating) {
                        RepeatingTimer$1.this.repeatingTimer.cancel();
                    }
                }
            }
        });
    }
}
