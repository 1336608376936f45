package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private final List<String> received = new ArrayList<>();
    private final Receiver receiver = (name, params) ->
            received.add(name + (params == null ? "" : "=" + params.getString("k")));

    @Test
    public void receiversGetOnlyTheEventsTheyRegisteredForUntilUnregistered() {
        EventBus.register("a", receiver);
        EventBus.subscribe("b", receiver);
        Broadcast payload = new Broadcast();
        payload.putString("k", "v");

        EventBus.post("a", payload);
        EventBus.post("c");
        EventBus.unregister(receiver);
        EventBus.post("a");
        EventBus.post("b");

        assertEquals(List.of("a=v"), received);
    }

    @Test
    public void aStickyEventReachesTheFirstLateReceiverOnly() {
        Broadcast payload = new Broadcast();
        payload.putString("k", "1");
        EventBus.postSticky("sticky", payload);

        StickyEvents.registerReceiver("sticky", receiver);
        List<String> other = new ArrayList<>();
        StickyEvents.registerReceiver("sticky", (name, params) -> other.add(name));

        assertEquals(List.of("sticky=1"), received);
        assertEquals(List.of(), other);
        EventBus.unregister(receiver);
    }
}
