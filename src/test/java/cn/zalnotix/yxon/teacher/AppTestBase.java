/*
 * Shared base for the Robolectric tests. A static initializer starts the school server once per
 * JVM and publishes its URL before the app reads it. Before each test the screen size is fixed.
 * After each test it waits until background work is done, logs out, and shuts down the image
 * loader. It then clears the screens' static self-references and resets the server, so no test
 * sees another's state. Helpers launch screens, follow the intent a screen started, log the seeded
 * teacher in, and run the main looper until a condition holds.
 */
package cn.zalnotix.yxon.teacher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.server.SchoolServer;
import cn.zalnotix.yxon.teacher.activity.ContactListSchoolActivity;
import cn.zalnotix.yxon.teacher.activity.ContactView;
import cn.zalnotix.yxon.teacher.activity.HeadlinesView;
import cn.zalnotix.yxon.teacher.activity.LeaveWordActivity;
import cn.zalnotix.yxon.teacher.activity.MsgSetClassActivity;
import cn.zalnotix.yxon.teacher.activity.MsgSetSchoolActicity;
import cn.zalnotix.yxon.teacher.activity.ParentInfoActivity;
import cn.zalnotix.yxon.teacher.activity.SendMsgActivity;
import cn.zalnotix.yxon.teacher.activity.StartActivity;
import cn.zalnotix.yxon.teacher.activity.TopicActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the school server stand-in, started once in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Credentials of the seeded teacher; login() and several tests log in with exactly these.
	 */
	public static final String MOBILE = "13800000001";
	public static final String PASSWORD = "a123456b";
	/**
	 * One server for every test class in the JVM; finishBackgroundWork resets it after each test
	 * rather than restarting it.
	 */
	protected static SchoolServer server;

	static {
		try {
			server = SchoolServer.start(0);
		} catch (Exception e) {
			// Wrapping the exception makes loading of this class fail, so no test runs against a
			// server that did not start.
			throw new ExceptionInInitializerError(e);
		}
		// The property is set only after start() has returned, so it always carries the URL of a
		// running server.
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

	/** The screens that keep themselves in a static field, which a fresh start of the app has not set. */
	private static final Class<?>[] STATIC_SCREENS = { ContactListSchoolActivity.class, ContactView.class,
			HeadlinesView.class, LeaveWordActivity.class, MsgSetClassActivity.class, MsgSetSchoolActicity.class,
			ParentInfoActivity.class, SendMsgActivity.class, StartActivity.class, TopicActivity.class };

	@Before
	public void screenSize() {
		// These static values are what login() passes to the app; tests that call app().login
		// directly pass the same 480 and 800.
		Util.widthPixels = 480;
		Util.heightPixels = 800;
	}

	/**
	 * The app has one App for the whole process; here each test has its own while the classes keep their
	 * static state. So what a test started finishes and is delivered before it ends, and the static state it
	 * left is put back as a fresh start has it: nothing reaches the next test.
	 */
	@After
	public void finishBackgroundWork() throws Exception {
		// The try/finally makes sure the server is reset even when the waits or the loader
		// shutdown fail the test.
		try {
			// The serial executor keeps mActive set until its last task has posted its result. The password
			// recovery countdown (a thread of the app's) runs as long as the server says, 60 s.
			idleUntil(() -> serialExecutorIdle() && !appThreadRunning() && shadowOf(Looper.getMainLooper()).isIdle(),
					90000);
			// Cancels the heartbeat; the ones that earlier logins of this App scheduled find no session.
			app().logout();
			// Image loads finish before the loader, set up with this test's App, is dropped.
			ImageLoader loader = ImageLoader.getInstance();
			// These fields are private to the image loader library and are read by name, so a
			// library that renames them breaks teardown here.
			Object engine = ReflectionHelpers.getField(loader, "engine");
			for (String executor : new String[] { "taskDistributor", "taskExecutor", "taskExecutorForCachedImages" }) {
				ExecutorService e = ReflectionHelpers.getField(engine, executor);
				// shutdown() refuses new loads but lets queued ones run; awaitTermination then
				// gives them 10 s each before the test is failed.
				e.shutdown();
				if (!e.awaitTermination(10, TimeUnit.SECONDS)) {
					fail("image loads still running");
				}
			}
			// Destroying the loader lets the next test's App initialise it again with its own
			// context.
			loader.destroy();
			for (Class<?> screen : STATIC_SCREENS) {
				for (Field f : screen.getDeclaredFields()) {
					// Only static fields whose type is the screen class itself are nulled; other
					// static fields of those classes are left as they are.
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == screen) {
						ReflectionHelpers.setStaticField(f, null);
					}
				}
			}
		} finally {
			server.reset();
		}
	}

	private static boolean serialExecutorIdle() {
		// The lock is the executor instance itself, which its own synchronized methods also hold,
		// so mActive is read in a consistent state; null means no task is queued or running.
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
		}
	}

	/** The app's own threads (the guide's wait, HttpHelper.getAsync) are instances of its classes. */
	private static boolean appThreadRunning() {
		// Any live thread whose class is in the cn.zalnotix package counts, which means plain
		// Thread objects running app code are not detected here.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("cn.zalnotix.")) {
				return true;
			}
		}
		return false;
	}

	protected static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// view lacks it.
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
		// Ten seconds is the default limit for the waits in the tests.
		idleUntil(condition, 10000);
	}

	private static void idleUntil(Callable<Boolean> condition, long millis) {
		// The deadline uses wall-clock time because background threads run in real time; each pass
		// first drains the main looper and only then checks the condition, so results posted there
		// are seen.
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The short sleep gives background threads time to post before the next drain.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception thrown by the condition, or an interruption, fails the test at once
			// instead of being retried.
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Idles for a while so that background calls finish and their results arrive. */
	protected static void settle() {
		// The condition only watches the clock, so settle() always runs for the full 600 ms,
		// draining the looper roughly every 20 ms.
		final long end = System.currentTimeMillis() + 600;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// With a null intent an explicit intent for cls is built from the app; setup() drives the
		// screen through creation to resumed and visible.
		return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
	}

	/** Opens the screen that the given activity (or, when null, the app) started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so repeated follow calls take
		// started screens in order and never see the same one twice.
		Intent next = from != null ? shadowOf(from).getNextStartedActivity() : shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen started", next);
		if (!next.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return launch(expected, next);
	}

	/** Logs the seeded teacher in through the app's own login call, as LoginActivity does. */
	protected static void login() {
		// A null reply from the app's login fails the test; push setup and settle() then let the
		// asynchronous work after login arrive before the test goes on.
		assertNotNull(app().login(MOBILE, PASSWORD, Util.widthPixels, Util.heightPixels));
		app().prepareJPush();
		settle();
	}
}
