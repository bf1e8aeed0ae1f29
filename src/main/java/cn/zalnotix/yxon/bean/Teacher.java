/*
 * A teacher that BaseBean fills from same-named JSON keys, read through getters; setAvatarUrl lets
 * callers replace the parsed avatar value.
 */
package cn.zalnotix.yxon.bean;

public class Teacher extends BaseBean {
	public int Id;
	public String Name;
	public String Subjects;
	public String Mobile;
	public String AvatarUrl;
	public int Role;
	/** 1男 2女 */
	public int Gender;
	public int SchoolId;
	public String ClassName;
	public String PositionName;
	/**
	 * Starts as an empty string, not null, and keeps that value when the JSON lacks the key or
	 * holds null.
	 */
	public String ClassRoleName = "";

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getSubjects() {
		return Subjects;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}

	public int getRole() {
		return Role;
	}

	public int getGender() {
		return Gender;
	}

	public int getSchoolId() {
		return SchoolId;
	}

	public String getClassName() {
		return ClassName;
	}

	public String getPositionName() {
		return PositionName;
	}

	public String getClassRoleName() {
		return ClassRoleName;
	}
}
