/*
 * Shows the teacher's avatar and name, and lets the avatar be replaced with a camera shot or a
 * gallery picture. The change button opens a bottom dialog. The camera (request 7) writes to a new
 * file under Txon/Camera, and the gallery (request 8) returns a picked URI. Both go to
 * startPhotoZoom, which fixes rotation and starts the system crop (request 9) for a 200 by 200
 * square. The cropped bitmap is uploaded by ImageGuarderlocal, and the returned URL is stored on
 * the teacher, passed to App.notifyAvatarUpdate and shown again.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Student;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class MeMsgActivity extends BaseActivity {

	private ImageView me_msg_image;
	private View me_msg_btn;
	private TextView me_msg_name;
	private Dialog photoDialog;
	private View viewPhoto;
	private Button me_photo_take;
	private Button me_photo_local;
	private Button me_photo_no;
	/**
	 * Path of the file the camera writes to. It is set when the camera is chosen and read back for
	 * request 7. Being static, every instance shares it.
	 */
	public static String mUploadPhotoPath = null;
	private Student student;
	/**
	 * Chooses the upload branch in ImageGuarderlocal: true uses the student field, false the
	 * teacher. The change button sets it to false before opening the dialog.
	 */
	private boolean isstudent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_msg);

		// The order matters: views are found before initData fills them and before setListener
		// attaches to them.
		FindMeMsgId();
		initData();
		setListener();
	}

	private void FindMeMsgId() {
		me_msg_image = (ImageView) findViewById(R.id.me_msg_image);
		me_msg_btn = findViewById(R.id.me_msg_btn);
		me_msg_name = (TextView) findViewById(R.id.me_msg_name);

		((TextView) findViewById(R.id.head_title)).setText("个人信息");
		((TextView) findViewById(R.id.head_back)).setText("我");
	}

	private void setListener() {
		// 更换用户头像
		me_msg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the tap does nothing. Each tap inflates a new dialog view, so
				// viewPhoto must bind its three buttons before the listeners are attached.
				if (Util.isOpenNetwork(MeMsgActivity.this)) {
					isstudent = false;
					viewPhoto = View.inflate(MeMsgActivity.this,
							R.layout.photo_update_show, null);
					photoDialog = new Dialog(MeMsgActivity.this,
							R.style.MyDialogStyleBottom);
					photoDialog.setContentView(viewPhoto);
					photoDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
					photoDialog.show();

					viewPhoto(viewPhoto);

					// 拍照获取头像
					me_photo_take.setOnClickListener(new photoTake());

					// 本地获取头像
					me_photo_local.setOnClickListener(new photoLocal());

					// 取消更换
					me_photo_no.setOnClickListener(new photoNo());
				}
			}
		});
	}

	private void initData() {
		me_msg_name.setText(App.get().getTeacher().Name+"的头像");
		// The teacher's avatar URL goes through Util.Httpurl before it is loaded with App's
		// display options.
		imageLoader.displayImage(Util.Httpurl(App.get().getTeacher().getAvatarUrl()),
				me_msg_image, App.get().getDisplayImageOption());
	}

	// 拍照本地按键
	public void viewPhoto(View view) {
		me_photo_take = (Button) view.findViewById(R.id.me_photo_take);
		me_photo_local = (Button) view.findViewById(R.id.me_photo_local);
		me_photo_no = (Button) view.findViewById(R.id.me_photo_no);
	}

	// 拍照
	class photoTake implements View.OnClickListener {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			// 调用系统的拍照功能...7
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Creates the folder if it is missing, then an empty file with a random UUID name for
			// the camera to write into. Its URI is sent as EXTRA_OUTPUT, and its path stays in
			// mUploadPhotoPath for the result.
			File dir = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/Txon/Camera/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mUploadPhotoPath = Environment.getExternalStorageDirectory()
					.toString() + "/Txon/Camera/" + UUID.randomUUID().toString();
			File mUploadPhotoFile = new File(mUploadPhotoPath);
			if (!mUploadPhotoFile.exists()) {
				try {
					mUploadPhotoFile.createNewFile();
				} catch (IOException e) {
				}
			}
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mUploadPhotoFile));
			startActivityForResult(intent, 7);
		}
	}

	// 本地相册
	class photoLocal implements View.OnClickListener {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			// 调用系统的相册中的图片...8
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent,
					8);
		}
	}

	// 取消选择
	class photoNo implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			photoDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 7 reads the photo from mUploadPhotoPath, not from data. Request 8 needs data for
		// the URI, and 9 needs data for the crop result; both return early when data is null. Both
		// 7 and 8 also require mounted external storage.
		switch (requestCode) {
		case 7:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File mUploadPhotoFile = new File(mUploadPhotoPath);

					startPhotoZoom(Uri.fromFile(mUploadPhotoFile));
				} else {
					Toast.makeText(MeMsgActivity.this, "SD不可用", Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		case 8:// 从相册选择照片上传
			if (data == null)
				return;
			if (resultCode == Activity.RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Uri uriPhoto = data.getData();
					startPhotoZoom(uriPhoto);
				} else {
					Toast.makeText(MeMsgActivity.this, "SD不可用", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Only a non-OK result that still carries data shows this toast; null data has
				// already returned silently.
				Toast.makeText(MeMsgActivity.this, "照片获取失败", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 9:
			if (data == null)
				return;
			saveCropPhoto(data);
			break;
		default:
			break;
		}
	}

	private void startPhotoZoom(Uri uriData) {
		// The rotation is read from the URI's path. When it is non-zero, the file at that path is
		// deleted and rewritten with the bitmap rotated by that degree, before the crop starts.
		String smallImgPath = uriData.getPath();
		// 图片旋转时进行角度修复
		int degree = Util.getBitmapDegree(smallImgPath);
		if (degree != 0) {
			Bitmap bitmap = Util.rotateBitmapByDegree(smallImgPath, degree);
			File oldImgFile = new File(smallImgPath);
			oldImgFile.delete();
			Util.saveBitmapFile(bitmap, smallImgPath);
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriData, "image/*");
		// 裁剪图片设置
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		// return-data asks the crop activity to put the bitmap in the result extras under "data",
		// which saveCropPhoto reads for request 9.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 9);
	}

	/**
	 * 取出裁剪后的照片并上传。
	 */
	private void saveCropPhoto(Intent data) {

		Bundle extras = data.getExtras();
		if (extras != null) {
			// A null bitmap is skipped with no message; only missing extras show the error toast.
			Bitmap bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				uploadPhoto(bitmap);
			}
		} else {
			Toast.makeText(this, "获取裁剪照片错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传头像图
	 * 
	 * @param data 裁剪后的头像
	 */
	private void uploadPhoto(Bitmap data) {
		// Closes the choice dialog that the change button opened, then uploads the bitmap wrapped
		// in a BitmapDrawable off the UI thread.
		photoDialog.dismiss();

		// 上传头像
		ImageGuarderlocal local = new ImageGuarderlocal();
		local.execute(new BitmapDrawable(data));
	}

	/***
	 * 上传图片
	 */
	public class ImageGuarderlocal extends AsyncTask<Drawable, Void, String> {
		@Override
		protected String doInBackground(Drawable... params) {
			// Returns an empty string when there is no network, and onPostExecute skips that
			// value. Otherwise it returns App.uploadAvatar's result after Util.Httpurl.
			if (Util.isOpenNetwork(MeMsgActivity.this)) {
				if (isstudent) {
					return Util.Httpurl(App.get().uploadAvatar(student.getId(),
							params[0], false));
				} else {
					return Util.Httpurl(App.get().uploadAvatar(App.get().getTeacher().Id, params[0], false));
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// In the teacher branch, the URL is stored on the teacher, passed with the teacher's
			// Id to notifyAvatarUpdate, and loaded into the image view here.
			if (result != "") {
				if (isstudent) {
					student.setAvatarUrl(Util.Httpurl(result));
				} else {
					App.get().getTeacher().setAvatarUrl(result);
					App.get().notifyAvatarUpdate(App.get().getTeacher().Id, result);
					imageLoader.displayImage(Util.Httpurl(Util.Httpurl(result)), me_msg_image, App.get().getDisplayImageOption());
				}
			}
		}
	}

	public void back(View view) {
		finish();
	}
}
