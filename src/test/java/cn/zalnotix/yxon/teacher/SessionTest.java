/*
 * Covers the session across launches. It shows that a saved login lets the start screen go to the
 * main screen by itself, and that without one it opens the login screen, even when the start
 * folder cannot be listed. It also covers that logging out from the main screen's sheet clears the
 * token locally and on the server, and that an expired token triggers a fresh login, falling back
 * to the login screen when the password no longer matches. Row mapping of boxed numbers in
 * DataHelper is checked too.
 */
package cn.zalnotix.yxon.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.data.DataHelper;
import cn.zalnotix.yxon.data.LoginInfo;
import cn.zalnotix.yxon.teacher.activity.LoginActivity;
import cn.zalnotix.yxon.teacher.activity.MainActivity;
import cn.zalnotix.yxon.teacher.activity.StartActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AppTestBase {

	/** A later launch: the guide was passed and only the saved login is left from the last run. */
	private StartActivity relaunch(boolean withSession) {
		// The first launch shows the guide; its confirm button leads to the login screen, which
		// marks the guide as passed for later launches.
		StartActivity guide = launch(StartActivity.class, null);
		guide.findViewById(R.id.start_ok).performClick();
		follow(guide, LoginActivity.class);
		login();
		// The login info is kept before logout, because logout clears its access token; writing it
		// back with replace() leaves a saved session for the next launch.
		LoginInfo saved = app().getLoginInfo();
		app().logout();
		if (withSession) {
			new DataHelper().replace(saved);
		}
		StartActivity start = launch(StartActivity.class, null);
		settle();
		return start;
	}

	@Test
	public void savedSessionLogsInByItself() {
		follow(relaunch(true), MainActivity.class);
		// The automatic login lands on the seeded teacher, whose id is 101.
		assertEquals(101, app().getTeacher().Id);
	}

	@Test
	public void laterLaunchWithoutSessionOpensLogin() {
		follow(relaunch(false), LoginActivity.class);
		assertNull(app().getLoginResp());
	}

	@Test
	public void startFolderThatCannotBeListedStillLeadsToLogin() throws Exception {
		// A plain file where the folder would be means the path exists but cannot be listed as a
		// directory; createNewFile must succeed, so nothing may be there beforehand.
		File folder = new File(Environment.getExternalStorageDirectory(), "tXON/start");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		follow(relaunch(false), LoginActivity.class);
		folder.delete();
	}

	@Test
	public void launchWhileLoggedInOpensTheMainScreenOnce() {
		StartActivity guide = launch(StartActivity.class, null);
		guide.findViewById(R.id.start_ok).performClick();
		follow(guide, LoginActivity.class);
		login();
		StartActivity start = launch(StartActivity.class, null);
		settle();
		follow(start, MainActivity.class);
		// Nothing else is queued, so the start screen opened the main screen exactly once.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** A saved row whose numbers are boxed. */
	public static class Boxed {
		public String User;
		public Integer Uid;
		public Long Ts;
	}

	@Test
	public void boxedNumbersAreSavedAndReadBack() {
		DataHelper db = new DataHelper();
		// The test creates the table itself, and get() finds the row by the User column.
		db.execSQL("CREATE TABLE Boxed (User TEXT PRIMARY KEY, Uid INTEGER, Ts INTEGER)");
		Boxed b = new Boxed();
		b.User = MOBILE;
		b.Uid = 101;
		b.Ts = 1700000000000L;
		db.replace(b);
		Boxed read = db.get(Boxed.class, "User", MOBILE);
		assertEquals(Integer.valueOf(101), read.Uid);
		assertEquals(Long.valueOf(1700000000000L), read.Ts);
	}

	@Test
	public void exitSheetLogsOut() {
		login();
		MainActivity main = launch(MainActivity.class, null);
		// The me tab, then its back button, opens the exit sheet as a dialog, which the
		// latest-dialog lookup then picks up.
		main.findViewById(R.id.textView_me_me).performClick();
		main.findViewById(R.id.me_bottom_back).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.me_exit_ok).performClick();
		settle();
		follow(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(app().getLoginResp());
		assertNull(app().getLoginInfo().AccessToken);
		// Logging out also ends the session on the server side, not only in the app.
		assertFalse(server.hasSession(101));
	}

	@Test
	public void expiredTokenLogsInAgainElseBackToLogin() throws Exception {
		login();
		String token = app().getLoginResp().AccessToken;
		// After tokens expire, the next call logs in again by itself, and the new token is saved
		// in LoginInfo as well as held in the login reply.
		server.expireTokens();
		app().LoadHeadline();
		idleUntil(() -> app().getLoginResp() != null && !token.equals(app().getLoginResp().AccessToken));
		assertEquals(app().getLoginResp().AccessToken, app().getLoginInfo().AccessToken);

		MainActivity main = launch(MainActivity.class, null);
		settle();
		server.expireTokens();
		// With the server's password changed, the automatic login fails, so the main screen
		// finishes, the app opens the login screen and the saved token is cleared.
		server.teacher(101).put("Password", Util.md5("changed1"));
		app().LoadHeadline();
		idleUntil(() -> main.isFinishing());
		follow(null, LoginActivity.class);
		assertNull(app().getLoginInfo().AccessToken);
	}
}
