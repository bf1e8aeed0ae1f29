/*
 * Android screen where a teacher writes a message (title, content, signature, receivers, optional
 * photos) and sends it. Text watchers and every returning child screen call panduan, which enables
 * the send button only when all required fields are filled. Receivers, delivery mode and signature
 * come back from child activities through custom result codes in onActivityResult, while camera or
 * gallery photos are cropped and added as thumbnails. send shows a progress dialog and calls
 * imageupload, which requests a URL for each thumbnail through App; image_upload collects the URLs
 * through the static activity reference and calls sendMsg once it has one per thumbnail.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.School;
import cn.zalnotix.yxon.bean.TopicInfo;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SendMsgActivity extends BaseActivity implements OnClickListener {
	private TextView send_msg_classlist_text;
	private TextView send_msg_mode_text;
	private TextView send_msg_teacher_name;
	private EditText title;
	private EditText content;
	private List<Integer> classList;
	private List<String> classList_nameList;
	/**
	 * Setmode, setclass and setname are compared with the resultCode in onActivityResult, not the
	 * request code; the child screens all use request code 1.
	 */
	public static final int Setmode = -20;
	private int time_mode;
	public static final int setclass = -10;
	public static final int setname = -30;
	/**
	 * Set in onCreate and cleared in onDestroy, so the static image_upload can reach the live
	 * screen; while it is null, incoming URLs are dropped.
	 */
	private static SendMsgActivity activity;
	private ProgressDialog progressDialog;

	/**
	 * Appends the URL and sends only when the URL count equals the thumbnail count; with 3
	 * thumbnails, the third URL to arrive triggers sendMsg.
	 */
	public static void image_upload(String image_urlString) {
		if (activity != null) {
			activity.imageList.add(image_urlString);
			if (activity.imageList.size() == activity.imageViews.size()) {
				activity.sendMsg();
			}
		}

	}

	/**
	 * URLs in arrival order; cleared at the start of each imageupload so a retried send starts
	 * from zero.
	 */
	private List<String> imageList = new ArrayList<String>();
	// 照片
	private View viewPhoto;
	private Dialog photoDialog;
	private File file;
	private LinearLayout setclass_image_layout;
	private ImageView setclass_add_image;
	/**
	 * Thumbnails in display order; its size is also the insertion index used in uploadPhoto.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private static final int PHOTO_REQUEST_CUT = 3;

	private Dialog exitDialog;
	/**
	 * Chooses the template loaded in onCreate, the receiver prefix and picker screen, and the
	 * topic list refreshed after a successful send.
	 */
	private int type = Constants.TYPE_HOMEWORK;
	/**
	 * Width is the image row width minus jianju (40 dp); each square is Width / 5 with a left
	 * margin of jianju / 4, so if the row is 1080 px and jianju is 120 px, squares are 192 px with
	 * 30 px margins.
	 */
	int Width = 0;
	int jianju = 0;

	/**
	 * -1 means no whole-school choice; any other value alone satisfies panduan and is appended to
	 * the receiver string as "|11;" plus the value.
	 */
	private int check_all = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_sendmsg);
		send_msg_classlist_text = (TextView) findViewById(R.id.send_msg_classlist_text);
		send_msg_mode_text = (TextView) findViewById(R.id.send_msg_mode_text);
		send_msg_teacher_name = (TextView) findViewById(R.id.send_msg_teacher_name);
		title = (EditText) findViewById(R.id.send_msg_msg_title);
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				panduan();
				TextView send_msg_title_sum = (TextView) findViewById(R.id.send_msg_title_sum);
				// Remaining characters out of 30; a 12-character title shows 18.
				send_msg_title_sum.setText(30
						- title.getText().toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		content = (EditText) findViewById(R.id.send_msg_msg_content);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TextView send_msg_content_sum = (TextView) findViewById(R.id.send_msg_content_sum);
				// Remaining characters out of 320, counted the same way as the title.
				send_msg_content_sum.setText(320
						- content.getText().toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				panduan();
			}
		});
		// Read before the AsyncTask starts, because the template lookup uses it.
		type = getIntent().getIntExtra("type", Constants.TYPE_HOMEWORK);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Loads the template in the background into a field on App; onPostExecute reads it
				// back on the UI thread.
				App.get().topictemplet = App.get().getTopicTemplet(type);
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				if (App.get().topictemplet != null) {
					send_msg_teacher_name.setText(App.get().topictemplet
							.getSenderName());
					// Setting the title fires its watcher, so panduan re-runs with the loaded
					// text.
					title.setText(App.get().topictemplet.getTitle());
				} else {
					send_msg_teacher_name.setText(App.get().getTeacher()
							.getName());
				}
			}
		}.execute();

		setclass_image_layout = (LinearLayout) findViewById(R.id.setclass_image_layout);
		setclass_add_image = (ImageView) findViewById(R.id.setclass_add_image);
		setclass_add_image.setOnClickListener(this);
		// Runs on every layout pass and sizes the add button to match the thumbnail squares built
		// in uploadPhoto.
		setclass_image_layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Width = setclass_image_layout.getWidth();
						jianju = Util.dip_px(40.0);
						Width = Width - jianju;
						// Setting equal params again would request yet another layout pass.
						LayoutParams old = (LayoutParams) setclass_add_image.getLayoutParams();
						if (old.width == Width / 5 && old.leftMargin == jianju / 4) {
							return;
						}
						LayoutParams params = new LayoutParams(Width / 5,
								Width / 5);
						params.setMargins(jianju / 4, 0, 0, 0);
						setclass_add_image.setLayoutParams(params);
					}
				});
		String titleString = getIntent().getStringExtra("title");
		TextView textView = (TextView) findViewById(R.id.contactlist_title);
		// Heading is the word for "send" followed by the title extra from the caller.
		textView.setText("发送" + titleString);

		// Only a matching school with a supported flag of 1 shows the delivery-mode arrow and sets
		// booleansms, which fangshi checks.
		for (School school : App.get().getSchool()) {
			if (school.Id == App.get().getTeacher().getSchoolId()) {
				if (school.getSupportedSms() == 1) {
					booleansms = true;
					findViewById(R.id.send_msg_fangshi_image).setVisibility(
							View.VISIBLE);
					break;
				}
			}
		}
		// Initial check, so the button starts greyed until receivers, title, content and signature
		// exist.
		panduan();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compared with this so that a newer instance's reference, set in its onCreate, is not
		// cleared by an older instance being destroyed.
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * Checks receivers, then title, content and signature; the first failure greys the button
	 * (#818181) and makes it unclickable. Trimmed text is used, so whitespace-only input fails,
	 * and receivers pass with a non-empty classList or a check_all other than -1.
	 */
	private void panduan() {
		TextView send_msg_send = (TextView) findViewById(R.id.send_msg_send);
		if ((classList == null || classList.size() < 1) && check_all == -1) {
			send_msg_send.setTextColor(Color.parseColor("#818181"));
			send_msg_send.setClickable(false);
			return;
		}
		if (title.getText() == null
				|| title.getText().toString().trim().length() < 1) {
			send_msg_send.setTextColor(Color.parseColor("#818181"));
			send_msg_send.setClickable(false);
			return;
		}
		if (content.getText() == null
				|| content.getText().toString().trim().length() < 1) {
			send_msg_send.setTextColor(Color.parseColor("#818181"));
			send_msg_send.setClickable(false);
			return;
		}
		if (send_msg_teacher_name.getText() == null
				|| send_msg_teacher_name.getText().toString().trim().length() < 1) {
			send_msg_send.setTextColor(Color.parseColor("#818181"));
			send_msg_send.setClickable(false);
			return;
		}
		send_msg_send.setTextColor(Color.parseColor("#ffffff"));
		send_msg_send.setClickable(true);
	}

	public void send(View v) {
		progressDialog = new ProgressDialog(SendMsgActivity.this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在发送,请稍后...");
		progressDialog.show();
		progressDialog.setCancelable(false);
		// After 60 s, a dialog still showing gets a timeout toast and is dismissed; the pending
		// upload or send is not cancelled.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					Toast.makeText(SendMsgActivity.this, "请求超时，请重试！",
							Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		}, 60 * 1000);
		imageupload();
	}

	/**
	 * With no thumbnails it sends at once; otherwise it submits each thumbnail's bytes only when
	 * the network is open, and sending continues in image_upload.
	 */
	public void imageupload() {
		if (imageViews != null && imageViews.size() > 0) {
			imageList.clear();
			for (ImageView image : imageViews) {
				if (Util.isOpenNetwork(this)) {
					App.get().getImageUrl(
							Util.drawableToByte(image.getDrawable()));
				}
			}
		} else {
			sendMsg();
		}
	}

	public void sendMsg() {

		new AsyncTask<Void, Void, TopicInfo>() {

			@Override
			protected TopicInfo doInBackground(Void... params) {

				// Receiver format is a prefix, comma-separated class ids, then an optional
				// whole-school part: homework with classes [5, 8] gives "2;5,8", and a notice with
				// no classes and check_all 3 gives "4;|11;3".
				String reciver = "2;";
				if (type == Constants.TYPE_NOTICE_TCH || type == Constants.TYPE_EMERGENCY) {
					reciver = "4;";
				}

				for (int i = 0; i < classList.size(); i++) {
					if (i == 0) {
						reciver += classList.get(i);
					} else {
						reciver += "," + classList.get(i);
					}

				}
				if (check_all != -1) {
					reciver += "|11;" + check_all;
				}
				// Image URLs are joined with commas in the order they arrived, or left empty when
				// there are none.
				String imagerUrlString = "";
				for (int j = 0; j < imageList.size(); j++) {
					if (j == 0) {
						imagerUrlString += imageList.get(j);
					} else {
						imagerUrlString += "," + imageList.get(j);
					}
				}

				TopicInfo topicInfo = App
						.get()
						.sendMsg(
								type,
								reciver,
								time_mode,
								title.getText().toString().trim(),
								content.getText().toString().trim(),
								imagerUrlString,
								send_msg_teacher_name.getText().toString());
				return topicInfo;
			}

			@Override
			protected void onPostExecute(TopicInfo result) {
				// On success it shows a toast, refreshes the topic list for this type and closes;
				// on failure the screen stays so the user can retry, and the dialog is dismissed
				// in both cases.
				if (result != null) {
					Toast.makeText(SendMsgActivity.this, "发送成功",
							Toast.LENGTH_LONG).show();
					App.get().getTopicInfoList(type).loadNew();
					finish();
				} else {
					Toast.makeText(SendMsgActivity.this, "发送失败",
							Toast.LENGTH_LONG).show();
				}

				super.onPostExecute(result);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			}
		}.execute();

	}

	/**
	 * Notice and emergency types open the school-level picker with the current check_all; other
	 * types open the class picker. The current selection is passed in the bundle under request
	 * code 1.
	 */
	public void selectReceivers(View v) {
		Bundle bun = new Bundle();
		Intent intent;
		if (type == Constants.TYPE_NOTICE_TCH || type == Constants.TYPE_EMERGENCY) {
			intent = new Intent(this, MsgSetSchoolActicity.class);
			intent.putExtra("type", type);
			intent.putExtra("check_all", check_all);
		} else {
			intent = new Intent(this, MsgSetClassActivity.class);
		}

		bun.putIntegerArrayList("setcalss", (ArrayList<Integer>) classList);
		bun.putStringArrayList("setcalss_name",
				(ArrayList<String>) classList_nameList);
		intent.putExtras(bun);
		startActivityForResult(intent, 1);
	}

	private boolean booleansms = false;

	/**
	 * Does nothing unless onCreate found SMS support; passes the current time_mode so the mode
	 * screen opens on it.
	 */
	@SuppressWarnings("deprecation")
	public void fangshi(View v) {
		if (!booleansms) {
			return;
		}
		Intent intent = new Intent(this, MsgSetModeActivity.class);
		intent.putExtra("settime", time_mode);
		intent.putExtra("type", type);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens the signature editor with the current signature.
	 */
	public void qianming(View v) {
		Intent intent = new Intent(this, MsgSetName.class);
		intent.putExtra("teacher_name", send_msg_teacher_name.getText()
				.toString());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(resultCode);
		// Each child screen reports which value it returns through its custom result code, and
		// data is read without a null check in these branches. panduan then runs for every result.
		switch (resultCode) {

		case Setmode:
			time_mode = data.getIntExtra("setmode", 0);
			break;
		case setname:
			send_msg_teacher_name.setText(data.getStringExtra("setname"));
			break;
		case setclass:
			Bundle b = data.getExtras();
			classList = b.getIntegerArrayList("setclass");
			classList_nameList = b.getStringArrayList("setclass_name");
			check_all = b.getInt("check_all", -1);
			break;

		default:
			break;
		}
		panduan();

		// Gallery picks (8) and camera shots (7, only with RESULT_OK) both go to the crop screen,
		// and the crop result (PHOTO_REQUEST_CUT) becomes a thumbnail.
		if (requestCode == 8) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == 7 && resultCode == RESULT_OK) {

			// file is the path photoTake created before launching the camera.
			startPhotoZoom(Uri.fromFile(file));

		} else if (requestCode == PHOTO_REQUEST_CUT) {

			if (data != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				uploadPhoto(photo);
			}
		}

	}

	// 裁剪函数
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 发送裁剪信号
		intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputY", 300);
		// return-data puts the cropped bitmap in the result extras under "data", which
		// onActivityResult reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume, so the label reflects picker results. Names are joined with a
		// full-width comma, and a set check_all adds the whole-school prefix: names [A, B] give
		// "全校学生，A，B", and no names give just "全校学生".
		if (classList_nameList != null) {
			String classnameString = "";
			for (int i = 0; i < classList_nameList.size(); i++) {
				if (i == 0) {
					classnameString += classList_nameList.get(i);
				} else {
					classnameString += "，" + classList_nameList.get(i);
				}
			}
			if (check_all != -1 && classnameString.equals("")) {
				classnameString = "全校学生" + classnameString;
			} else if (check_all != -1) {
				classnameString = "全校学生，" + classnameString;
			}
			send_msg_classlist_text.setText(classnameString);
		}
		// Only 1, 30 and 60 get an SMS fallback line; any other value, including the default 0,
		// shows the client name alone.
		if (time_mode == 1) {
			send_msg_mode_text.setText("幼信客户端," + "\n1分钟后客户端未接收发送短信");
		} else if (time_mode == 30) {
			send_msg_mode_text.setText("幼信客户端," + "\n30分钟后客户端未接收发送短信");
		} else if (time_mode == 60) {
			send_msg_mode_text.setText("幼信客户端," + "\n60分钟后客户端未接收发送短信");
		} else {
			send_msg_mode_text.setText("幼信客户端");
		}
	}

	@Override
	public void onClick(View v) {
		// Without an open network the add button does nothing; otherwise a bottom sheet offers
		// camera, gallery or cancel.
		if (Util.isOpenNetwork(SendMsgActivity.this)) {
			viewPhoto = View.inflate(this, R.layout.photo_update_show, null);
			photoDialog = new Dialog(this, R.style.MyDialogStyleBottom);
			photoDialog.setContentView(viewPhoto);
			// 在底部显示
			photoDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			photoDialog.show();

			Button me_photo_take = (Button) viewPhoto
					.findViewById(R.id.me_photo_take);
			Button me_photo_local = (Button) viewPhoto
					.findViewById(R.id.me_photo_local);
			Button me_photo_no = (Button) viewPhoto
					.findViewById(R.id.me_photo_no);
			me_photo_take.setOnClickListener(new photoTake());
			me_photo_local.setOnClickListener(new photoLocal());
			me_photo_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photoDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Adds the cropped bitmap as a thumbnail only; its upload happens later in imageupload.
	 */
	private void uploadPhoto(final Bitmap bitmap) {
		final View view = LayoutInflater.from(SendMsgActivity.this).inflate(
				R.layout.msg_image, null);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.smg_image);
		imageView.setImageBitmap(bitmap);

		LayoutParams params = new LayoutParams(Width / 5, Width / 5);
		params.setMargins(jianju / 4, 0, 0, 0);
		view.setLayoutParams(params);
		// Inserting at the current thumbnail count places each new photo after the earlier ones.
		setclass_image_layout.addView(view, imageViews.size());
		imageViews.add(imageView);
		// Tapping a thumbnail opens a full-screen zoomable preview with back and delete controls.
		imageView.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ImageView Dialog_image = (ImageView) v;
				View viewExit = View.inflate(SendMsgActivity.this,
						R.layout.image_open, null);
				exitDialog = new Dialog(SendMsgActivity.this,
						R.style.MyDialogStyle);
				exitDialog.setContentView(viewExit);

				DialogAddBck(viewExit);
				ImageView Dialog_imageView = (ImageView) viewExit
						.findViewById(R.id.image_imageview);

				Dialog_imageView.setImageDrawable(Dialog_image.getDrawable());
				
				PhotoViewAttacher mAttacher = new PhotoViewAttacher(Dialog_imageView);
				mAttacher.update();
				
				View deleteView = viewExit
						.findViewById(R.id.image_open_delect_image);
				deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The view is removed from both the layout and imageViews, so the
						// thumbnail count image_upload compares against stays correct.
						setclass_image_layout.removeView(view);
						imageViews.remove(imageView);
						exitDialog.dismiss();
					}
				});
				exitDialog.getWindow().setGravity(Gravity.FILL);
				exitDialog.show();
			}
		});

	}

	/**
	 * Both the back icon and its text dismiss the preview dialog.
	 */
	private void DialogAddBck(View viewExit) {
		DialogOnClick dialogOnClick = new DialogOnClick();
		View back_image = viewExit
				.findViewById(R.id.image_open_back_image);
		back_image.setOnClickListener(dialogOnClick);
		View back_wenzi = viewExit
				.findViewById(R.id.image_open_back_wenzi);
		back_wenzi.setOnClickListener(dialogOnClick);
	}

	class DialogOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (exitDialog != null) {
				exitDialog.dismiss();
			}

		}
	}

	/**
	 * Gallery picker; its result arrives in onActivityResult under request code 8.
	 */
	class photoLocal implements OnClickListener {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			SendMsgActivity.this.startActivityForResult(intent, 8);
			photoDialog.dismiss();
		}

	}

	/**
	 * Camera capture into a new file with a random UUID name under the external storage folder;
	 * its result arrives under request code 7.
	 */
	class photoTake implements OnClickListener {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/Txon/Camera/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Stored in the field because onActivityResult needs the same path to start cropping.
			file = new File(Environment.getExternalStorageDirectory().toString()
					+ "/Txon/Camera/" + UUID.randomUUID().toString());
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			SendMsgActivity.this.startActivityForResult(intent, 7);
			photoDialog.dismiss();
		}

	}

}
