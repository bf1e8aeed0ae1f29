/*
 * A plain holder for stored login fields; only User and Pwd have getters, and the rest are read
 * directly.
 */
package cn.zalnotix.yxon.data;

/**
 * 保存的登录信息，字段即LoginInfo表的列。
 */
public class LoginInfo {
	public String User;
	public String Pwd;
	public String AccessToken;
	public String ClientId;
	public int HearbeatInterval;
	public int Uid;
	public int Ts;

	public String getUser() {
		return User;
	}

	public String getPwd() {
		return Pwd;
	}
}
