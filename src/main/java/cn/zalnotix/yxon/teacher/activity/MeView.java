/*
 * Builds and drives the personal-center tab that MainActivity hosts: the constructor inflates
 * main_me, looks up its widgets, wires click handlers and fills name and mobile from App's current
 * teacher, in that order because the handlers and the fill both use the looked-up fields. As a
 * DataListener it refreshes avatar, name and mobile when a login update arrives, and re-evaluates
 * the new-version badge when a version update arrives. The exit button opens a bottom dialog whose
 * confirm handler logs out and returns to LoginActivity, while the other rows start their own
 * settings activities.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.data.VerInfo;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class MeView implements DataListener {

	private ImageView me_image;
	private View me_msg_settings;
	private View me_password;
	private View me_txon_msg;
	private LinearLayout me_top_layout;
	private TextView me_name;
	private TextView me_txon_no;
	private Button me_back;
	private Button me_exit_ok;
	private Button me_exit_no;
	private View viewExit;
	private Dialog exitDialog;
	/**
	 * Used as the Context for every Intent, dialog and inflation in this class.
	 */
	public   MainActivity mainActivity;
	/**
	 * Root of the inflated main_me layout; every findViewById here searches it, except those for
	 * the exit dialog's buttons.
	 */
	public View view;
	public String mUploadPhotoPath;

	public MeView(MainActivity mainActivity) { // 构造方法初始化
		this.mainActivity = mainActivity;
		view = LayoutInflater.from(mainActivity).inflate(R.layout.main_me, null);
		FindMeId();
		setListener();
		initData();
	}

	private void FindMeId() { // 初始化
		me_image = (ImageView) view.findViewById(R.id.me_image);
		me_msg_settings = view.findViewById(R.id.me_msg_settings);
		me_password = view.findViewById(R.id.me_password);
		me_txon_msg = view.findViewById(R.id.me_txon);
		me_back = (Button) view.findViewById(R.id.me_bottom_back);
		me_top_layout = (LinearLayout) view.findViewById(R.id.me_layout_top);
		me_name = (TextView) view.findViewById(R.id.me_name);
		me_txon_no = (TextView) view.findViewById(R.id.me_txon_no);
		// Runs during lookup so the badge state is set before the view is first shown;
		// onDataUpdate calls it again on version changes.
		updateVerTip();
	}

	private void updateVerTip() {
		VerInfo vi = App.get().getVerInfo();
		// The badge shows only when the latest version number exceeds the local one, e.g. latest
		// 12 and local 11 shows it while equal numbers hide it; with no VerInfo yet it stays
		// hidden.
		if (vi != null && vi.getVerLatest() > vi.getVerLocal()) {
			view.findViewById(R.id.iv_newver_prompt).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.iv_newver_prompt).setVisibility(View.GONE);
		}
	}

	private void initData() { // 初始化数据：名字、手机号
		// Without a logged-in teacher the fields keep their layout defaults until a TYPE_LOGIN
		// update fills them.
		if (App.get().getTeacher() != null) {
			me_name.setText(App.get().getTeacher().Name);
			// Concatenating with an empty string turns the mobile value into text whatever its
			// type.
			me_txon_no.setText(App.get().getTeacher().getMobile() + "");
		}
	}

	private void setListener() { // setOnListener事件监听
		me_top_layout.setOnClickListener(new View.OnClickListener() { // 个人消息

					@Override
					public void onClick(View v) {
						Intent intentMsg = new Intent(mainActivity, MeMsgActivity.class);
						mainActivity.startActivity(intentMsg);
					}
				});
		me_msg_settings.setOnClickListener(new View.OnClickListener() { // 消息设置

					@Override
					public void onClick(View v) {
						Intent intentSettings = new Intent(mainActivity, MeSettingsActivity.class);
						mainActivity.startActivity(intentSettings);
					}
				});
		me_password.setOnClickListener(new View.OnClickListener() { // 修改密码

					@Override
					public void onClick(View v) {
						Intent intentPassword = new Intent(mainActivity, MePasswordActivity.class);
						mainActivity.startActivity(intentPassword);
					}
				});
		me_txon_msg.setOnClickListener(new View.OnClickListener() { // 桑梓信息

					@Override
					public void onClick(View v) {
						Intent intentTxon = new Intent(mainActivity, MeTxonMsgActivity.class);
						mainActivity.startActivity(intentTxon);
					}
				});
		me_back.setOnClickListener(new View.OnClickListener() { // 退出桑梓

					@Override
					public void onClick(View v) {
						// A fresh layout and dialog are built on each tap, and exitDialog is
						// overwritten so exitOk and exitNo always dismiss the latest one.
						viewExit = View.inflate(mainActivity, R.layout.exit_show, null);
						exitDialog = new Dialog(mainActivity, R.style.MyDialogStyleBottom);
						exitDialog.setContentView(viewExit);
						exitDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
						exitDialog.show();
						// Must run before the two listeners are attached below, because it is what
						// assigns me_exit_ok and me_exit_no from the new layout.
						viewExit(viewExit);
						me_exit_ok.setOnClickListener(new exitOk());
						me_exit_no.setOnClickListener(new exitNo());
					}
				});
	}

	public void viewExit(View viewExit) {
		me_exit_ok = (Button) viewExit.findViewById(R.id.me_exit_ok);
		me_exit_no = (Button) viewExit.findViewById(R.id.me_exit_no);
	}

	/*
	 * 个人中心是否有新信息状态
	 */
	public boolean hasNewPrompt() {
		// Same test as updateVerTip, so the returned flag matches whether the badge is visible.
		VerInfo vi = App.get().getVerInfo();
		if (vi != null && vi.getVerLatest() > vi.getVerLocal()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onAvatarUpdate() {
		// Passes the teacher's avatar URL through Util.Httpurl and lets ImageLoader fetch it
		// asynchronously into me_image with the app-wide display options.
		ImageLoader.getInstance().displayImage(Util.Httpurl(App.get().getTeacher().getAvatarUrl()), me_image,
				App.get().getDisplayImageOption());
	}

	@Override
	public void onDataUpdate(int nType) {
		// A login update refreshes all three identity widgets; a null teacher leaves them
		// untouched.
		if (nType == Constants.TYPE_LOGIN) {
			if (App.get().getTeacher() != null) {
				ImageLoader.getInstance().displayImage(Util.Httpurl(App.get().getTeacher().getAvatarUrl()), me_image,
						App.get().getDisplayImageOption());

				me_name.setText(App.get().getTeacher().Name);
				me_txon_no.setText(App.get().getTeacher().getMobile());
			}
		}
		// Version updates only re-evaluate the badge; other update types are ignored.
		if (nType == Constants.TYPE_VER) {
			updateVerTip();
		}
	}

	/**
	 * Errors leave the view unchanged.
	 */
	@Override
	public void onDataError(int nType, int msg) {
	}

	/**
	 * Confirming exit dismisses the dialog, finishes this activity, sends Logout in the
	 * background and clears the local session once it is sent, and opens LoginActivity.
	 */
	class exitOk implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dismissed before finishing MainActivity so the dialog is not left attached to a
			// finishing window.
			exitDialog.dismiss();// 退出对话框
			mainActivity.finish();
			
			//退出用户讯云
			new AsyncTask<Void, Void, Void>() {
				// doInBackground runs on a worker thread, keeping the Logout call off the UI
				// thread.
				@Override
				protected Void doInBackground(Void... arg0) {
					Map<String, String> clearparams = App.get().createApiParams("Logout");
					App.get().callApi(clearparams);				
					return null;
				}

				// Cleared only after Logout went out signed: unsigned it gets 403, which logs in again.
				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the UI thread after doInBackground has returned.
					App.get().logout();
				}
			}.execute();
			
			Intent intentLogin = new Intent(mainActivity, LoginActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in the
			// task instead of stacking another; the login screen opens while the Logout request
			// may still be running.
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainActivity.startActivity(intentLogin);
		}
	}

	/**
	 * Cancel only closes the dialog; the session and MainActivity stay as they were.
	 */
	class exitNo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();// 退出对话框
		}
	}
}
