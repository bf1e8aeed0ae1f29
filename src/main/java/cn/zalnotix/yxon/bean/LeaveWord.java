/*
 * A single message; BaseBean builds Ts from a millisecond timestamp and fills the other fields by
 * name.
 */
package cn.zalnotix.yxon.bean;

import java.util.Date;

public class LeaveWord extends BaseBean {
	public int Id;
	public int Unread;
	/** 1为自己发送 */
	public int Type;
	public String Content;
	public Date Ts;

	public int getType() {
		return Type;
	}

	public String getContent() {
		return Content;
	}

	public Date getTs() {
		return Ts;
	}
}
