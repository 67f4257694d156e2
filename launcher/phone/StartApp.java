package phone;

import android.net.Uri;

import com.jalvemex.FeedActivity;
import com.jalvemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (see README): starts the server stand-in, then runs the app in Robolectric
 * from its launcher activity as a phone would, prints the screen that shows with its texts, saves
 * a picture of it to target/screen.png and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startApp() throws Exception {
        Phone phone = new Phone();
        StubServer server = StubServer.start(Uri.parse(phone.app.getString(R.string.server_url)).getPort());
        try {
            phone.installGoogleMaps();
            phone.launchApp();
            phone.waitUntil(() -> phone.top() instanceof FeedActivity, 10000);
            phone.gpsFix(Double.parseDouble(System.getProperty("lat", "45.4642")),
                    Double.parseDouble(System.getProperty("lng", "9.19")));
            phone.idleFor(1500);
            System.out.println("Screen: " + phone.top().getClass().getSimpleName());
            for (String text : phone.texts()) {
                System.out.println("  " + text);
            }
            phone.saveScreen("target/screen.png");
            System.out.println("Picture of the screen: target/screen.png");
        } finally {
            server.stop();
        }
    }
}
