/*
 * Tests the avatar flow of the personal-details screen. A content provider registered under
 * MediaStore.AUTHORITY answers call() with a file Uri built from its argument, and this is how the
 * camera intent's output Uri is obtained. sheet() opens the photo dialog, taps camera or gallery
 * and returns the request it starts. The test then writes the image that request expects, feeds
 * the results back in turn (capture or pick, then crop) and checks the upload on the server.
 */
package cn.zalnotix.yxon.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.zalnotix.yxon.teacher.AppTestBase;
import cn.zalnotix.yxon.teacher.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MeMsgActivityTest extends AppTestBase {

	/** The system media scanner, which a camera intent's file Uri passes through (targetSdk below 30). */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Puts Uri.fromFile(arg) under EXTRA_STREAM. The other provider methods return null or 0
		 * because nothing else is asked of this provider here.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void sdCard() {
		// External storage must report mounted, and the provider must be in place, before any
		// camera request is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Opens the photo sheet, taps one of its buttons and returns the request it starts. */
	private static IntentForResult sheet(MeMsgActivity me, int button) {
		me.findViewById(R.id.me_msg_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(me).getNextStartedActivityForResult();
	}

	/**
	 * Writes a blank w×h bitmap as a quality-90 JPEG and returns the same path, so callers can
	 * chain the result into File or ExifInterface.
	 */
	private static String jpeg(String path, int w, int h) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	@Test
	public void takenPhotoIsTurnedUprightCroppedAndUploadedAsTheAvatar() throws Exception {
		login();
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.me_layout_top).performClick();
		MeMsgActivity me = follow(main, MeMsgActivity.class);
		IntentForResult camera = sheet(me, R.id.me_photo_take);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written 40 wide and 20 high at exactly the path the camera intent asked
		// for. Its EXIF orientation is then set to rotate 90 degrees.
		String photo = jpeg(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 40, 20);
		ExifInterface exif = new ExifInterface(photo);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// The result carries no data, as with a camera that wrote its picture to EXTRA_OUTPUT.
		shadowOf(me).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The crop request points at the same file. The file now decodes 40 high, so the 40×20
		// picture was rewritten upright as 20×40 before the crop.
		IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData().getPath());
		assertEquals(40, BitmapFactory.decodeFile(photo).getHeight());
		// The crop answers with a 20×20 bitmap in the "data" extra, and that bitmap is what gets
		// uploaded.
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));

		// The upload is asynchronous. The test waits until the avatar URL starts with the server
		// URL, then /file/avatar/, then the teacher Id 101 and a dash.
		idleUntil(() -> app().getTeacher().getAvatarUrl().startsWith(server.url() + "/file/avatar/101-"));
		// The server stores a relative path. Prefixed with the server URL it matches the app's
		// avatar URL, and the stored bytes must decode as an image.
		String path = server.teacher(101).getString("AvatarUrl");
		assertEquals(server.url() + path, app().getTeacher().getAvatarUrl());
		assertNotNull(BitmapFactory.decodeByteArray(server.file(path), 0, server.file(path).length));
	}

	@Test
	public void pickedPhotoGoesToTheCrop() throws Exception {
		login();
		MeMsgActivity me = launch(MeMsgActivity.class, null);
		IntentForResult pick = sheet(me, R.id.me_photo_local);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery answer is a 30×30 JPEG in the cache directory, and its Uri must reach the
		// crop request unchanged.
		Uri picked = Uri.fromFile(new File(jpeg(app().getCacheDir() + "/picked.jpg", 30, 30)));
		shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(me).getNextStartedActivityForResult().intent.getData());
	}
}
