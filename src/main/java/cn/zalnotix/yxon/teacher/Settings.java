/*
 * Public flags; JPushReceiver reads the two prompt flags for notifications.
 */
package cn.zalnotix.yxon.teacher;

public class Settings
{
	public boolean isPromptVoice;
	public boolean isPromptVibrate;
	public boolean isOpenGuarderInfo;
}
