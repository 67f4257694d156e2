package com.jalvemex;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalvemex.entity.Device;
import com.jalvemex.persistence.MySQLiteHelper;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.server.ServerAPI;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import stubserver.StubServer;

/**
 * Base of the app's tests: a phone to drive the app, the server stand-in at server_url, and a
 * fresh database for each test (the app keeps its database helper in a static field).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Phone phone = new Phone();
    private StubServer server;

    protected StubServer startServer() throws IOException {
        server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        return server;
    }

    /** Starts the server and registers this phone's device there, as the splash screen does. */
    protected Device registerDevice() throws Exception {
        startServer();
        Device device = new ServerAPI(app).createDevice();
        new PreferencesDataSource(app).saveDevice(device);
        return device;
    }

    @After
    public void tearDown() throws Exception {
        // The app's AsyncTasks run one after another; the work still queued finishes against the
        // server before it stops, so none of it is left retrying into the next test.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await(20, TimeUnit.SECONDS);
        if (server != null) {
            server.stop();
        }
        Field instance = MySQLiteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        MySQLiteHelper helper = (MySQLiteHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }
}
