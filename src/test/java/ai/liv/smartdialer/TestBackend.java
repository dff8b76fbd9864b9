/*
 * Runs the backend server as a child JVM at most once per test JVM and waits until its port
 * answers. Before every test it also clears the app's cached singletons, so each test starts with
 * its own context. It lets tests pump the main looper until an asynchronous answer has been
 * handled. It can also create a signed-up user the way the app does.
 */
package ai.liv.smartdialer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import ai.liv.smartdialer.sync.AppUtils;
import ai.liv.smartdialer.sync.LogManager;
import ai.liv.smartdialer.sync.RequestManager;

/**
 * Starts the stand-in backend (stubs/server/Backend.java) as a child process once per JVM, and
 * gives each test a fresh app: the app's singletons keep the first test's context otherwise.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Call before each test: starts the backend once, then resets the app's singletons. */
    public static synchronized void start() throws Exception {
        // A system property, so that the mark outlives Robolectric's class loaders.
        if (System.getProperty("backend.started") == null) {
            launch();
        }
        resetApp();
    }

    private static void launch() throws Exception {
        // The backend runs on the same Java installation as the tests, with the keystore path and
        // password taken from system properties; its error output is merged into its standard
        // output.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/Backend.java", System.getProperty("backend.keystore"),
                System.getProperty("backend.password")).redirectErrorStream(true).start();
        // The child is destroyed when the test JVM exits, so no server is left running.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Copies the child's output to the test output; the thread is a daemon, so it does not
        // keep the JVM alive.
        Thread output = new Thread(() -> {
            try {
                process.getInputStream().transferTo(System.out);
            } catch (IOException ignored) {
                // the backend stopped
            }
        });
        output.setDaemon(true);
        output.start();
        // Polls the port every 100 ms and gives up after 302 failed attempts, about 30 s, or at
        // once if the child has exited.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 7003)) {
                break;
            } catch (IOException e) {
                if (tries > 300 || !process.isAlive()) {
                    throw new IllegalStateException("the stand-in backend did not start", e);
                }
                Thread.sleep(100);
            }
        }
        // The mark is set only once the port answers, so a launch that threw is tried again by the
        // next test.
        System.setProperty("backend.started", "true");
    }

    /** Drops LogManager's and RequestManager's instances, which hold an earlier test's context. */
    private static void resetApp() throws Exception {
        // Clears each class's private static instance field through reflection.
        for (Class<?> type : new Class<?>[]{LogManager.class, RequestManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper, where Volley delivers, until done holds; fails after 30 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            // idle runs every task already posted to the main looper, which is where responses are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // 600 rounds with a 50 ms pause give the 30 s limit.
            Thread.sleep(50);
        }
        fail("timed out waiting for the backend's answer");
    }

    /** Creates a user on the backend, through the app's request queue, and stores it as the app does. */
    public static void signUp(Context context, String username) throws Exception {
        JSONObject user = new JSONObject().put("auth_username", username)
                .put("phone_number", "5550100").put("person_name", "Test User");
        JSONObject[] answer = new JSONObject[1];
        RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(
                "https://app.dialer.example:7003/appusers/", user, response -> answer[0] = response,
                error -> fail("sign-up refused: " + error)));
        idleUntil(() -> answer[0] != null);
        try {
            // A missing user_id or token surfaces as an AssertionError, which fails the calling
            // test.
            AppUtils.setIntPreference(context, "appUserID", answer[0].getInt("user_id"));
            AppUtils.setStringPreference(context, "appUserToken", answer[0].getString("token"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
