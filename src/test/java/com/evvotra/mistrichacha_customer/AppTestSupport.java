package com.evvotra.mistrichacha_customer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.SignIn;
import standin.StandInServer;

/**
 * Shared by the tests: one stand-in server per JVM, reset to its seed for each test, with the
 * seeded customer signed in, and a bounded wait that runs the main looper.
 */
public class AppTestSupport {

    private static final long WAIT_MILLIS = 10000;

    private static StandInServer server;

    /**
     * Starts the server on a free port the first time (later calls reuse it and reset it to the
     * seed), points the app at it through mistrichacha.server.url, and signs the customer in.
     * Call it before any app class reads Constants, e.g. first in @Before.
     */
    public static StandInServer start() {
        if (server == null) {
            StandInServer started = new StandInServer(0);
            try {
                started.start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("mistrichacha.server.url", started.baseUrl());
            server = started;
        } else {
            server.reset();
        }
        // An answer to the previous test's requests must not reach this test's screens.
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        SignIn.signIn(RuntimeEnvironment.getApplication(), server);
        forgetFileProviderRoots();
        return server;
    }

    /**
     * FileProvider keeps the folders of the first test that used it, while each test has folders
     * of its own: forget them, or a later test's camera file is refused.
     */
    private static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper and sleeps briefly until condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Condition not met within " + (WAIT_MILLIS / 1000) + " s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("Interrupted while waiting");
            }
        }
    }
}
