/*
 * Walks from the main screen's class list into the class roster, then into a teacher's details and
 * a student's guardians. It checks the counts and labels, and that the call and SMS sheets start
 * tel: and smsto: intents. The tap and sheet helpers here are reused by the other contact test.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContactListActivityTest extends AppTestBase {

	/** Clicks a row of a list or grid as a user taps it. */
	static void tap(AdapterView<?> list, int pos) {
		// Building the row with a null convertView gives a fresh view; performItemClick then
		// reaches the list's listener with the position also used as the id.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
	}

	/** Opens the call/SMS sheet's button and returns the intent it starts. */
	static Intent sheet(android.app.Activity a, int button) {
		// The sheet is found as the most recent dialog, and since getNextStartedActivity consumes
		// the intent, two calls on one sheet return the intents of the two buttons in turn.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void classRosterOpensTeacherAndGuardianDetails() {
		login();
		MainActivity main = launch(MainActivity.class, null);
		tap((ListView) main.findViewById(R.id.contact_class_list), 0);
		final ContactListActivity roster = follow(main, ContactListActivity.class);
		final GridView tchs = (GridView) roster.findViewById(R.id.contactlist_teacher_gridview);
		// The teacher grid is filled only after the roster loads, so the wait ends once all three
		// teachers are in place.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tchs.getAdapter() != null && tchs.getAdapter().getCount() == 3;
			}
		});
		// The total of six is the three teachers plus the three students.
		assertEquals("班级成员(6人)", text(roster, R.id.head_title));
		assertEquals("老师（3人）", text(roster, R.id.contactlist_teacher_sum));
		assertEquals("学生（3人）", text(roster, R.id.contactlist_student_sum));
		View head = tchs.getAdapter().getView(2, null, tchs);
		assertEquals("陈静", text(head, R.id.contactlist_name));
		// The teacher at index 2 is marked by the banzhuren drawable rather than a gender icon.
		assertEquals(R.drawable.banzhuren, shadowOf(((android.widget.ImageView) head.findViewById(R.id.contactlist_sex)).getDrawable()).getCreatedFromResId());

		tap(tchs, 1);
		TeacherInfoActivity info = follow(roster, TeacherInfoActivity.class);
		assertEquals("张伟", text(info, R.id.teacherinfo_name));
		assertEquals("实验小学", text(info, R.id.teacherinfo_school));
		assertEquals("一年级(1)班", text(info, R.id.teacherinfo_class));
		assertEquals("英语", text(info, R.id.teacherinfo_kemu));
		assertEquals("任课老师", text(info, R.id.teacherinfo_zhiwei));
		info.findViewById(R.id.teacherinfo_dianhua_layout).performClick();
		Intent call = sheet(info, R.id.btn_message_phone);
		// The phone button dials directly with ACTION_CALL, while the message button uses
		// ACTION_SENDTO with smsto:.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		assertEquals("smsto:13800000003", sheet(info, R.id.btn_message_msg).getDataString());

		GridView stus = (GridView) roster.findViewById(R.id.contactlist_student_gridview);
		assertEquals("刘小雨", text(stus.getAdapter().getView(0, null, stus), R.id.contactlist_name));
		tap(stus, 0);
		ParentInfoActivity parents = follow(roster, ParentInfoActivity.class);
		final ListView rows = (ListView) parents.findViewById(R.id.parentinfo_listview);
		// The guardian list also loads asynchronously; two rows are expected for this student.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("刘小雨的奶奶", text(second, R.id.parentinfo_all));
		assertEquals("刘奶奶", text(second, R.id.parentinfo_name));
		assertEquals("13900000002", text(second, R.id.parentinfo_phone));
		// Tapping a guardian row opens the same call/SMS sheet straight away.
		tap(rows, 1);
		Intent sms = sheet(parents, R.id.btn_message_msg);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
	}
}
