package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
    /** A vendor load that ends when the test says so. */
    static final class Load extends AsyncJob {
        boolean started;
        boolean stopped;

        @Override
        public void start() {
            started = true;
        }

        @Override
        public void stop() {
            super.stop();
            stopped = true;
        }

        void succeed() {
            complete();
        }
    }

    static final class Task extends BaseTask {
        Task(Load load) {
            super(load);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsRunOneGroupAtATimeAndTheRoundEndsWhenTheLastFinishes() {
        TaskDispatcher dispatcher = new TaskDispatcher(1);
        List<Load> loads = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Load load = new Load();
            loads.add(load);
            dispatcher.add(new Task(load));
        }
        final int[] rounds = {0};
        dispatcher.dispatch(-1, () -> rounds[0]++);
        idle();
        assertTrue(loads.get(0).started);
        assertFalse("only one vendor loads at a time", loads.get(1).started);

        loads.get(0).succeed();
        idle();
        assertTrue(loads.get(1).started);
        loads.get(1).succeed();
        idle();
        loads.get(2).succeed();
        idle();
        assertEquals(1, rounds[0]);
        assertEquals(0, dispatcher.size());
    }

    @Test
    public void timeoutCancelsTheLoadsStillRunningAndEndsTheRound() {
        TaskDispatcher dispatcher = new TaskDispatcher(2);
        Load slow = new Load();
        Load waiting = new Load();
        Load third = new Load();
        dispatcher.add(new Task(slow));
        dispatcher.add(new Task(waiting));
        dispatcher.add(new Task(third));
        final int[] rounds = {0};
        dispatcher.dispatch(5000, () -> rounds[0]++);
        idle();
        assertTrue(slow.started && waiting.started);
        assertFalse(third.started);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, rounds[0]);
        assertTrue(slow.stopped && waiting.stopped);
        assertFalse("a load cancelled before its turn never starts", third.started);
    }
}
