/*
 * Follows the app's real start path. It reads the launch intent from the manifest and opens each
 * screen in turn, taking the next started intent first from that screen and then from the app. It
 * prints each landing and stops after five hops or when nothing more was started.
 */
package cn.zalnotix.yxon.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher does: App, then the launcher activity that the manifest names,
 * following each screen that it opens and printing where it lands. Run by the README's start command
 * (not part of the test suite), against the server stand-in started in-process.
 */
public class Launch extends AppTestBase {

	@Test
	public void run() {
		// The launcher intent comes from the manifest, so a change there changes where the run
		// begins.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The five-hop cap ends the run even if screens keep starting each other.
		for (int hop = 0; intent != null && hop < 5; hop++) {
			Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			settle();
			System.out.println("landed on " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
			// Screens start others either themselves or through the app context, so both places
			// are checked, the screen first.
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app()).getNextStartedActivity();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The class comes from the intent's component name; a name that cannot be loaded stops
			// the run with IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
