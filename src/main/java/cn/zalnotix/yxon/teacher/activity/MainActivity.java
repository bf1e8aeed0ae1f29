/*
 * Hosts the three main pages in a pager and keeps their badges and prompts current with data from
 * App. onCreate adds itself to ActivityList, builds the pages, sends a first login and headline
 * update, and then registers as App's data listener; onDestroy removes the listener. Each update
 * redraws the unread badge for headline updates and then passes every category to all three pages.
 * Resume refreshes the badge, forwards to JPush and asks App to load headlines.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.zalnotix.commons.BadgeView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

import java.util.Arrays;

public class MainActivity extends InstrumentedActivity implements DataListener {
	private HeadlinesView headlinesView;
	private ContactView contactView;
	private MeView meView;
	private BadgeView bvTotalUnread;
	private ImageView ivMeNewPrompt;
	private long mExitTime;
	private ImageView ivmainOtherUnreadPrompt;
	/**
	 * Window in ms in which a second back press counts as the exit press.
	 */
	private static final int INTERVAL = 2000;
	public static String mUploadPhotoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.get().isLoadData(this);

		// 添加Activity到堆栈
		ActivityList.getInstance().addActivity(this);

		setContentView(R.layout.activity_main);
		bvTotalUnread = (BadgeView) findViewById(R.id.main_number);
		ivmainOtherUnreadPrompt = (ImageView) findViewById(R.id.iv_main_otherunread_prompt);
		ivMeNewPrompt = (ImageView) findViewById(R.id.iv_me_new_prompt);

		// 初始化各页面
		headlinesView = new HeadlinesView(this);
		contactView = new ContactView(this);
		meView = new MeView(this);
		new ViewPages(this, (LinearLayout) findViewById(R.id.page_linearLayout),
				Arrays.asList(new View[] { headlinesView.view, contactView.view,
						meView.view }), 0);

		// The pages exist by now, so these first updates reach them before the listener registered
		// next starts delivering App's updates.
		onDataUpdate(Constants.TYPE_LOGIN);
		onDataUpdate(Constants.TYPE_HEADLINE);

		App.get().addDataListener(this);
	}

	@Override
	public void onBackPressed() {
		// A second press within INTERVAL opens the home screen instead of finishing, so this
		// activity stays alive.
		if (System.currentTimeMillis() - mExitTime > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the badge from the data already held, then calls App.LoadHeadline on every
		// resume.
		onDataUpdate(Constants.TYPE_HEADLINE);
		JPushInterface.onResume(this);
		
		App.get().LoadHeadline();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public void onAvatarUpdate() {
		headlinesView.onAvatarUpdate();
		contactView.onAvatarUpdate();
		meView.onAvatarUpdate();
	}

	@Override
	public void onDataUpdate(int category) {
		if (category == Constants.TYPE_HEADLINE) {
			ivmainOtherUnreadPrompt.setVisibility(View.GONE);
			// Only the display is capped at 99: 150 shows "99+", 7 shows "7", and 0 hides the
			// badge. At 0 the dot appears only if hasOtherUnread is true; it is hidden first, so
			// any count above zero leaves it off.
			final int count = App.get().getHeadlines().getTotalUnreadCount();
			if (count > 99) {
				bvTotalUnread.setVisibility(View.VISIBLE);
				bvTotalUnread.setText("99+");
			} else if (count > 0) {
				bvTotalUnread.setVisibility(View.VISIBLE);
				bvTotalUnread.setText(String.valueOf(count));
			} else {
				bvTotalUnread.setVisibility(View.GONE);
				if (App.get().getHeadlines().hasOtherUnread()) {
					ivmainOtherUnreadPrompt.setVisibility(View.VISIBLE);
				}
			}
		}
		headlinesView.onDataUpdate(category);
		contactView.onDataUpdate(category);
		meView.onDataUpdate(category);
		// Checked after meView has handled the update, so the prompt reflects its newest state.
		ivMeNewPrompt.setVisibility(meView.hasNewPrompt() ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onDataError(int category, int error) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.get().removeDataListener(this);
		// Clears the static HeadlinesView.instance only when it still points back to this
		// activity, so one owned by a newer MainActivity is kept.
		if (HeadlinesView.instance != null && HeadlinesView.instance.mainActivity == this) {
			HeadlinesView.instance = null;
		}
	}
}
