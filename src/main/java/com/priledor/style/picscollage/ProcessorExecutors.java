package com.priledor.style.picscollage;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class ProcessorExecutors {

    /**
     * The counter is static and shared by all executors, so thread numbers start at 1 and keep
     * rising across pools.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter=new AtomicInteger(0);
        @Override
        public Thread newThread(Runnable runnable) {
            final int threadIndex = counter.incrementAndGet();
            return new Thread(runnable, "Processor Worker Thread #"+threadIndex);
        }
    };

    public static ThreadPoolExecutor createExecutor() {
        return createExecutor(countCpuCores());
    }


    /**
     * Create a new {@link ThreadPoolExecutor}
     *
     * @param maximumPoolSize
     *         maximum number of threads; the number of cores if not positive
     * @return new {@link ThreadPoolExecutor} instance
     */
    public static ThreadPoolExecutor createExecutor(int maximumPoolSize) {
        int totalCores = countCpuCores();

        // the maximum number of threads in the pool
        int poolSize = maximumPoolSize > 0 ? maximumPoolSize : totalCores;

        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

        // Core size is half the pool plus one, so a pool of 8 gets 5 core threads. With an
        // unbounded queue, tasks queue up instead of starting threads beyond the core count.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize / 2 + 1,
                poolSize,
                60, TimeUnit.SECONDS,
                queue, threadFactory,
                new ThreadPoolExecutor.AbortPolicy());

        // Idle core threads also exit after 60 seconds.
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }

    /**
     * Gets the number of available cores
     *
     * @return The number of available cores
     */
    public static int countCpuCores() {
        try {
            // Get directory containing CPU info
            final File cpuInfoDirectory = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            final File[] files = cpuInfoDirectory.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    // Only one digit is matched, so names cpu0 to cpu9 count and entries like
                    // cpufreq or cpuidle do not.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            });

            // Return the number of cores reported from the aforementioned filter
            return files.length;
        } catch (Exception ignored) {
            // Fall back to the runtime's processor count
        }

        Logger.info("libDevice", "AvailableProcessors:" + Runtime.getRuntime().availableProcessors());
        return Runtime.getRuntime().availableProcessors();
    }
}
