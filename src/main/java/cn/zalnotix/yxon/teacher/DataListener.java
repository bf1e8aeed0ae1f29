/*
 * Receives data, avatar and error notices, keyed by data type.
 */
package cn.zalnotix.yxon.teacher;

public interface DataListener
{
	void onDataUpdate(int type);
	void onAvatarUpdate();
	void onDataError(int type, int error);
}
