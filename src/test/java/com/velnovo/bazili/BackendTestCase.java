package com.velnovo.bazili;

import android.os.Looper;

import com.velnovo.bazili.instance.TokenInstance;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once per test class on a
 * free loopback port; the bazili.backend setting points the app's hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start(0);
        System.setProperty("bazili.backend", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("bazili.backend");
        backend.stop();
    }

    @Before
    public void forgetToken() {
        TokenInstance.getInstance().clear();
    }

    /** Runs the main looper until the condition holds: replies arrive from Volley's own threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
