package cn.zalnotix.yxon.teacher.activity;

import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.openHeadline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppTestBase {

	static String loaded(WebViewActivity w) {
		return shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void newsPageLoadsWithTheTokenClearsUnreadOpensTheSchoolPageAndFallsBackToTheErrorPage() throws Exception {
		app().login("13800000002", PASSWORD, 480, 800);
		assertEquals(1, app().getHeadlines().getHeadline(50, 1).MsgUnread);
		WebViewActivity news = openHeadline(50, WebViewActivity.class);
		String token = app().getLoginResp().getAccessToken();
		assertEquals(server.url() + "/web/news?SchoolId=1&Token=" + token, loaded(news));
		assertEquals("学校新闻", ((TextView) news.findViewById(R.id.head_title)).getText().toString());
		assertEquals(0, app().getHeadlines().getHeadline(50, 1).MsgUnread);
		idleUntil(() -> server.topics().get(16).getJSONArray("ReadBy").toString().contains("102"));

		news.findViewById(R.id.head_ok_image).performClick();
		WebViewActivity school = follow(news, WebViewActivity.class);
		assertEquals(server.url() + "/web/school?Id=1&Token=" + token, loaded(school));
		assertEquals("返回", ((TextView) school.findViewById(R.id.head_back)).getText().toString());
		assertEquals(View.GONE, school.findViewById(R.id.head_ok_image).getVisibility());

		WebView web = (WebView) news.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", loaded(news));
		assertEquals("file:///android_asset/error.html", loaded(news));
		assertTrue(new Scanner(app().getAssets().open("error.html")).useDelimiter("\\A").next().contains("<html"));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", loaded(news));
		assertEquals("请求数据失败！", ShadowToast.getTextOfLatestToast());
	}
}
