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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendMsgActivityTest extends AppTestBase {
	ActivityController<SendMsgActivity> c;
	SendMsgActivity s;

	/** Taps the compose button of the topic list and waits for the template. */
	TopicActivity compose(int type) {
		TopicActivity t = openTopics(type);
		t.findViewById(R.id.head_ok_image).performClick();
		c = Robolectric.buildActivity(SendMsgActivity.class, shadowOf(t).getNextStartedActivity()).setup();
		s = c.get();
		idleUntil(() -> text(s, R.id.send_msg_teacher_name).length() > 0);
		return t;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view as a finger does: a view that is not clickable ignores it. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View labelled(Activity a, String label) {
		ArrayList<View> out = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
		return out.get(0);
	}

	/** Opens the screen the send screen started for a result. */
	<T extends Activity> T child(Class<T> cls) {
		return launch(cls, shadowOf(s).peekNextStartedActivity());
	}

	/** Back on the send screen with what the child (or the given answer) returned. */
	void back(Activity child) {
		back(shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	void back(int code, Intent data) {
		Intent request = shadowOf(s).getNextStartedActivity();
		c.pause();
		shadowOf(s).receiveResult(request, code, data);
		c.resume();
	}

	static void tapRow(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	File image(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new File(path);
	}

	/** Answers the crop screen with the picture it was given, cut down. */
	void cropped() {
		Intent crop = shadowOf(s).peekNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap b = BitmapFactory.decodeFile(crop.getData().getPath());
		back(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(b, 20, 20, false)));
	}

	ViewGroup thumbs() {
		return (ViewGroup) s.findViewById(R.id.setclass_image_layout);
	}

	@Test
	public void composedTopicWithClassesModeSignatureAndPhotoTopsTheList() throws Exception {
		TopicActivity t = compose(10);
		assertEquals("发送班级作业", text(s, R.id.contactlist_title));
		assertEquals("今日作业", text(s, R.id.send_msg_msg_title));
		assertEquals("王建国", text(s, R.id.send_msg_teacher_name));

		s.findViewById(R.id.linearLayout1).performClick();
		MsgSetClassActivity classes = child(MsgSetClassActivity.class);
		ListView rows = (ListView) classes.findViewById(R.id.setclass_listview);
		tapRow(rows, 0);
		assertEquals("确定(3)", text(classes, R.id.setclass_selectok));
		classes.findViewById(R.id.head_ok).performClick();
		assertEquals("确定(5)", text(classes, R.id.setclass_selectok));
		classes.findViewById(R.id.setclass_selectok).performClick();
		back(classes);
		assertEquals("一年级(1)班，一年级(2)班", text(s, R.id.send_msg_classlist_text));

		assertEquals(View.VISIBLE, s.findViewById(R.id.send_msg_fangshi_image).getVisibility());
		s.findViewById(R.id.send_msg_fangshi).performClick();
		MsgSetModeActivity mode = child(MsgSetModeActivity.class);
		((View) mode.findViewById(R.id.msg_image_image30).getParent()).performClick();
		mode.findViewById(R.id.head_back).performClick();
		back(mode);
		assertEquals("幼信客户端,\n30分钟后客户端未接收发送短信", text(s, R.id.send_msg_mode_text));

		s.findViewById(R.id.send_msg_name).performClick();
		MsgSetName name = child(MsgSetName.class);
		((EditText) name.findViewById(R.id.setname_name)).setText("王老师");
		labelled(name, "确定").performClick();
		back(name);
		assertEquals("王老师", text(s, R.id.send_msg_teacher_name));

		s.findViewById(R.id.setclass_add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.me_photo_take).performClick();
		Intent camera = shadowOf(s).peekNextStartedActivity();
		image(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		back(Activity.RESULT_OK, null);
		cropped();
		assertEquals(2, thumbs().getChildCount());

		((EditText) s.findViewById(R.id.send_msg_msg_content)).setText("带好水彩笔");
		tap(s.findViewById(R.id.send_msg_send));
		idleUntil(() -> s.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> topics = server.topics();
		JSONObject sent = topics.get(topics.size() - 1);
		assertEquals("2;1,2", sent.getString("Reciver"));
		assertEquals("王老师", sent.getString("CreatorName"));
		assertEquals(30, sent.getInt("SmsTime"));
		assertEquals("带好水彩笔", sent.getString("Content"));
		String img = sent.getJSONArray("Images").getString(0);
		assertEquals(20, BitmapFactory.decodeByteArray(server.file(img), 0, server.file(img).length).getWidth());
		idleUntil(() -> "今日作业".equals(TopicActivityTest.text(row(t, 0), R.id.title)));
		assertEquals("接收人：一年级(1)班、一年级(2)班", TopicActivityTest.text(row(t, 0), R.id.item_classlist));
	}

	@Test
	public void schoolPickerSendsToDepartmentsAndTheWholeSchool() throws Exception {
		compose(100);
		s.findViewById(R.id.linearLayout1).performClick();
		MsgSetSchoolActicity p = child(MsgSetSchoolActicity.class);
		assertEquals("全校(5)", text(p, R.id.select_all_checkname));
		p.findViewById(R.id.select_all_student).performClick();
		assertEquals("确定(5)", text(p, R.id.setschool_ok));
		tapRow((ListView) p.findViewById(R.id.setschool_listview), 0);
		assertEquals("确定(6)", text(p, R.id.setschool_ok));
		p.findViewById(R.id.setschool_ok).performClick();
		back(p);
		assertEquals("全校学生，校长室", text(s, R.id.send_msg_classlist_text));

		((EditText) s.findViewById(R.id.send_msg_msg_content)).setText("注意防汛");
		tap(s.findViewById(R.id.send_msg_send));
		idleUntil(() -> s.isFinishing());
		JSONObject sent = server.topics().get(server.topics().size() - 1);
		assertEquals("4;1|11;1", sent.getString("Reciver"));
		assertEquals("校长室、实验小学全体", sent.getString("ReceiversDesc"));
	}

	@Test
	public void sendStaysOffUntilReceiversTitleContentAndSignature() {
		login();
		c = Robolectric.buildActivity(SendMsgActivity.class, new Intent(app(), SendMsgActivity.class).putExtra("type", 20)).setup();
		s = c.get();
		View send = s.findViewById(R.id.send_msg_send);
		assertFalse(send.isClickable());
		tap(send);
		idleUntil(() -> text(s, R.id.send_msg_teacher_name).length() > 0);
		((EditText) s.findViewById(R.id.send_msg_msg_content)).setText("明天春游");
		assertFalse(send.isClickable());

		s.findViewById(R.id.linearLayout1).performClick();
		MsgSetClassActivity classes = child(MsgSetClassActivity.class);
		tapRow((ListView) classes.findViewById(R.id.setclass_listview), 1);
		classes.findViewById(R.id.setclass_selectok).performClick();
		back(classes);
		assertTrue(send.isClickable());
		((EditText) s.findViewById(R.id.send_msg_msg_title)).setText(" ");
		assertFalse(send.isClickable());
		((EditText) s.findViewById(R.id.send_msg_msg_title)).setText("春游");
		assertTrue(send.isClickable());
		s.findViewById(R.id.send_msg_name).performClick();
		MsgSetName name = child(MsgSetName.class);
		((EditText) name.findViewById(R.id.setname_name)).setText("");
		labelled(name, "确定").performClick();
		back(name);
		assertFalse(send.isClickable());
		assertEquals(18, server.topics().size());
	}

	@Test
	public void pickedPhotoIsPreviewedAndDeleted() throws Exception {
		compose(20);
		s.findViewById(R.id.setclass_add_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.me_photo_local).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(s).peekNextStartedActivity().getAction());
		back(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(app().getCacheDir() + "/p.png"))));
		cropped();
		assertEquals(2, thumbs().getChildCount());
		thumbs().getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_open_delect_image).performClick();
		assertEquals(1, thumbs().getChildCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
