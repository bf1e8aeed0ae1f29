/*
 * Keeps every open screen in one process-wide list so that exit() can finish them all at once;
 * BaseActivity adds and removes entries as screens are created and destroyed.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打开的Activity堆栈，退出时全部关闭。
 */
public class ActivityList {
	private static ActivityList instance = new ActivityList();
	/**
	 * The copy-on-write list lets exit() walk over a snapshot, so a removeActivity call made
	 * during the loop cannot break the iteration.
	 */
	private List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	public static ActivityList getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing afterwards empties the list even for screens whose onDestroy has not yet run to
		// remove them.
		activities.clear();
	}
}
