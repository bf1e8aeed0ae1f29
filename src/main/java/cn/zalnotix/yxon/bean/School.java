/*
 * School details that BaseBean fills from JSON keys matching the field names; the getters return 0
 * or null for keys that were absent.
 */
package cn.zalnotix.yxon.bean;

public class School extends BaseBean {
	public int Id;
	public String Name;
	public String DescUrl;
	public int SupportedSms;
	public int StuCount;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getDescUrl() {
		return DescUrl;
	}

	public int getSupportedSms() {
		return SupportedSms;
	}

	public int getStuCount() {
		return StuCount;
	}
}
