/*
 * Background task that kills the single app passed to it with AppKiller and returns that app, or
 * returns null when no app is given.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.memory.HSAppMemory;

/**
 * Killed application task
 */
public final class MemoryScanTask extends BackgroundTask<HSAppMemory, Object, HSAppMemory> {

    @Override
	public final HSAppMemory doInBackground(HSAppMemory[] args) {
		if (args == null || args.length == 0 || args[0] == null) {
			return null;
		}

        HSAppMemory killed = args[0];
        AppKiller.killApp(killed);
		return killed;
	}

    public MemoryScanTask(Listener listener) {
        super(listener);
    }
}
