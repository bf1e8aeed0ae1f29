/*
 * Two callbacks that a caller implements to be told before and after a load.
 */
package cn.zalnotix.yxon.data;

public interface LoadListener
{
	void beforeLoad();

	void afterLoad();
}
