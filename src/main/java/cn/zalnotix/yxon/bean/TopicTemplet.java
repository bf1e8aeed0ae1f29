/*
 * Two text fields filled from same-named JSON keys and exposed through getters.
 */
package cn.zalnotix.yxon.bean;

public class TopicTemplet extends BaseBean {
	public String SenderName;
	public String Title;

	public String getSenderName() {
		return SenderName;
	}

	public String getTitle() {
		return Title;
	}
}
