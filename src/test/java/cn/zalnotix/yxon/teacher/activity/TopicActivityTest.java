package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalnotix.commons.XListView;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

public class TopicActivityTest extends AppTestBase {

	/** Opens the main screen of the logged-in teacher and taps the headline of the given type. */
	static <T extends Activity> T openHeadline(int type, Class<T> screen) {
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
		idleUntil(() -> rows(t) > 0);
		return t;
	}

	static int rows(TopicActivity t) {
		return ((XListView) t.findViewById(R.id.xListView)).getAdapter().getCount() - 2;
	}

	/** The row the list shows for the i-th topic (after the pull-down header). */
	static View row(TopicActivity t, int i) {
		XListView list = (XListView) t.findViewById(R.id.xListView);
		return list.getAdapter().getView(i + 1, null, list);
	}

	static ViewGroup group(View v, int id) {
		return (ViewGroup) v.findViewById(id);
	}

	/** Taps the view that opens the reply box, types the text and taps 发送. */
	static void send(Activity a, View opener, String text) throws InterruptedException {
		opener.performClick();
		((EditText) a.findViewById(R.id.send_msg)).setText(text);
		a.findViewById(R.id.send_btn).performClick();
		if (text.trim().length() > 0) {
			// The app adds the comment to the shown list off the main thread: let that land before a layout pass.
			long end = System.currentTimeMillis() + 10000;
			while (!String.valueOf(server.topics()).contains(text) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			Thread.sleep(200);
			idleUntil(() -> a.findViewById(R.id.send_msg_layout).getVisibility() == View.GONE);
		}
	}

	static JSONArray comments() throws Exception {
		return server.topics().get(11).getJSONArray("Comments");
	}

	static void drag(View v, float x, float y1, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, y2, 0));
	}

	@Test
	public void listShowsTopicsNewestFirstAndTakesCommentsAndReplies() throws Exception {
		TopicActivity t = openTopics(10);
		assertEquals(10, rows(t));
		View first = row(t, 0);
		assertEquals("英语作业(9月13日)", text(first, R.id.title));
		assertEquals("接收人：一年级(1)班、一年级(2)班", text(first, R.id.item_classlist));
		assertEquals(2, group(first, R.id.image_layout).getChildCount());
		assertEquals(2, group(first, R.id.receive_list).getChildCount());
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.discuss_btn)).getDrawable()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.receive_list_imageview)).getDrawable()).isRunning());

		send(t, first.findViewById(R.id.discuss_btn), "已阅");
		send(t, group(row(t, 0), R.id.msg_LinearLayout).getChildAt(2), "明天讲");
		send(t, row(t, 0).findViewById(R.id.discuss_btn), "  ");
		assertEquals(View.VISIBLE, t.findViewById(R.id.send_msg_layout).getVisibility());
		JSONArray cs = comments();
		assertEquals(4, cs.length());
		assertEquals("刘强", cs.getJSONObject(0).getString("ToName"));
		assertEquals(1001, cs.getJSONObject(0).getInt("StuId"));
		assertEquals("", cs.getJSONObject(1).getString("ToName"));
		ViewGroup shown = group(row(t, 0), R.id.msg_LinearLayout);
		assertEquals(3, shown.getChildCount());
		assertEquals("王建国回复刘强∶明天讲", ((TextView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0)).getText().toString());

		// Logged out with the list still open: the rows are still drawn.
		app().logout();
		assertEquals("英语作业(9月13日)", text(row(t, 0), R.id.title));
	}

	@Test
	public void moreLinkShowsAllCommentsAndReceiptsAndTakesAReply() throws Exception {
		TopicActivity t = openTopics(10);
		send(t, row(t, 0).findViewById(R.id.discuss_btn), "已阅");
		assertEquals(View.GONE, row(t, 0).findViewById(R.id.list_lin_gengduo).getVisibility());
		send(t, row(t, 0).findViewById(R.id.discuss_btn), "谢谢");
		row(t, 0).findViewById(R.id.list_lin_gengduo_button).performClick();

		DetailListActivity d = follow(t, DetailListActivity.class);
		GridView grid = (GridView) d.findViewById(R.id.dedail_gridView);
		ListView list = (ListView) d.findViewById(R.id.dedail_listView);
		assertEquals("周丽", text(grid.getAdapter().getView(1, null, grid), R.id.rec_name));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(4, list.getAdapter().getCount());
		View liu = list.getAdapter().getView(3, null, list);
		assertEquals("刘强∶第三题不会做，明天能讲一下吗？", text(liu, R.id.detail_item_content));
		list.performItemClick(liu, 3, 3);
		send(d, d.findViewById(R.id.send_msg), "好的");
		assertEquals("刘强", comments().getJSONObject(0).getString("ToName"));
		assertEquals("王建国回复刘强∶好的", text(list.getAdapter().getView(0, null, list), R.id.detail_item_content));

		// Without a network nothing is sent, and the button stays usable.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) d.findViewById(R.id.send_msg)).setText("在吗");
		d.findViewById(R.id.send_btn).performClick();
		assertTrue(d.findViewById(R.id.send_btn).isEnabled());
	}

	@Test
	public void loadMoreAppendsOlderTopicsAndPullingDownReloadsTheNewest() {
		TopicActivity t = openTopics(10);
		XListView list = (XListView) t.findViewById(R.id.xListView);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleUntil(() -> rows(t) == 12);
		assertEquals("数学作业(9月3日)", text(row(t, 10), R.id.title));
		assertEquals("语文作业(9月2日)", text(row(t, 11), R.id.title));

		drag(list, 300, 10, 400);
		idleUntil(() -> rows(t) == 10);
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

	@Test
	public void tappedPictureOpensFullScreenFromTheServerAndATapClosesIt() {
		TopicActivity t = openTopics(20);
		row(t, 0).findViewById(R.id.list_image_imagehead).performClick();
		Intent avatar = shadowOf(t).getNextStartedActivity();
		assertEquals("/file/avatar/101.png", avatar.getStringExtra("image"));
		assertTrue(avatar.getBooleanExtra("type", false));

		group(row(t, 2), R.id.image_layout).getChildAt(0).findViewById(R.id.imageView_image).performClick();
		ImageOpen open = follow(t, ImageOpen.class);
		ImageView image = (ImageView) open.findViewById(R.id.image_open);
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		drag(image, image.getWidth() / 2f, image.getHeight() / 2f, image.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(open.isFinishing());
	}
}
