package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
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
import org.junit.Test;

public class TopicActivityTest extends AppTestBase {

	/** Logs in, opens the main screen and taps the headline of the given type. */
	static MainActivity main;

	static TopicActivity openTopics(int type) {
		login();
		main = launch(MainActivity.class, null);
		ListView lv = (ListView) main.findViewById(R.id.txon_lv);
		int pos = 0;
		while (app().getHeadlines().getHeadline(pos).Type != type) {
			pos++;
		}
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		final TopicActivity t = follow(main, TopicActivity.class);
		final XListView list = (XListView) t.findViewById(R.id.xListView);
		idleUntil(() -> rows(list) > 0);
		return t;
	}

	static int rows(XListView list) {
		return list.getAdapter().getCount() - 2;
	}

	static View row(XListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTopicsNewestFirstAndTakesCommentsAndReplies() throws Exception {
		TopicActivity t = openTopics(10);
		final XListView list = (XListView) t.findViewById(R.id.xListView);
		assertEquals(10, rows(list));
		View first = row(list, 0);
		assertEquals("英语作业(9月13日)", text(first, R.id.title));
		assertEquals("接收人：一年级(1)班、一年级(2)班", text(first, R.id.item_classlist));
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.image_layout)).getChildCount());
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.msg_LinearLayout)).getChildCount());
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.receive_list)).getChildCount());
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.discuss_btn)).getDrawable()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) first.findViewById(R.id.receive_list_imageview)).getDrawable()).isRunning());

		first.findViewById(R.id.discuss_btn).performClick();
		EditText box = (EditText) t.findViewById(R.id.send_msg);
		box.setText("已阅");
		t.findViewById(R.id.send_btn).performClick();
		idleUntil(() -> t.findViewById(R.id.send_msg_layout).getVisibility() == View.GONE);
		JSONArray cs = server.topics().get(11).getJSONArray("Comments");
		assertEquals("已阅", cs.getJSONObject(0).getString("Content"));
		assertEquals("", cs.getJSONObject(0).getString("ToName"));
		assertEquals("王建国∶已阅", ((TextView) ((ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.msg_LinearLayout)).getChildAt(0)).getChildAt(0)).getText().toString());
	}
}
