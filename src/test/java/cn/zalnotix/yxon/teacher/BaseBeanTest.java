/*
 * Checks how replies become beans: callApi returns a list whose first entry is the Response
 * carrying the code, followed by the parsed beans with their nested lists. It also checks that
 * parseFrom turns JSON bytes into typed fields, dates and nested beans, while leaving keys that
 * are absent unset.
 */
package cn.zalnotix.yxon.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zalnotix.yxon.bean.BaseBean;
import cn.zalnotix.yxon.bean.Department;
import cn.zalnotix.yxon.bean.Response;
import cn.zalnotix.yxon.bean.TopicInfo;

import java.util.List;

import org.junit.Test;

public class BaseBeanTest extends AppTestBase {

	@Test
	public void replyIsReadAsBeansWithTheirNestedLists() {
		login();
		// A Staffs call returns the Response at index 0 and the first Department at index 1, with
		// that department's teachers already parsed into beans.
		List<BaseBean> reply = app().callApi(app().createApiParams("Staffs"));
		assertEquals(0, ((Response) reply.get(0)).getCode());
		Department head = (Department) reply.get(1);
		assertEquals("校长室", head.getName());
		assertEquals("王建国", head.getTeachers().get(0).getName());
		assertEquals(30, head.getTeachers().get(0).getRole());
	}

	@Test
	public void parseFromFillsDatesNestedBeansAndLeavesAbsentKeys() throws Exception {
		TopicInfo t = new TopicInfo();
		// The keys match the bean's capitalised names; Other has no counterpart, so the test also
		// requires parseFrom to pass over unknown keys without failing.
		t.parseFrom(("{\"Id\":7,\"Ts\":1725235200000,\"Images\":[\"/file/img/1.png\"],\"Comments\":[{\"Uid\":102,"
				+ "\"ToName\":\"王建国\",\"Content\":\"收到\"}],\"Sc\":[{\"Name\":\"刘强\",\"Unread\":1}],\"Other\":1}").getBytes("UTF-8"));
		assertEquals(7L, t.getId());
		// A number under Ts becomes a Date with the same milliseconds.
		assertEquals(1725235200000L, t.getTs().getTime());
		assertEquals("/file/img/1.png", t.getImages().get(0));
		assertEquals(102, t.getComments().get(0).getUid());
		assertEquals("王建国", t.getComments().get(0).getToName());
		assertEquals(1, t.getSc().get(0).getUnread());
		// A key that is absent leaves a String field null.
		assertNull(t.getTitle());

		Department d = new Department();
		d.parseFrom("{\"Id\":3}".getBytes("UTF-8"));
		// A list key that is absent leaves an empty list rather than null.
		assertTrue(d.getTeachers().isEmpty());
	}
}
