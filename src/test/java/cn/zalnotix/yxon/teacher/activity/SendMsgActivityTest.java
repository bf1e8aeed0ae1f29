/*
 * Tests the compose screen for topics through its child setting screens. open() builds the screen
 * with an ActivityController so that back() can pause it, deliver a child's result and resume it.
 * child() taps a setting row and launches the screen it asked for. sign() and photo() walk the
 * signature screen and the camera, gallery and crop chain. The tests check four things: that the
 * chosen receivers, SMS mode, signature and one photo reach the sent topic and top the topic list;
 * the school picker's counts; when the send button is enabled; and that a failed send goes through
 * on the next tap.
 */
package cn.zalnotix.yxon.teacher.activity;

import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.openTopics;
import static cn.zalnotix.yxon.teacher.activity.TopicActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SendMsgActivityTest extends AppTestBase {
	/**
	 * The controller owns the lifecycle of the screen under test, and s is its activity. open()
	 * sets both, and every other helper uses them.
	 */
	ActivityController<SendMsgActivity> c;
	SendMsgActivity s;

	/** Starts the send screen (from the topic list's compose button when given) and waits for its template. */
	void open(Activity from, Intent intent) {
		// With a topic list given, the test taps its compose button and reuses the intent it
		// started; otherwise the passed intent is used as is.
		if (from != null) {
			from.findViewById(R.id.head_ok_image).performClick();
			intent = shadowOf(from).getNextStartedActivity();
		}
		c = Robolectric.buildActivity(SendMsgActivity.class, intent).setup();
		s = c.get();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	String text(int id) {
		return text(s.findViewById(id));
	}

	void type(int id, String text) {
		((EditText) s.findViewById(id)).setText(text);
	}

	/** Taps the view as a finger does: a view that is not clickable ignores it. */
	static void tap(View v) {
		// A real touch goes through onTouchEvent, which fires a click only on a clickable view.
		// This lets the tests show a disabled send button ignoring a tap, which performClick would
		// not. Idling runs the click posted on ACTION_UP.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row that opens a setting and starts the screen the send screen asked for. */
	<T extends Activity> T child(int row, Class<T> cls) {
		s.findViewById(row).performClick();
		// Peek, not get, leaves the intent queued, so the later back() can take it as the request
		// being answered.
		return launch(cls, shadowOf(s).peekNextStartedActivity());
	}

	/** Back on the send screen with what the child (or the given answer) returned. */
	void back(Activity child) {
		back(shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	void back(int code, Intent data) {
		// Takes the oldest queued request off the queue. Pausing before receiveResult and resuming
		// after matches how the framework delivers results to a paused screen.
		Intent request = shadowOf(s).getNextStartedActivity();
		c.pause();
		shadowOf(s).receiveResult(request, code, data);
		c.resume();
	}

	static void tapRow(ListView list, int pos) {
		// The position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	void sign(String name) {
		MsgSetName n = child(R.id.send_msg_name, MsgSetName.class);
		((EditText) n.findViewById(R.id.setname_name)).setText(name);
		ArrayList<View> ok = new ArrayList<View>();
		// The confirm button has no id used here, so it is found by its text among the window's
		// views.
		n.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		back(n);
	}

	/** Adds a photo: the camera writes the file it was handed, the gallery hands one back; then the crop. */
	void photo(int source) throws Exception {
		// The camera writes its picture to the file named in EXTRA_OUTPUT and returns no data. The
		// gallery returns the Uri of p.png in the cache. Either way the picture is a 30×30 PNG.
		s.findViewById(R.id.setclass_add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		Intent i = shadowOf(s).peekNextStartedActivity();
		boolean camera = source == R.id.me_photo_take;
		File f = camera ? new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()) : new File(app().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The first back() answers the capture or pick request. The second answers the crop
		// request that s starts next, with a 20×20 scaled copy of the picture.
		back(Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(f)));
		byte[] b = Files.readAllBytes(f.toPath());
		back(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(b, 0, b.length), 20, 20, false)));
	}

	/**
	 * Fills the content, taps send like a finger, waits for the screen to finish and returns the
	 * newest topic stored on the server.
	 */
	JSONObject sent(String content) {
		type(R.id.send_msg_msg_content, content);
		tap(s.findViewById(R.id.send_msg_send));
		idleUntil(() -> s.isFinishing());
		return server.topics().get(server.topics().size() - 1);
	}

	@Test
	public void composedTopicWithClassesModeSignatureAndPhotoTopsTheList() throws Exception {
		TopicActivity t = openTopics(10);
		open(t, null);
		idleUntil(() -> text(R.id.send_msg_teacher_name).equals("王建国"));
		assertEquals("今日作业", text(R.id.send_msg_msg_title));

		MsgSetClassActivity classes = child(R.id.linearLayout1, MsgSetClassActivity.class);
		tapRow((ListView) classes.findViewById(R.id.setclass_listview), 0);
		View ok = classes.findViewById(R.id.setclass_selectok);
		// Picking row 0 shows a count of 3. The header's select-all raises it to 5, and the two
		// class names are then joined on the send screen.
		assertEquals("确定(3)", text(ok));
		classes.findViewById(R.id.head_ok).performClick();
		assertEquals("确定(5)", text(ok));
		ok.performClick();
		back(classes);
		assertEquals("一年级(1)班，一年级(2)班", text(R.id.send_msg_classlist_text));

		assertEquals(View.VISIBLE, s.findViewById(R.id.send_msg_fangshi_image).getVisibility());
		MsgSetModeActivity mode = child(R.id.send_msg_fangshi, MsgSetModeActivity.class);
		((View) mode.findViewById(R.id.msg_image_image30).getParent()).performClick();
		mode.findViewById(R.id.head_back).performClick();
		back(mode);
		assertEquals("幼信客户端,\n30分钟后客户端未接收发送短信", text(R.id.send_msg_mode_text));
		sign("王老师");

		ViewGroup thumbs = (ViewGroup) s.findViewById(R.id.setclass_image_layout);
		// A gallery photo is added and then deleted through its thumbnail's dialog, leaving 1
		// child. A camera photo then brings the count to 2.
		photo(R.id.me_photo_local);
		thumbs.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_open_delect_image).performClick();
		assertEquals(1, thumbs.getChildCount());
		// The camera path needs the media provider, and this class installs it only here.
		Robolectric.setupContentProvider(MeMsgActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
		photo(R.id.me_photo_take);
		assertEquals(2, thumbs.getChildCount());

		JSONObject sent = sent("带好水彩笔");
		// The sent topic carries the receivers, the signature, an SmsTime of 30 from the mode
		// screen and exactly one image. That image is 20 wide, as the crop returned.
		assertEquals("2;1,2", sent.getString("Reciver"));
		assertEquals("王老师", sent.getString("CreatorName"));
		assertEquals(30, sent.getInt("SmsTime"));
		assertEquals(1, sent.getJSONArray("Images").length());
		byte[] img = server.file(sent.getJSONArray("Images").getString(0));
		assertEquals(20, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
		// The new topic appears asynchronously as row 0 of the topic list.
		idleUntil(() -> "今日作业".equals(text(row(t, 0), R.id.title)));
		assertEquals("带好水彩笔", text(row(t, 0), R.id.conent));
	}

	@Test
	public void schoolPickerSendsToDepartmentsAndTheWholeSchool() throws Exception {
		open(openTopics(100), null);
		MsgSetSchoolActicity p = child(R.id.linearLayout1, MsgSetSchoolActicity.class);
		View ok = p.findViewById(R.id.setschool_ok);
		assertEquals("全校(5)", text(p.findViewById(R.id.select_all_checkname)));
		// Selecting the whole school gives 5, and adding department row 0 gives 6. Both then show
		// in the receiver text and in the sent topic's ReceiversDesc.
		p.findViewById(R.id.select_all_student).performClick();
		assertEquals("确定(5)", text(ok));
		tapRow((ListView) p.findViewById(R.id.setschool_listview), 0);
		assertEquals("确定(6)", text(ok));
		ok.performClick();
		back(p);
		assertEquals("全校学生，校长室", text(R.id.send_msg_classlist_text));
		idleUntil(() -> text(R.id.send_msg_msg_title).equals("安全提醒"));

		JSONObject sent = sent("注意防汛");
		assertEquals("4;1|11;1", sent.getString("Reciver"));
		assertEquals("校长室、实验小学全体", sent.getString("ReceiversDesc"));
	}

	@Test
	public void sendStaysOffUntilReceiversTitleContentAndSignature() {
		login();
		open(null, new Intent(app(), SendMsgActivity.class));
		View send = s.findViewById(R.id.send_msg_send);
		// With nothing chosen, send is unclickable and a tap does nothing. Content and the
		// template title alone do not enable it.
		assertFalse(send.isClickable());
		tap(send);
		type(R.id.send_msg_msg_content, "明天春游");
		idleUntil(() -> text(R.id.send_msg_msg_title).length() > 0);
		assertFalse(send.isClickable());

		MsgSetClassActivity classes = child(R.id.linearLayout1, MsgSetClassActivity.class);
		tapRow((ListView) classes.findViewById(R.id.setclass_listview), 1);
		classes.findViewById(R.id.setclass_selectok).performClick();
		back(classes);
		assertEquals("一年级(2)班", text(R.id.send_msg_classlist_text));
		// Choosing a class enables send. A blank title or an empty signature disables it again,
		// and the server still holds its 18 topics, so nothing was sent.
		assertTrue(send.isClickable());
		type(R.id.send_msg_msg_title, " ");
		assertFalse(send.isClickable());
		type(R.id.send_msg_msg_title, "春游");
		sign("");
		assertFalse(send.isClickable());
		assertEquals(18, server.topics().size());
	}

	@Test
	public void selectAllBeforeClassesOrDepartmentsArriveSelectsNothing() {
		// The paused executor holds every background task, so the class and department lists never
		// load. Select-all then has nothing to select and keeps its label. The finally block
		// restores the executor for later tests.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			app().login(MOBILE, PASSWORD, 480, 800);
			MsgSetClassActivity classes = launch(MsgSetClassActivity.class, new Intent(app(), MsgSetClassActivity.class).putExtra("type", 10));
			classes.findViewById(R.id.head_ok).performClick();
			assertEquals("全选", text(classes.findViewById(R.id.head_ok)));
			MsgSetSchoolActicity school = launch(MsgSetSchoolActicity.class, new Intent(app(), MsgSetSchoolActicity.class).putExtra("type", 100));
			school.findViewById(R.id.head_ok).performClick();
			assertEquals("全选", text(school.findViewById(R.id.head_ok)));
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void sendThatFailedGoesThroughWithItsPhotoOnTheNextTap() throws Exception {
		login();
		open(null, new Intent(app(), SendMsgActivity.class));
		// The test waits for both the template title and the teacher's name to load before picking
		// a class and a photo.
		idleUntil(() -> text(R.id.send_msg_msg_title).length() > 0 && text(R.id.send_msg_teacher_name).length() > 0);
		MsgSetClassActivity classes = child(R.id.linearLayout1, MsgSetClassActivity.class);
		tapRow((ListView) classes.findViewById(R.id.setclass_listview), 1);
		classes.findViewById(R.id.setclass_selectok).performClick();
		back(classes);
		photo(R.id.me_photo_local);
		type(R.id.send_msg_msg_content, "明天春游");
		// Background work runs step by step: the session expires after the upload, before the topic is sent.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			// Each attempt alternates runAll with an idle of the main looper twice, so both
			// background steps and the main-thread work between them finish before the toast is
			// read. The first attempt reports failure, and the second, with the same photo,
			// succeeds.
			for (int attempt = 0; attempt < 2; attempt++) {
				tap(s.findViewById(R.id.send_msg_send));
				background.runAll();
				if (attempt == 0) {
					server.expireTokens();
				}
				shadowOf(Looper.getMainLooper()).idle();
				background.runAll();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(attempt == 0 ? "发送失败" : "发送成功", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// After success the screen finishes. The newest server topic holds exactly one image, so
		// the retry neither lost nor repeated the photo.
		assertTrue(s.isFinishing());
		assertEquals(1, server.topics().get(server.topics().size() - 1).getJSONArray("Images").length());
	}
}
