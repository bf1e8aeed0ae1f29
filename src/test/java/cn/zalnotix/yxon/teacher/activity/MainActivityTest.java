/*
 * Drives the main screen's three pages: headlines, contacts and the me page. Rows are built
 * straight from each list's adapter so their fields can be read. Tapping a tab label swaps which
 * page is visible, and a headline tap starts the topic screen with that headline's message type. A
 * second test runs the heartbeat task by hand and expects the unread badge and the service
 * headline to reflect a new reply.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	/**
	 * Builds a fresh row view with the list as its parent, so the assertions do not depend on
	 * which rows the list has laid out.
	 */
	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	@Test
	public void tabsShowHeadlinesContactsAndMe() {
		login();
		MainActivity main = launch(MainActivity.class, null);
		View top = main.getWindow().getDecorView();
		LinearLayout pages = (LinearLayout) main.findViewById(R.id.page_linearLayout);
		ListView headlines = (ListView) main.findViewById(R.id.txon_lv);
		// The page container holds exactly three pages, and the me page starts hidden.
		assertEquals(3, pages.getChildCount());
		assertEquals(View.GONE, pages.getChildAt(2).getVisibility());
		assertEquals(6, headlines.getAdapter().getCount());
		assertEquals("4", text(top, R.id.main_number));
		View homework = row(headlines, 0);
		assertEquals("班级作业", text(homework, R.id.txon_title));
		// The homework row shows 2 unread and its extra image. Row 1, with nothing unread, keeps
		// its badge INVISIBLE rather than GONE.
		assertEquals("2", text(homework, R.id.txon_msg_unread));
		assertEquals(View.VISIBLE, homework.findViewById(R.id.image_other).getVisibility());
		assertEquals(View.INVISIBLE, row(headlines, 1).findViewById(R.id.txon_msg_unread).getVisibility());
		// Tapping the homework row starts TopicActivity with msgType 10 in its intent.
		headlines.performItemClick(homework, 0, 0);
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(10, topic.getIntExtra("msgType", 0));

		// The contacts tab shows page 1 and hides page 0. Its class and school lists are filled
		// from the logged-in data.
		main.findViewById(R.id.textView2).performClick();
		assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
		assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
		ListView classes = (ListView) main.findViewById(R.id.contact_class_list);
		ListView schools = (ListView) main.findViewById(R.id.contact_school_list);
		assertEquals("实验小学 一年级(1)班", text(row(classes, 0), R.id.contact_class_name));
		assertEquals("第二中学", text(row(schools, 1), R.id.contact_class_name));

		main.findViewById(R.id.textView_me_me).performClick();
		assertEquals(View.VISIBLE, pages.getChildAt(2).getVisibility());
		assertEquals("王建国", text(top, R.id.me_name));
		assertEquals(MOBILE, text(top, R.id.me_txon_no));
		// The newer-version mark on the me page appears only after the version check finishes, so
		// the test waits for it. The me-tab mark is checked afterwards.
		idleUntil(() -> top.findViewById(R.id.iv_newver_prompt).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, top.findViewById(R.id.iv_me_new_prompt).getVisibility());
	}

	@Test
	public void heartbeatReloadsHeadlines() throws Exception {
		login();
		MainActivity main = launch(MainActivity.class, null);
		// settle lets the first headline load finish, so the reload that follows is what changes
		// the badge from 4 to 5.
		settle();
		server.addServiceReply(101, "您好，已处理。");
		// The test zeroes HearbeatInterval and then runs Util.myTimerTask directly, expecting that
		// single run to reload the headlines with the new reply as the service headline's LastMsg.
		app().getLoginResp().HearbeatInterval = 0;
		Util.myTimerTask.run();
		idleUntil(() -> "5".equals(((TextView) main.findViewById(R.id.main_number)).getText().toString()));
		assertEquals("您好，已处理。", app().getHeadlines().getHeadline(1000, 0).LastMsg);
	}
}
