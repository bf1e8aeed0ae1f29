/*
 * An ImageView that stores one long, hideid, which starts at 0 and is only kept for callers;
 * drawing is unchanged.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private long hideid = 0;

	public long getHideid() {
		return hideid;
	}

	public void setHideid(long hideid) {
		this.hideid = hideid;
	}

}
