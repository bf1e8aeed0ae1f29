/*
 * A login result filled by BaseBean; only the token and client id have getters, and the interval
 * and Uid are read as fields.
 */
package cn.zalnotix.yxon.bean;

public class LoginResponse extends BaseBean {
	public String AccessToken;
	public String ClientId;
	/** 心跳间隔(秒) */
	public int HearbeatInterval;
	public int Uid;

	public String getAccessToken() {
		return AccessToken;
	}

	public String getClientId() {
		return ClientId;
	}
}
