/*
 * A Button that carries three long values, hideid, ToUid and stuid, each 0 until set; they never
 * affect how the button draws.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button{

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * None of the three values is read inside the class; callers store them and read them back
	 * through the accessors.
	 */
	private long hideid = 0;

	public long getHideid() {
		return hideid;
	}

	public void setHideid(long hideid) {
		this.hideid = hideid;
	}
	private long ToUid = 0;

	public long getToUid() {
		return ToUid;
	}

	public void setToUid(long toUid) {
		ToUid = toUid;
	}
	private long stuid = 0;

	public long getStuid() {
		return stuid;
	}

	public void setStuid(long stuid) {
		this.stuid = stuid;
	}

}
