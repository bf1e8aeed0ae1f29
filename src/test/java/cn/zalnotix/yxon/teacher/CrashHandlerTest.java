/*
 * Calls the installed default uncaught-exception handler directly and counts the exception logs
 * the server receives. This checks that a report carries the stack trace and app info, and that
 * reports are throttled by the time stored under Sys.Field.ExceptionReportTime.
 */
package cn.zalnotix.yxon.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.zalnotix.yxon.data.DataHelper;
import cn.zalnotix.yxon.data.Sys;

import org.json.JSONObject;
import org.junit.Test;

public class CrashHandlerTest extends AppTestBase {

	private static void crash(String msg) {
		// The handler is invoked by hand, on behalf of the main thread, so nothing is really
		// thrown and the test thread keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException(msg));
	}

	@Test
	public void uncaughtExceptionIsReportedAtMostOncePer10s() throws Exception {
		crash("boom");
		idleUntil(() -> server.exceptionLogs().size() == 1);
		JSONObject log = server.exceptionLogs().get(0);
		assertTrue(log.getString("Content").contains("IllegalStateException: boom"));
		assertTrue(log.getString("Infos").contains("versionName=1.0"));

		// Sent right after the first report, so it lands within the quiet time and must not reach
		// the server.
		crash("again");
		Sys sys = new Sys(new DataHelper());
		// Rewinding the stored report time stands in for real waiting: 7 s ago is still within the
		// 10 s quiet time.
		sys.setLong(Sys.Field.ExceptionReportTime, System.currentTimeMillis() - 7000);
		crash("within 10 s");
		settle();
		assertEquals(1, server.exceptionLogs().size());
		// A report 5..10 s after the last one restarts the quiet time.
		assertTrue(sys.getLong(Sys.Field.ExceptionReportTime) > System.currentTimeMillis() - 5000);

		// Eleven seconds ago lies past the quiet time, so this crash must produce a second log.
		sys.setLong(Sys.Field.ExceptionReportTime, System.currentTimeMillis() - 11000);
		crash("later");
		idleUntil(() -> server.exceptionLogs().size() == 2);
	}
}
