package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalnotix.commons.XListView;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TopicActivityTest extends AppTestBase {

	/** Opens the main screen of the logged-in teacher and taps the headline of the given type. */
	static <T extends android.app.Activity> T openHeadline(int type, Class<T> screen) {
		MainActivity main = launch(MainActivity.class, null);
		ListView lv = (ListView) main.findViewById(R.id.txon_lv);
		int pos = 0;
		while (app().getHeadlines().getHeadline(pos).Type != type) {
			pos++;
		}
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return follow(main, screen);
	}

	static TopicActivity openTopics(int type) {
		login();
		TopicActivity t = openHeadline(type, TopicActivity.class);
		XListView list = (XListView) t.findViewById(R.id.xListView);
		idleUntil(() -> rows(list) > 0);
		return t;
	}

	static int rows(XListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** The row the list shows for the i-th topic (after the pull-down header). */
	static View row(TopicActivity t, int i) {
		XListView list = (XListView) t.findViewById(R.id.xListView);
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View comment(View row, int i) {
		return ((ViewGroup) row.findViewById(R.id.msg_LinearLayout)).getChildAt(i);
	}

	/** Taps the view that opens the reply box, then types the text and taps 发送. */
	static void send(android.app.Activity a, View opener, String text) {
		opener.performClick();
		reply(a, text);
	}

	static void reply(android.app.Activity a, String text) {
		((EditText) a.findViewById(R.id.send_msg)).setText(text);
		a.findViewById(R.id.send_btn).performClick();
		if (text.trim().length() > 0) {
			idleUntil(() -> a.findViewById(R.id.send_msg_layout).getVisibility() == View.GONE);
		}
	}

	static JSONArray comments(int topicId) throws Exception {
		return server.topics().get(topicId - 1).getJSONArray("Comments");
	}

	@Test
	public void listShowsTopicsNewestFirstAndTakesCommentsAndReplies() throws Exception {
		TopicActivity t = openTopics(10);
		assertEquals(10, rows((XListView) t.findViewById(R.id.xListView)));
		View first = row(t, 0);
		assertEquals("英语作业(9月13日)", text(first, R.id.title));
		assertEquals("接收人：一年级(1)班、一年级(2)班", text(first, R.id.item_classlist));
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.image_layout)).getChildCount());
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.receive_list)).getChildCount());
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.discuss_btn)).getDrawable()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.receive_list_imageview)).getDrawable()).isRunning());

		send(t, first.findViewById(R.id.discuss_btn), "已阅");
		send(t, comment(row(t, 0), 2), "明天讲");
		send(t, row(t, 0).findViewById(R.id.discuss_btn), "  ");
		assertEquals(View.VISIBLE, t.findViewById(R.id.send_msg_layout).getVisibility());
		JSONArray cs = comments(12);
		assertEquals(4, cs.length());
		assertEquals("明天讲", cs.getJSONObject(0).getString("Content"));
		assertEquals("刘强", cs.getJSONObject(0).getString("ToName"));
		assertEquals(1001, cs.getJSONObject(0).getInt("StuId"));
		assertEquals("", cs.getJSONObject(1).getString("ToName"));
		assertEquals("王建国回复刘强∶明天讲", ((TextView) ((ViewGroup) comment(row(t, 0), 0)).getChildAt(0)).getText().toString());
		assertEquals(3, ((ViewGroup) row(t, 0).findViewById(R.id.msg_LinearLayout)).getChildCount());
	}

	@Test
	public void loadMoreAppendsOlderTopicsAndPullingDownReloadsTheNewest() {
		TopicActivity t = openTopics(10);
		XListView list = (XListView) t.findViewById(R.id.xListView);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleUntil(() -> rows(list) == 12);
		assertEquals("数学作业(9月3日)", text(row(t, 10), R.id.title));
		assertEquals("语文作业(9月2日)", text(row(t, 11), R.id.title));

		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 400, 0));
		idleUntil(() -> rows(list) == 10);
		assertEquals("英语作业(9月13日)", text(row(t, 0), R.id.title));
		assertTrue(text(list, R.id.xlistview_header_time).matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void composeButtonFollowsTheRoleAndAnEmptyTypeShowsTheTip() {
		String[] mobiles = { "13800000002", "13800000002", "13800000003", "13800000003", "13800000005" };
		int[] types = { 100, 21, 21, 10, 100 };
		int[] shown = { View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE };
		TopicActivity t = null;
		for (int i = 0; i < types.length; i++) {
			app().login(mobiles[i], PASSWORD, 480, 800);
			t = launch(TopicActivity.class, new Intent(app(), TopicActivity.class).putExtra("msgType", types[i]));
			assertEquals(mobiles[i] + " " + types[i], shown[i], t.findViewById(R.id.head_ok_image).getVisibility());
		}
		View tip = t.findViewById(R.id.imageView_null);
		idleUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, t.findViewById(R.id.xListView).getVisibility());
	}
}
