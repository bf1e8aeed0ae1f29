/*
 * A student filled from JSON by BaseBean; setAvatarUrl is the only setter and lets callers replace
 * the parsed avatar value.
 */
package cn.zalnotix.yxon.bean;

public class Student extends BaseBean {
	public int Id;
	public String Name;
	public int Gender;
	public String AvatarUrl;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public int getGender() {
		return Gender;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}
}
