package com.bradavia.yh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bradavia.yh.activity.LoginActivity;
import com.bradavia.yh.activity.MainActivity;
import com.bradavia.yh.utils.Asynce_NetWork;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.ThreadPoolManager;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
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

	/** Each test starts the app afresh: what an earlier test left in the app's static fields goes, as with a new process. */
	@Before
	public void freshProcess() {
		MainActivity.refreshTime = 0;
		Constant.toActivity = 0;
		Constant.buyGoodss.clear();
		Constant.firstSpecialGoodses.clear();
		Constant.gss.clear();
		Constant.checkgoods.clear();
		Constant.buySup.clear();
		Constant.supllyMinDeliveryMomey.clear();
	}

	/** Lets the app's requests and worker threads finish before Robolectric closes this test's database. */
	@After
	public void finishAppThreads() throws ReflectiveOperationException {
		ThreadPoolExecutor app = (ThreadPoolExecutor) field(ThreadPoolManager.getInstance(), "pool");
		ThreadPoolExecutor http = (ThreadPoolExecutor) ((AsyncHttpClient) field(null, "client")).getThreadPool();
		// Quiet three times running: a request just handed to a pool is not counted as active until its thread starts.
		int[] quiet = { 0 };
		waitFor(() -> {
			boolean idle = app.getActiveCount() == 0 && app.getQueue().isEmpty() && http.getActiveCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] >= 3;
		});
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = (owner == null ? Asynce_NetWork.class : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Points the app at the stub server, as ChangeInter would. */
	protected void pointAtServer() {
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("url", "127.0.0.1:" + server.port()).commit();
	}

	/** Runs the main looper while the server answers, until the condition holds; on a time-out, says where each thread is. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Thread.getAllStackTraces().forEach((t, at) -> System.err.println(t + " at " + Arrays.toString(at)));
				fail("timed out");
			}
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

	/** Types phone and password into LoginActivity as a user would, and taps 登录. */
	protected static void typeLogin(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.et_passWord)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
	}

	/** Logs in through the real login screen and returns the main screen it opens. */
	protected MainActivity login(String phone, String password) {
		pointAtServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, phone, password);
		return next(login, MainActivity.class);
	}

	/** Waits until the activity starts another screen, and starts that one. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] seen = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
				seen[0] = intent;
			}
			return seen[0] != null;
		});
		return Robolectric.buildActivity(type, seen[0]).setup().get();
	}
}
