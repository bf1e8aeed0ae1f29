/*
 * A department parsed by BaseBean; when the JSON has a Teachers array, each element is filled into
 * a new Teacher and the result replaces the default empty list.
 */
package cn.zalnotix.yxon.bean;

import java.util.ArrayList;
import java.util.List;

public class Department extends BaseBean {
	public int Id;
	public String Name;
	public int MemberCount;
	public List<Teacher> Teachers = new ArrayList<Teacher>();

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public int getMemberCount() {
		return MemberCount;
	}

	public List<Teacher> getTeachers() {
		return Teachers;
	}
}
