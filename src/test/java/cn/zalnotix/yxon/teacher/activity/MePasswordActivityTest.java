/*
 * Tests the change-password screen, opened from the main screen's me page. ok() fills the current,
 * new and repeated fields, taps OK, idles the main looper and returns the newest toast. The tests
 * check the order of the local checks, the server's answer to a wrong current password, and that
 * after a change only the new password logs in. A last test pins the expected results of
 * Util.tongJi and Util.checkString on sample strings.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class MePasswordActivityTest extends AppTestBase {

	private MePasswordActivity open() {
		login();
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.me_password).performClick();
		return follow(main, MePasswordActivity.class);
	}

	/** Fills the three fields, taps OK and returns the toast it shows. */
	private static String ok(MePasswordActivity a, String old, String pwd, String again) {
		// Resetting first means a tap that shows no toast returns null rather than an earlier
		// toast.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.me_password_old)).setText(old);
		((EditText) a.findViewById(R.id.me_password_new)).setText(pwd);
		((EditText) a.findViewById(R.id.me_password_second)).setText(again);
		a.findViewById(R.id.head_ok).performClick();
		// The toast from the click is shown only once the main looper runs.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void wrongCurrentPasswordSaysSoThenTheNewOneIsStored() {
		final MePasswordActivity a = open();
		ok(a, "x123456y", "b7654321", "b7654321");
		// The wrong-password toast comes back from the server later, so the test waits for a toast
		// after ok() has reset it.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前密码错误！", ShadowToast.getTextOfLatestToast());

		ok(a, PASSWORD, "b7654321", "b7654321");
		idleUntil(() -> a.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// Logging in again through app().login proves the server change: the old password gets
		// Code 10001 and the new one gets Code 0.
		assertEquals(10001, app().login(MOBILE, PASSWORD, 480, 800).Code);
		assertEquals(0, app().login(MOBILE, "b7654321", 480, 800).Code);
	}

	@Test
	public void checksRunInOrderBeforeAnythingIsSent() throws Exception {
		MePasswordActivity a = open();
		// The cases run in check order, each failing exactly one rule. An empty current password
		// gives no toast at all. A current password of "123456", which is wrong, still gets local
		// messages, so none of these checks reaches the server. "c1" as the repeat is reported as
		// too simple even though it also differs from the new password. A mismatch is reported
		// only when both entries pass.
		assertNull(ok(a, "", "b7654321", "b7654321"));
		assertEquals("请输入新密码！", ok(a, PASSWORD, "", "b7654321"));
		assertEquals("密码不能包含汉字！", ok(a, "123456", "密码7654321", "b7654321"));
		assertEquals("密码过于简单，请重新输入！", ok(a, "123456", "b7654321", "c1"));
		assertEquals("密码过于简单，请重新输入！", ok(a, PASSWORD, "654321", "654321"));
		assertEquals("两次输入的密码不一致，请重新输入", ok(a, PASSWORD, "b7654321", "b7654322"));
		// The server's stored hash is still Util.md5(PASSWORD), which confirms that no attempt was
		// sent.
		assertEquals(server.teacher(101).getString("Password"), Util.md5(PASSWORD));
	}

	@Test
	public void passwordRulesInUtil() {
		// tongJi is expected true for text with a non-ASCII letter and false for plain ASCII.
		// checkString accepts lengths 6 and 8 and rejects 5 and 17, a space, letters only and
		// "654321", while "123457" passes.
		assertTrue(Util.tongJi("ab1é"));
		assertFalse(Util.tongJi("abc1!"));
		assertTrue(Util.checkString("a123456b"));
		assertTrue(Util.checkString("123457"));
		assertFalse(Util.checkString("a1b2c"));
		assertFalse(Util.checkString("a1b2c3d4e5f6g7h8i"));
		assertFalse(Util.checkString("abc 123"));
		assertFalse(Util.checkString("abcdefg"));
		assertFalse(Util.checkString("654321"));
	}
}
