/*
 * Robolectric tests for the customer-service message screen, which is reached from the main
 * headline list. open() finds the headline of Type 1000, taps it and takes the screen it starts;
 * rows() gives the message adapter without the list's header wrapper. The tests check four things:
 * the first page of ten messages, unread counts being cleared both in the app and on the server,
 * sending with blank input refused, and time labels grouped within five minutes. They also check
 * that a later open appends newer messages by Id, and that a failed load still reaches afterLoad.
 */
package cn.zalnotix.yxon.teacher.activity;

import static cn.zalnotix.yxon.teacher.activity.ContactListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.zalnotix.yxon.bean.LeaveWord;
import cn.zalnotix.yxon.data.LoadListener;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LeaveWordActivityTest extends AppTestBase {

	/**
	 * Scans headline positions upward from 0 until one has Type 1000. The loop has no upper bound,
	 * so the logged-in fixture must contain such a headline.
	 */
	private static LeaveWordActivity open() {
		MainActivity main = launch(MainActivity.class, null);
		ListView heads = (ListView) main.findViewById(R.id.txon_lv);
		int pos = 0;
		while (app().getHeadlines().getHeadline(pos).Type != 1000) {
			pos++;
		}
		tap(heads, pos);
		return follow(main, LeaveWordActivity.class);
	}

	/**
	 * The list view wraps its adapter in a HeaderViewListAdapter. Unwrapping it makes position 0
	 * the first message rather than the header row.
	 */
	private static ListAdapter rows(LeaveWordActivity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.xListView)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void conversationSendsAndClearsUnread() throws Exception {
		login();
		LeaveWordActivity lw = open();
		final ListAdapter rows = rows(lw);
		// Loading is asynchronous, so the test waits for the full first page of 10 rows before it
		// reads any row.
		idleUntil(() -> rows.getCount() == 10);
		assertEquals("客服留言", text(lw, R.id.head_title));
		// Opening the screen alone drops the service headline's local unread count to zero. The
		// next line waits for the server's record at index 11 to show Unread 0 as well, because
		// that update arrives later.
		assertEquals(0, app().getHeadlines().getHeadline(1000, 0).MsgUnread);
		idleUntil(() -> server.leaveWords().get(11).getInt("Unread") == 0);
		// Row 0 is the teacher's own message and its layout has a name view. Row 9 is a service
		// reply whose layout has none, but it does show its send time.
		View own = rows.getView(0, null, null), reply = rows.getView(9, null, null);
		assertEquals("好的，谢谢。", text(own, R.id.tv_chatcontent));
		assertNotNull(own.findViewById(R.id.tv_name));
		assertNull(reply.findViewById(R.id.tv_name));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.tv_sendtime).getVisibility());
		// A touch on the list closes the keyboard.
		lw.findViewById(R.id.xListView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));

		// Whitespace-only input must send nothing: after settle the server still holds its 12
		// records.
		EditText edit = (EditText) lw.findViewById(R.id.send_msg);
		edit.setText("  ");
		lw.findViewById(R.id.send).performClick();
		settle();
		assertEquals(12, server.leaveWords().size());

		// A real send shows the confirmation toast, appends row 10 (11 rows in all), empties the
		// input, and stores the text as the server's 13th record (index 12).
		edit.setText("怎么导出名单？");
		lw.findViewById(R.id.send).performClick();
		idleUntil(() -> "留言已发送，客服会尽快回复您。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows.getCount());
		assertEquals("", edit.getText().toString());
		assertEquals("怎么导出名单？", server.leaveWords().get(12).getString("Content"));
		assertEquals("怎么导出名单？", text(rows.getView(10, null, null), R.id.tv_chatcontent));

		// A second message within five minutes shows no time of its own.
		edit.setText("谢谢");
		lw.findViewById(R.id.send).performClick();
		idleUntil(() -> rows.getCount() == 12);
		// The first new message keeps its visible time while the second, sent moments later, hides
		// its own.
		assertEquals(View.VISIBLE, rows.getView(10, null, null).findViewById(R.id.tv_sendtime).getVisibility());
		assertEquals(View.GONE, rows.getView(11, null, null).findViewById(R.id.tv_sendtime).getVisibility());
	}

	@Test
	public void firstOpenTakesTheOlderPageLaterOpensTheNewer() throws Exception {
		login();
		final LeaveWordActivity first = open();
		idleUntil(() -> rows(first).getCount() == 10);
		List<LeaveWord> words = app().getLeaveWordList().get();
		assertEquals(3, words.get(0).Id);
		assertEquals(12, words.get(9).Id);

		JSONObject reply = server.addServiceReply(101, "名单在网页端导出。");
		// The first screen is finished so that open() launches a fresh screen, which loads again.
		first.finish();
		final LeaveWordActivity again = open();
		idleUntil(() -> rows(again).getCount() == 11);
		assertEquals(reply.getInt("Id"), words.get(10).Id);
		assertEquals("名单在网页端导出。", text(rows(again).getView(10, null, null), R.id.tv_chatcontent));
	}

	@Test
	public void failedLoadStillEndsTheListenersLoading() {
		login();
		server.expireTokens();
		final boolean[] ended = { false };
		app().getLeaveWordList().load(true, new LoadListener() {
			public void beforeLoad() {
			}

			public void afterLoad() {
				ended[0] = true;
			}
		});
		idleUntil(() -> ended[0]);
	}
}
