/*
 * Drives password recovery through the login screen's link. It requests an SMS code and enters the
 * code the server recorded, then sets a new password and checks that the old one is refused and
 * the new one accepted. It also covers the toasts for a wrong code, a password with Chinese
 * characters, two passwords that differ and one that is too simple.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPassActivityTest extends AppTestBase {
	private ForgetPassActivity a;

	/** The login screen's 忘记密码 link (it has no id). */
	private static View link(View v) {
		// A depth-first search over the view tree by text, returning the first match or null.
		if (v instanceof TextView && "忘记密码".equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = link(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Sets the text directly, so no key events or input filters are involved.
	 */
	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String next() {
		// Clearing the toasts first makes the wait below end only on a toast caused by this click.
		ShadowToast.reset();
		a.findViewById(R.id.gorgetpass_next).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private ForgetPassActivity open() {
		LoginActivity login = launch(LoginActivity.class, null);
		link(login.getWindow().getDecorView()).performClick();
		a = follow(login, ForgetPassActivity.class);
		type(R.id.gorgetpass_phone, MOBILE);
		a.findViewById(R.id.gorgetpass_get_captcha).performClick();
		final TextView button = (TextView) a.findViewById(R.id.gorgetpass_get_captcha);
		// A button text ending in two quote marks is the running countdown, which shows that the
		// code request went out.
		idleUntil(() -> button.getText().toString().endsWith("''"));
		return a;
	}

	@Test
	public void codeFromSmsThenNewPasswordClosesTheScreen() {
		open();
		type(R.id.gorgetpass_captcha, server.lastSmsCode(MOBILE));
		assertEquals("验证中，请稍后……", next());
		idleUntil(() -> a.findViewById(R.id.gorgetpass_two).getVisibility() == View.VISIBLE);
		type(R.id.gorgetpass_new_pass, "b7654321");
		type(R.id.gorgetpass_new_ok_pass, "b7654321");
		a.findViewById(R.id.gorgetpass_next).performClick();
		idleUntil(() -> a.findViewById(R.id.gorgetpass_three).getVisibility() == View.VISIBLE);
		// A touch on the screen, where no field has the focus, closes the keyboard.
		a.getWindow().getDecorView().clearFocus();
		assertNull(a.getCurrentFocus());
		// The touch falls where no field has focus, and the test waits for it to close the screen.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idleUntil(() -> a.isFinishing());
		// The old password is now rejected with code 10001, while the new one logs in with code 0.
		assertEquals(10001, app().login(MOBILE, PASSWORD, 480, 800).Code);
		assertEquals(0, app().login(MOBILE, "b7654321", 480, 800).Code);
	}

	@Test
	public void wrongCodeAndBadNewPasswordsSaySo() {
		open();
		// Picks a code that is certain to differ from the one the server sent.
		type(R.id.gorgetpass_captcha, "000000".equals(server.lastSmsCode(MOBILE)) ? "111111" : "000000");
		next();
		idleUntil(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.gorgetpass_captcha, server.lastSmsCode(MOBILE));
		next();
		idleUntil(() -> a.findViewById(R.id.gorgetpass_two).getVisibility() == View.VISIBLE);
		type(R.id.gorgetpass_new_pass, "新密码b7654321");
		type(R.id.gorgetpass_new_ok_pass, "新密码b7654321");
		// Each case below changes only what is needed to reach the next check: Chinese characters
		// first, then a mismatch, then two equal passwords that are too simple.
		assertEquals("密码不能包含汉字！", next());
		type(R.id.gorgetpass_new_ok_pass, "b7654322");
		type(R.id.gorgetpass_new_pass, "b7654321");
		assertEquals("您两次输入的密码不一样！", next());
		type(R.id.gorgetpass_new_ok_pass, "123456");
		type(R.id.gorgetpass_new_pass, "123456");
		assertEquals("密码过于简单，请重新输入！", next());
	}
}
