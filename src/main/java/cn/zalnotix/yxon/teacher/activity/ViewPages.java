/*
 * Stacks the given pages in one LinearLayout and shows exactly one of them at a time. Each bottom
 * tab in TABS switches to the page at the same index, and show() colours the active tab and greys
 * the others. Page i is always paired with TABS[i].
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.R;

import java.util.List;

/**
 * 主页面的分页：页面放在容器中，一次显示一页，点击底部标签切换。
 */
public class ViewPages {
	private static final int[] TABS = { R.id.textView1, R.id.textView2, R.id.textView_me_me };
	private Activity activity;
	private List<View> pages;

	public ViewPages(Activity activity, LinearLayout layout, List<View> pages, int startIndex) {
		this.activity = activity;
		this.pages = pages;
		for (View page : pages) {
			// Every page fills the container; the GONE state set by show() is what keeps all but
			// one of them from taking up space.
			layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < TABS.length; i++) {
			// A final copy of i is made so each listener keeps its own index rather than the loop
			// variable.
			final int index = i;
			activity.findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(index);
				}
			});
		}
		show(startIndex);
	}

	/**
	 * Walks all pages and sets each one VISIBLE or GONE, then gives its tab the highlight colour
	 * or gray. For example, show(1) hides pages 0 and 2 and highlights only textView2.
	 */
	private void show(int index) {
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
			((TextView) activity.findViewById(TABS[i])).setTextColor(i == index ? Color.rgb(0x2e, 0x7d, 0x32) : Color.GRAY);
		}
	}
}
