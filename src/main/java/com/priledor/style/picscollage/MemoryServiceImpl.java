/*
 * Service-side implementation of the memory interface, kept as one instance per process, that
 * holds at most one scan task and one clean task at a time. startScan either joins a running scan
 * by registering the extra listener, or, when forced or idle, replaces it with a new
 * AppMemoryScanner launched on its own thread. startClean always cancels the current clean and
 * starts a new MemoryCleanManager in the same way. Each task is claimed with compareAndSet on its
 * running flag before its handler and lists are set up.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class MemoryServiceImpl extends MemoryServiceInterface.Stub {

	/**
	 * Pool size is half the CPU count plus one, using integer division: 8 cores give 5, and 1 core
	 * gives 1.
	 */
	public final ThreadPoolExecutor threadPool = ProcessorExecutors.createExecutor(ProcessorExecutors.countCpuCores() / 2 + 1);
	
	private AppMemoryScanner scanTask;
	private MemoryCleanManager cleanTask;

	/**
	 * INSTANCE is built when Holder is first loaded by getInstance, once per process.
	 */
	private static final class Holder
	{
		private static final MemoryServiceImpl INSTANCE =  new MemoryServiceImpl();
	}

	public static MemoryServiceImpl getInstance() {
		return Holder.INSTANCE;
	}
	
	private MemoryServiceImpl() {
		super();
	}

	@Override
	public final void startScan(boolean systemInclude, boolean forceScan, HSAppFilter filter, AppMemoryProcessListener callback) {
		// forceScan cancels any running scan and always builds a new one; without it a running
		// scan is joined, and this call returns without starting anything.
		if (forceScan) cancelScan();
		else if (scanTask != null && scanTask.running.get()) {
			scanTask.registerListener(callback);
			return;
		}
		
		scanTask = new AppMemoryScanner();
		
		scanTask.registerListener(callback);
		AppMemoryScanner task = scanTask;
		// Only the caller that moves running from false to true sets up the task, so the handler,
		// the task list and the launcher thread are created once per scanner.
		if (task.running.compareAndSet(false, true)) {
			task.handler = DeviceUtils.orMainLooperHandler((Handler) null);
			task.tasks.clear();
			Logger.debug("libDevice",
					"MemoryScan-------getCpuCoreCount:" + ProcessorExecutors.countCpuCores() + "----Thread Core Pool Size:"
					+ Holder.INSTANCE.threadPool.getCorePoolSize() + " Process.myPid():" + android.os.Process.myPid());
			// Posted before the scan thread starts, so it sits on the handler's queue ahead of
			// anything posted to that handler later.
			task.handler.post(new CancelNotifier(task));
			new Thread(new AppMemoryScanner.ScanLauncher(task, filter, systemInclude)).start();
		}
	}

	@Override
	public final void cancelScan() {
		if (scanTask != null && scanTask.running.get()) {
			scanTask.cancelTasks();
		}
	}

	@Override
	public final void startClean(List<HSAppMemory> memorys, AppMemoryProcessListener callback) {
		// A new clean always replaces the old one; cancelClean does nothing when no clean is
		// running.
		cancelClean();
		
		cleanTask = new MemoryCleanManager();
		
		MemoryCleanManager task = cleanTask;
		if (task.running.compareAndSet(false, true)) {
			task.listener = callback;
			task.handler = DeviceUtils.orMainLooperHandler((Handler) null);
			task.memories.clear();
			// A null or empty list leaves memories empty, and the clean thread is started anyway.
			if (memorys != null && memorys.size() > 0) {
				task.memories.addAll(memorys);
			}
			task.tasks.clear();
			if (task.running.get()) {
				task.handler.post(new ProcessStartedRunnable(task));
			}
			Logger.debug("libDevice", "MemoryClean-----------");
			new Thread(new CleanRunnable(task)).start();
		}
	}

	@Override
	public final void cancelClean() {
		if (cleanTask != null && cleanTask.running.get()) {
			cleanTask.cancel();
		}
	}
	
    @Override
    public final void watchClient(IBinder client) throws RemoteException {
        try {
            client.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public final void binderDied() {
					Logger.debug("libDevice", "---------binderDied----------");
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is only printed, unless the build is debuggable; in that case it is
            // rethrown to the caller.
            if (Logger.isDebuggable())
            	throw e;
        }
    }
}
