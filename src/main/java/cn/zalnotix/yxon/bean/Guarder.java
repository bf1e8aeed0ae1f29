/*
 * A guardian record whose four text fields BaseBean fills from matching JSON keys; they are read
 * through getters.
 */
package cn.zalnotix.yxon.bean;

public class Guarder extends BaseBean {
	public String Name;
	public String RelationName;
	public String Mobile;
	public String AvatarUrl;

	public String getName() {
		return Name;
	}

	public String getRelationName() {
		return RelationName;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}
}
