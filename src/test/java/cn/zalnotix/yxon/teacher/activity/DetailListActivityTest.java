package cn.zalnotix.yxon.teacher.activity;

import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.comments;
import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.openTopics;
import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.reply;
import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.row;
import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.send;
import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.json.JSONObject;
import org.junit.Test;

public class DetailListActivityTest extends AppTestBase {

	@Test
	public void moreLinkShowsAllCommentsAndReceiptsAndTakesAReply() throws Exception {
		TopicActivity t = openTopics(10);
		send(t, row(t, 0).findViewById(R.id.discuss_btn), "已阅");
		assertEquals(View.GONE, row(t, 0).findViewById(R.id.list_lin_gengduo).getVisibility());
		send(t, row(t, 0).findViewById(R.id.discuss_btn), "谢谢");
		View more = row(t, 0).findViewById(R.id.list_lin_gengduo);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.findViewById(R.id.list_lin_gengduo_button).performClick();

		DetailListActivity d = follow(t, DetailListActivity.class);
		GridView receipts = (GridView) d.findViewById(R.id.dedail_gridView);
		ListView list = (ListView) d.findViewById(R.id.dedail_listView);
		assertEquals(2, receipts.getAdapter().getCount());
		assertEquals("周丽", text(receipts.getAdapter().getView(1, null, receipts), R.id.rec_name));
		assertEquals(4, list.getAdapter().getCount());
		View liu = list.getAdapter().getView(3, null, list);
		assertEquals("刘强∶第三题不会做，明天能讲一下吗？", text(liu, R.id.detail_item_content));

		list.performItemClick(liu, 3, 3);
		assertEquals(View.VISIBLE, d.findViewById(R.id.send_msg_layout).getVisibility());
		reply(d, "好的");
		JSONObject reply = comments(12).getJSONObject(0);
		assertEquals("好的", reply.getString("Content"));
		assertEquals("刘强", reply.getString("ToName"));
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("王建国回复刘强∶好的", text(list.getAdapter().getView(0, null, list), R.id.detail_item_content));
	}
}
