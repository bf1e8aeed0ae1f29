/*
 * One entry of the home list; Headlines looks entries up by Type and Id, sums MsgUnread, and
 * compares LastMsg and LastTime to detect changes.
 */
package cn.zalnotix.yxon.bean;

public class Headline extends BaseBean {
	/** 10作业 20班级公告 21给任课老师 50学校 100紧急 1000留言 */
	public int Type;
	public int Id;
	public String Name;
	/** 最新一条(HTML) */
	public String LastMsg;
	/** 秒，0为无 */
	public int LastTime;
	public int MsgUnread;
	public int OtherUnread;
	public String Url;

	public int getType() {
		return Type;
	}

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getUrl() {
		return Url;
	}

	public int getOtherUnread() {
		return OtherUnread;
	}
}
