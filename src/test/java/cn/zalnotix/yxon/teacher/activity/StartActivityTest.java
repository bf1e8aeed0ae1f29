package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import org.junit.Test;

public class StartActivityTest extends AppTestBase {

	private static int shown(StartActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchShowsGuideWhoseButtonOpensLogin() {
		StartActivity start = launch(StartActivity.class, null);
		assertEquals(4, ((LinearLayout) start.findViewById(R.id.linearlayout)).getChildCount());
		assertEquals(R.drawable.huanying_down, shown(start, R.id.button1));

		start.findViewById(R.id.start_ok).performClick();
		follow(start, LoginActivity.class);
	}

	@Test
	public void agreementLinkOpensAgreement() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.start_protocol).performClick();
		follow(start, ProtocolActivity.class);
	}

	@Test
	public void guideDotFollowsThePageShown() {
		StartActivity start = launch(StartActivity.class, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		start.findViewById(R.id.horizontalScrollView1).scrollTo(Util.widthPixels * 2, 0);
		assertEquals(R.drawable.huanying_down, shown(start, R.id.button3));
		assertEquals(R.drawable.huanying_up, shown(start, R.id.button1));
	}

	@Test
	public void uncheckedAgreementKeepsTheGuide() {
		StartActivity start = launch(StartActivity.class, null);
		start.findViewById(R.id.start_isok).performClick();
		start.findViewById(R.id.start_ok).performClick();
		assertEquals(null, shadowOf(start).getNextStartedActivity());
	}
}
