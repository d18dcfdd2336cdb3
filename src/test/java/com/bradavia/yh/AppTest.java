package com.bradavia.yh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: a stub server on a free loopback port, with the app's "url" setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Points the app at the stub server, as ChangeInter would. */
	protected void pointAtServer() {
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("url", "127.0.0.1:" + server.port()).commit();
	}

	/** Runs the main looper while the server answers, until the condition holds. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Lets 100 ms of the app's time pass, and the server's threads run. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the activity starts another screen, and starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] seen = new Intent[1];
		waitFor(() -> (seen[0] = shadowOf(from).getNextStartedActivity()) != null
				&& seen[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, seen[0]).setup().get();
	}
}
