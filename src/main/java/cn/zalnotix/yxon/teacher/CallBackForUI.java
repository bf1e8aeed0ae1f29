/*
 * A single callback that receives a result object of any type.
 */
package cn.zalnotix.yxon.teacher;

public interface CallBackForUI
{
	void onResult(Object obj);
}
