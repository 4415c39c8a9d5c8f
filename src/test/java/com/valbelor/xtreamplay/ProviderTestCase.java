package com.valbelor.xtreamplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import xtream.remote.VolleySingleton;
import xtream.stub.ProviderServer;

/**
 * Runs the app under Robolectric against the provider stand-in on 127.0.0.1, logged in with its
 * account, with the store address pointed at the stand-in's page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProviderTestCase {
    /**
     * Started on the first test and then shared by later ones; logIn resets its settings each time
     * so no test sees another's changes.
     */
    protected static ProviderServer server;
    protected Context context;
    protected ProfilePreferences prefs;

    @Before
    public void logIn() throws Exception {
        // A fresh request queue per test: Robolectric clears the main looper between tests, which
        // would strand the image loader's pending batch of the previous one.
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Only a queue that already exists is stopped and dropped; the app creates a new one on
        // next use.
        if (instance.get(null) != null) {
            ((VolleySingleton) instance.get(null)).getRequestQueue().stop();
            instance.set(null, null);
        }
        if (server == null) {
            server = ProviderServer.start();
        }
        // These three are reset before every test because tests may change them on the shared
        // server.
        server.setStoreVersion("0.10b");
        server.setStatus("Active");
        server.setPassword("secret");
        AppUtils.storeUrl = server.storeUrl();
        context = RuntimeEnvironment.getApplication();
        prefs = ProfilePreferences.getInstance(context);
        // The app reads these profile values to log in, so they must be written before any
        // activity starts.
        prefs.putString("Host", server.url());
        prefs.putString("Username", server.username());
        prefs.putString("Password", server.password());
    }

    /** Runs the main looper until the condition holds, while Volley and AsyncTask work off it. */
    protected static void waitFor(BooleanSupplier condition) {
        // 15 seconds in all, after which the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main looper before each check, so replies delivered
            // there are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Sleeping 20 ms hands time to the background threads doing the network work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its first screen is
        // built on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, or null. */
    protected static Intent startedBy(Activity activity) {
        // Each call takes one intent off the recorded list; a second call gives the next one, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
