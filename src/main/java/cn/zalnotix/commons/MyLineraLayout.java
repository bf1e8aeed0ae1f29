/*
 * A LinearLayout that also carries two caller-set long values, hideid and ToUid, both starting at
 * 0; it adds no layout or drawing behavior of its own.
 */
package cn.zalnotix.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLineraLayout extends LinearLayout{
	
	public MyLineraLayout(Context context) {
		super(context);
	}

	public MyLineraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * SuppressLint("NewApi") only silences lint's API-level check on this three-argument super
	 * constructor.
	 */
	@SuppressLint("NewApi")
	public MyLineraLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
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
	


	
}
