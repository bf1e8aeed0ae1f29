/*
 * A TextView that adds nothing of its own; its two-argument constructor lets layouts inflate it.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView{

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
