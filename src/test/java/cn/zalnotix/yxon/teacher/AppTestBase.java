package cn.zalnotix.yxon.teacher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.server.SchoolServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric against the school server stand-in, started once in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String MOBILE = "13800000001";
	public static final String PASSWORD = "a123456b";
	protected static SchoolServer server;

	static {
		try {
			server = SchoolServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("yxon.server", server.url());
	}

	/**
	 * Runs the static block above before Robolectric creates App, whose first call loads Constants.Server.
	 * Each sandbox has its own CrashHandler: the one a former sandbox installed is dropped.
	 */
	@BeforeClass
	public static void serverFirst() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Before
	public void resetServer() throws Exception {
		server.reset();
		Util.widthPixels = 480;
		Util.heightPixels = 800;
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static App app() {
		return (App) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: background work posts its results there. */
	protected static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Idles for a while so that background calls finish and their results arrive. */
	protected static void settle() {
		final long end = System.currentTimeMillis() + 600;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
	}

	/** Opens the screen that the given activity (or, when null, the app) started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = from != null ? shadowOf(from).getNextStartedActivity() : shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen started", next);
		if (!next.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return launch(expected, next);
	}

	/** Logs the seeded teacher in through the app's own login call, as LoginActivity does. */
	protected static void login() {
		assertNotNull(app().login(MOBILE, PASSWORD, Util.widthPixels, Util.heightPixels));
		app().prepareJPush();
		settle();
	}
}
