/*
 * Base screen that hands subclasses the shared image loader and registers itself in ActivityList
 * for its lifetime, so ActivityList.exit() can close it.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 各页面的基类：图片加载器，并加入Activity堆栈。
 */
public class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, and removed before super.onDestroy, so the list holds
		// the screen only while it is alive.
		ActivityList.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityList.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
