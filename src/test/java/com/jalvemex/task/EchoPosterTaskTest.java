/*
 * Runs EchoPosterTask against the test server and records, in results, what its listener receives:
 * an Echo on success or the string "error" on failure. A shout is first created through
 * ServerAPI.sendShout so there is something to echo. The Echo that comes back carries its sender,
 * its radius and the shout with its echo count updated. Echoing an unknown shout id ends in
 * onError and a NO_INTERNET broadcast.
 */
package com.jalvemex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;

import com.jalvemex.AppTest;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Shout;
import com.jalvemex.intent.Intents;
import com.jalvemex.server.ServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EchoPosterTaskTest extends AppTest {

    /**
     * Holds the listener calls in arrival order, so the second task's outcome is at index 1.
     */
    private final List<Object> results = new ArrayList<>();
    private final EchoPosterListener listener = new EchoPosterListener() {
        @Override
        public void onSuccess(Echo echo) {
            results.add(echo);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    @Test
    public void echoIsPostedAndHandedOnOrFailureReported() throws Exception {
        registerDevice();
        Location here = new Location("test");
        here.setLatitude(45.0);
        here.setLongitude(9.0);
        // The shout is sent with radius 500 and the echo below with 800, so the returned radius
        // shows that it is the echo's own.
        Shout shout = new ServerAPI(app).sendShout("Hi all", "Ann", null, here, 500, null);

        new EchoPosterTask(shout.getId(), "Cid", null, here, 800.0, listener, app).execute();
        assertTrue(phone.waitUntil(() -> !results.isEmpty(), 5000));
        Echo echo = (Echo) results.get(0);
        assertEquals("Cid", echo.getUserName());
        assertEquals(800, (int) echo.getRadius());
        assertEquals(shout.getId(), echo.getShout().getId());
        assertEquals("Hi all", echo.getShout().getText());
        assertEquals(1, echo.getShout().getTotalEchoCount());
        // The echo's shout lists this same echo as its latest received one.
        assertEquals(echo, echo.getShout().getLastReceivedEcho());

        // The server knows no such shout.
        new EchoPosterTask("unknown", "Cid", null, here, 800.0, listener, app).execute();
        assertTrue(phone.waitUntil(() -> results.size() == 2, 5000));
        assertEquals("error", results.get(1));
        // Besides onError, a failed post sends the NO_INTERNET broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Intents.NO_INTERNET.toString().equals(i.getAction())));
    }
}
