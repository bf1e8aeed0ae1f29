/*
 * Delivers push messages to the app as broadcasts in the push SDK's format and checks what
 * follows. It checks the data reload, the notification with its sound and vibration defaults, the
 * screen a tap on the notification opens, how the reminder settings and foreground state change
 * the prompt, and that received ids are reported on the next call.
 */
package cn.zalnotix.yxon.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;
import cn.zalnotix.yxon.teacher.activity.LeaveWordActivity;
import cn.zalnotix.yxon.teacher.activity.TopicActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JPushReceiverTest extends AppTestBase {

	private static Intent message(String id, String extra) {
		// The extra is JSON with NotifyId, Text, Id and Type; the message id travels separately
		// and is reported back together with NotifyId.
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		i.putExtra(JPushInterface.EXTRA_MSG_ID, id);
		return i;
	}

	private static void push(String id, String extra) {
		app().sendBroadcast(message(id, extra));
		// Draining the main looper runs the receiver before push() returns, so notifications can
		// be read right after it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushRefreshesNotifiesAndTapOpensTopics() throws Exception {
		login();
		// Login sets the push alias to T_ followed by the teacher's id, 101.
		assertEquals("T_101", JPushInterface.getAlias());
		// The manifest must resolve this action to JPushReceiver, since sendBroadcast reaches only
		// receivers it declares.
		assertEquals(JPushReceiver.class.getName(),
				app().getPackageManager().queryBroadcastReceivers(message("", ""), 0).get(0).activityInfo.name);
		// A copy of the first topic with a new Id, the current time and no readers gives the
		// server a fresh unread type 10 topic for the reload to return.
		server.topics().add(new JSONObject(server.topics().get(0).toString()).put("Id", 19).put("Title", "新作业")
				.put("Ts", System.currentTimeMillis()).put("ReadBy", new JSONArray()));

		push("m1", "{\"NotifyId\":7,\"Text\":\"<b>新作业</b>\",\"Id\":0,\"Type\":10}");
		// The push itself does not carry the topic, so the wait covers the reload: the type 10
		// headline and a topic list headed by topic 19.
		idleUntil(() -> "新作业".equals(app().getHeadlines().getHeadline(10, 0).LastMsg)
				&& !app().getTopicInfoList(10).get().isEmpty() && app().getTopicInfoList(10).get().get(0).Id == 19);
		// A second topic push replaces the notification, and a tap opens its own list.
		push("m5", "{\"NotifyId\":11,\"Text\":\"新公告\",\"Id\":0,\"Type\":20}");
		Notification n = notifications().get(0);
		// With the default settings the notification both sounds and vibrates.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		n.contentIntent.send();
		// peekNextStartedActivity leaves the intent in place, so follow() can still take it
		// afterwards.
		Intent tap = shadowOf(app()).peekNextStartedActivity();
		assertEquals(20, tap.getIntExtra("msgType", 0));
		assertEquals("班级公告", tap.getStringExtra("title"));
		follow(null, TopicActivity.class);

		app().LoadHeadline();
		// Ids received between two calls are reported together in the next one.
		idleUntil(() -> server.pushIds().toString().contains("m1, 7"));
		app().logout();
		// Logging out also stops push delivery.
		assertTrue(JPushInterface.isPushStopped(app()));
	}

	@Test
	public void pushOfATypeNotYetInTheHeadlinesOpensItsList() throws Exception {
		// This account has no type 100 headline yet, and the test logs in without push setup or
		// settling.
		app().login("13800000005", PASSWORD, 480, 800);
		assertNull(app().getHeadlines().getHeadline(100, 0));
		push("m6", "{\"NotifyId\":12,\"Text\":\"紧急通知\",\"Id\":0,\"Type\":100}");
		notifications().get(0).contentIntent.send();
		// The tap still opens the topic list, carrying the type from the push.
		assertEquals(100, follow(null, TopicActivity.class).getIntent().getIntExtra("msgType", 0));
	}

	@Test
	public void reminderSettingsTextAndForegroundDecideThePrompt() throws Exception {
		login();
		// With voice prompts off, only the vibrate default remains on the notification.
		app().getSettings().isPromptVoice = false;
		push("m2", "{\"NotifyId\":8,\"Text\":\"您好\",\"Id\":0,\"Type\":1000}");
		Notification n = notifications().get(0);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		// Type 1000 messages open LeaveWordActivity instead of a topic list.
		assertEquals(LeaveWordActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Without text only the data is reloaded.
		push("m3", "{\"NotifyId\":9,\"Id\":0,\"Type\":20}");
		idleUntil(() -> !app().getTopicInfoList(20).get().isEmpty());
		// The count staying at one shows that the push without text posted no notification.
		assertEquals(1, notifications().size());

		// The app on top: the prompt plays instead of a notification.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), TopicActivity.class);
		// Making a TopicActivity the top of the running task is what the app takes as being in the
		// foreground.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		push("m4", "{\"NotifyId\":10,\"Text\":\"新公告\",\"Id\":0,\"Type\":20}");
		assertEquals(1, notifications().size());
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Settling lets the reload started by m4 finish before teardown checks for idle work.
		settle();
	}
}
