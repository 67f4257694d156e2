/*
 * Drives the app under Robolectric as a phone would, keeping the activity back stack as
 * controllers with their request codes in a parallel list. step() is the hub: it idles the main
 * looper, then answers permission requests, runs queued services and follows activity starts and
 * finishes, repeating until a pass changes nothing. waitUntil and idleFor wrap step() with real
 * sleeps and a matching advance of the main looper's clock. texts, saveScreen and pressBack read
 * top(), so they need an activity started first through launchApp or start.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's part while the app runs in Robolectric: it starts activities the way the system
 * does (one back stack, results handed back), runs the services that the app starts, answers
 * permission requests as a user would, lets background work finish, gives GPS fixes, and shows
 * what is on the screen.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    /** What a user answers when the app asks for a permission. */
    public boolean grantPermissions = true;
    /**
     * Entry i of requestCodes belongs to entry i of stack; remove() drops both, so the two lists
     * stay the same length.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Keyed by class name, so a plain service started twice keeps one instance and only gets
     * another startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * getLastRequestedPermission keeps returning the same request, so its identity is kept here;
     * without it answerPermissionRequest would return true on every pass and step() would never
     * end.
     */
    private PermissionsRequest answeredRequest;

    /** Makes the Google Maps app present, as on most phones. */
    public void installGoogleMaps() {
        shadowOf(app.getPackageManager()).addPackage("com.google.android.apps.maps");
    }

    /** Opens the app from its launcher icon. */
    public Activity launchApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A negative request code makes finishTop deliver no result to the activity below.
        return start(launcher, -1);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, int requestCode) {
        // Read before the push, since top() then returns the new activity.
        Activity below = top();
        Class<? extends Activity> type;
        try {
            // The intent must name an explicit component; the class is loaded by that name.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // Mirrors the system order: the old activity pauses, the new one is created through
        // resumed, then the old one stops.
        if (below != null) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        requestCodes.add(requestCode);
        // A finishing activity is not stopped here because followActivities removes it, and
        // remove() stops and destroys it itself.
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).stop();
        }
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The back key. */
    public void pressBack() {
        top().onBackPressed();
        step();
    }

    /** Runs what is due on the main thread and answers everything the app asked of the phone. */
    public void step() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | runs all three each pass, so a permission answer that starts
            // a service that starts an activity settles within one call.
            changed = answerPermissionRequest() | runStartedServices() | followActivities();
        }
    }

    /**
     * Steps until the condition holds, for at most millis, letting background work run and the
     * main thread's clock move on with it.
     */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        // Wall-clock time, because background threads run in real time while the main looper's
        // clock only moves when idled.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is tested before the deadline, so it is checked at least once even
            // when millis is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(50);
            // Each round sleeps 50 ms and moves the main clock 50 ms, so 1500 ms gives about 30
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets background work and the main thread run for the given time. */
    public void idleFor(long millis) {
        // The condition never holds, so this always runs the whole time.
        waitUntil(() -> false, millis);
    }

    /** A GPS fix, as the location provider gives it. */
    public void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        step();
    }

    private boolean answerPermissionRequest() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return false;
        }
        answeredRequest = request;
        // Every permission in one request gets the same answer, taken from grantPermissions when
        // the request is answered.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grantPermissions) {
            // Granting on the application too makes later permission checks report the grant.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        // Drains the queue, so each started intent is handled once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ran = true;
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // An IntentService gets a fresh instance per intent, created, run on that
                    // intent and destroyed.
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                            .create().handleIntent().destroy();
                } else {
                    ServiceController<? extends Service> controller = services.get(type.getName());
                    if (controller == null) {
                        controller = Robolectric.buildService((Class<? extends Service>) type, intent).create();
                        services.put(type.getName(), controller);
                    }
                    // Every command uses flags 0 and start id 1.
                    controller.withIntent(intent).startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return ran;
    }

    private boolean followActivities() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        ShadowActivity shadow = shadowOf(activity);
        // One started activity is handled per pass; step() loops for the next one.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Only intents aimed at this app's own package are followed; others, such as maps or
        // settings, are consumed and still count as a change.
        if (started != null && started.intent.getComponent() != null
                && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
            start(started.intent, started.requestCode);
            // After start the old activity sits at size - 2; one that called finish with its
            // startActivity is dropped without passing a result.
            if (activity.isFinishing()) {
                remove(stack.size() - 2);
            }
            return true;
        }
        if (activity.isFinishing()) {
            finishTop();
            return true;
        }
        return started != null;
    }

    /**
     * Pauses the top, delivers its result when it was started with a request code of 0 or more,
     * brings the one below back through restart, start and resume, and only then stops and
     * destroys the finished one. Finishing the last activity leaves the stack empty and top()
     * null.
     */
    private void finishTop() {
        int index = stack.size() - 1;
        Activity finished = top();
        int requestCode = requestCodes.get(index);
        stack.get(index).pause();
        if (index > 0) {
            Activity below = stack.get(index - 1).get();
            if (requestCode >= 0) {
                // The result is matched to the request by the finished activity's own intent.
                shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            stack.get(index - 1).restart().start().resume();
        }
        remove(index);
    }

    private void remove(int index) {
        stack.get(index).stop().destroy();
        stack.remove(index);
        requestCodes.remove(index);
    }

    /** The texts shown on the screen, the open dialog's included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Needs an activity on the stack; top() is null otherwise.
        collectTexts(top().getWindow().getDecorView(), texts);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out of the list.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves a picture of the screen as PNG (needs native graphics). */
    public void saveScreen(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        // The decor view must have been laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; waitUntil keeps looping
            // regardless.
            Thread.currentThread().interrupt();
        }
    }
}
