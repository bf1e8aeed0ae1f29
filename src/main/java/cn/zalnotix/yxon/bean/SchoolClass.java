/*
 * A class record with four fields that BaseBean fills from same-named JSON keys; they are exposed
 * through getters.
 */
package cn.zalnotix.yxon.bean;

public class SchoolClass extends BaseBean {
	public int Id;
	public int SchoolId;
	public String Name;
	public int MemberCount;

	public int getId() {
		return Id;
	}

	public int getSchoolId() {
		return SchoolId;
	}

	public String getName() {
		return Name;
	}

	public int getMemberCount() {
		return MemberCount;
	}
}
