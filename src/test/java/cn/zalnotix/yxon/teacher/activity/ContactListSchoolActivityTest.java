/*
 * Opens the school staff list from the main screen and checks its departments, the counts that
 * include a teacher who belongs to two departments, and that a cell in a department grid opens the
 * teacher's details with the back label naming the staff screen.
 */
package cn.zalnotix.yxon.teacher.activity;

import static cn.zalnotix.yxon.teacher.activity.ContactListActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.junit.Test;

public class ContactListSchoolActivityTest extends AppTestBase {

	@Test
	public void schoolStaffByDepartmentOpensTeacher() {
		login();
		MainActivity main = launch(MainActivity.class, null);
		tap((ListView) main.findViewById(R.id.contact_school_list), 0);
		final ContactListSchoolActivity staff = follow(main, ContactListSchoolActivity.class);
		// 王建国 is in two departments and counts in both.
		idleUntil(() -> "老师成员(5人)".equals(text(staff, R.id.head_title)));
		ListView rows = (ListView) staff.findViewById(R.id.school_listview);
		// The list holds one row per department, three in all.
		assertEquals(3, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("语文组(2人)", text(row, R.id.school_item_title));
		GridView grid = (GridView) row.findViewById(R.id.school_item_gridview);
		// The second department's grid lists its teachers in order; index 1 is the one opened
		// below.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("陈静", text(cell, R.id.contactlist_name));

		// Cells handle their own clicks, so a plain performClick is enough here instead of an item
		// click on the grid.
		cell.performClick();
		TeacherInfoActivity info = follow(staff, TeacherInfoActivity.class);
		assertEquals("陈静", text(info, R.id.teacherinfo_name));
		assertEquals("实验小学", text(info, R.id.teacherinfo_school));
		assertEquals("一年级(1)班", text(info, R.id.teacherinfo_class));
		assertEquals("13800000004", text(info, R.id.teacherinfo_dianhua));
		// The back label repeats the title of the screen the details were opened from.
		assertEquals("老师成员", text(info, R.id.head_back));
	}
}
