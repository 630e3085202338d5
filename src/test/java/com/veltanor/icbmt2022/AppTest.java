package com.veltanor.icbmt2022;

import android.os.Looper;

import com.veltanor.icbmt2022.view.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import conference.ConferenceServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh conference server stand-in on 127.0.0.1, and the app's server setting
 * points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ConferenceServer server;

    @Before
    public void startServer() throws Exception {
        server = ConferenceServer.start(getClass().getResource("/conference.json").getPath());
        Global.EZVURL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
