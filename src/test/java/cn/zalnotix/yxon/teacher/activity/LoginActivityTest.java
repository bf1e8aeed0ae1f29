/*
 * Checks the login screen after a logout. The saved mobile number and password are prefilled. An
 * empty password leaves the button unclickable. A wrong password shows the error toast and starts
 * nothing, and the correct one finishes the screen, opens main and loads teacher 101.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void savedUserIsPrefilledAndLogsInAfterAWrongPassword() {
		login();
		app().logout();
		LoginActivity login = launch(LoginActivity.class, null);
		EditText user = (EditText) login.findViewById(R.id.login_username);
		EditText pass = (EditText) login.findViewById(R.id.login_userpass);
		View button = login.findViewById(R.id.login_login);
		assertEquals(MOBILE, user.getText().toString());
		assertEquals(PASSWORD, pass.getText().toString());

		pass.setText("");
		// The button's clickability tracks the password field: empty turns it off, and any text
		// turns it on again.
		assertFalse(button.isClickable());
		pass.setText("wrong999");
		assertTrue(button.isClickable());
		button.performClick();
		idleUntil(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login starts no other screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		pass.setText(PASSWORD);
		button.performClick();
		// Finishing is the sign of success, and follow then takes the MainActivity it started.
		idleUntil(() -> login.isFinishing());
		follow(login, MainActivity.class);
		assertEquals(101, app().getTeacher().Id);
	}
}
