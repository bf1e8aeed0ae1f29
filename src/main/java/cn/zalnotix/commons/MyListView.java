/*
 * Replaces the height limit given to ListView's measuring with a huge AT_MOST limit, so the list
 * measures every row and reports that total height.
 */
package cn.zalnotix.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that takes the full height of its content, so it can sit inside a scroll view. */
public class MyListView extends ListView{

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
