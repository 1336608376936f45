/*
 * Background task that measures one app. It sums the PSS of each of the app's processes, scaled by
 * a per-process weight, into the app's size in bytes. It also derives the start time of the app's
 * top process in milliseconds from /proc and the clock-tick rate. An exception during measuring is
 * printed, and the app is returned with whatever fields were already set. On releases before
 * Lollipop, reflection into libcore finds sysconf, and the method and libcore Os object are cached
 * in static fields.
 */
package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.system.Os;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Measures the memory size and start time of an app.
 */
public final class MemoryUsageTask extends BackgroundTask<HSAppMemory, Object, HSAppMemory> {

	@Override
	public final HSAppMemory doInBackground(HSAppMemory[] args) {
		return measureMemory(args);
	}

    public MemoryUsageTask(Listener listener) {
        super(listener);
    }

	private HSAppMemory measureMemory(HSAppMemory ... args) {
        HSAppMemory memory = (args != null && args.length > 0) ? args[0] : null;
		String pid = "";
		String pidMemoryWeight = "";

		// Without a running task or an app, the app (possibly null) is returned unmeasured.
		if (isRunning() && memory != null) {
			try {
				ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
				int total = 0;
				int[] pids = memory.getPids();
                double[] pidMemoryWeights = memory.getCpuUsages();

				// pidMemoryWeights is read at each pid index, so it must be at least as long as
				// pids.
				for (int index = 0; index < pids.length; index++) {
					Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{pids[index]});
					// The compound assignment truncates to int: a PSS of 20000 KB with weight 0.5
					// adds 10000.
					total += memoryInfo[0].getTotalPss() * pidMemoryWeights[index];

					pid += pids[index] + ",";
					pidMemoryWeight += pidMemoryWeights[index] + ",";
				}

                Logger.debug("libDevice", "memoryApp:" + memory.getPackageName() + " pid[" + pid + "]" + " pidMemoryWeight[" + pidMemoryWeight + "]");

				// PSS is reported in kilobytes, so 10000 becomes 10240000 bytes.
				memory.setSize(total * 1024);
				int topPid = memory.getPid();
				// A pid of -1 falls back to the first of the app's pids.
				if (topPid == -1) {
					int[] memories = memory.getPids();
					if (memories != null && memories.length > 0) {
						topPid = memories[0];
					}
				}

                long uptime = readProcessStartTime(topPid);
                long ticksPerSecond = getClockTicksPerSecond();
                // The stat start time counts clock ticks since boot, so 360000 ticks at 100 per
                // second gives 3600 s, or 3600000 ms. Division truncates before the multiply, and
                // a missing tick rate yields -1.
                long memorySize = uptime >= 0 && ticksPerSecond > 0 ? uptime / ticksPerSecond * 1000 : -1;
                memory.startTime = memorySize;
            } catch (Exception e) {
				e.printStackTrace();
			}
		}

		return memory;
	}

    private static long readProcessStartTime(int pid) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        long startTime = 0;
        try {
            is = new FileInputStream("/proc/" + pid + "/stat");
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String line = null;

            while ((line = br.readLine()) != null) {
                String[] sections = line.trim().split(" ");
                // Field 22 of the stat line, index 21 after splitting on spaces, is the start
                // time; a failed or short read leaves 0.
                if (sections.length >= 22) {
                    startTime = Long.valueOf(sections[21]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is .close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return startTime;
    }

    private static long getClockTicksPerSecond() {
        long ticksPerSecond;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 6 is the SC_CLK_TCK constant, as labelled in the reflective call below.
            ticksPerSecond = Os.sysconf(6);

        } else {
            // Reflection API on old devices.
            Method sysconfMethod = findOsMethod("sysconf");

            if (sysconfMethod == null) {
                return -1;
            }

            try {
                ticksPerSecond = (Long) sysconfMethod.invoke(OsInstance, /* SC_CLK_TCK */ 6);
            } catch (Throwable e) {
                return -1;
            }
        }

        return ticksPerSecond;
    }

    private static Object OsInstance = null;
    private static final HashMap<String,Method> methodCache = new HashMap<String, Method>();

    private static Method findOsMethod(String methodName) {
        // The lock guards both the cache and the lazily set OsInstance, so concurrent callers do
        // the lookup only once.
        synchronized (methodCache) {
            Method sysconfMethod = methodCache.get(methodName);

            if (sysconfMethod == null) {
                try {
                    if (OsInstance == null) {
                        Class libcoreClass = Class.forName("libcore.io.Libcore");
                        Field osField = libcoreClass.getDeclaredField("os");
                        osField.setAccessible(true);
                        OsInstance = osField.get(null);
                    }

                    if (OsInstance == null) {
                        return null;
                    }

                    Class osClass = OsInstance.getClass();
                    Method[] methods = osClass.getMethods();

                    for (Method method : methods) {
                        if (methodName.equals(method.getName())) {
                            try {
                                method.setAccessible(true);
                                methodCache.put(methodName, method);
                            } catch (Exception e) {
                                // The method is returned even if it could not be cached.
                            }
                            // The first public method with this name is taken, whatever its
                            // parameters.
                            return method;
                        }
                    }

                } catch (Exception e) {
                    return null;
                }
            }

            return sysconfMethod;
        }
    }
}
