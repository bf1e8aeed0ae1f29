/*
 * Shows the login form, fills it from the saved LoginInfo, and lets the login button be clicked
 * only while both fields have text. onCreate finds the views, then event() builds the loading
 * dialog, may show the forced-logout notice, runs the update check when started with STARTUP set
 * to "1", and adds text watchers that keep the button and the clear icons in step. Pressing login
 * runs App.login on a background task while the loading dialog shows. Success sets up push and
 * opens MainActivity; any failure closes the dialog with a toast. Two back presses within two
 * seconds exit every listed activity and kill the process.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Response;
import cn.zalnotix.yxon.data.LoginInfo;
import cn.zalnotix.yxon.data.VerInfo;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;
import cn.zalnotix.yxon.teacher.UpdateManager;

import java.util.Date;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Time in ms of the last back press. The -1 start makes the first press always differ by more
	 * than 2000, so it only shows the toast.
	 */
	private long time = -1;
	private EditText login_username, login_userpass;
	private View login_del_name, login_del_pass;
	private Button login_login;
	/**
	 * Saved credentials from App, read once in event(). While this is non-null, every password
	 * edit is written back through updataLoginPass.
	 */
	LoginInfo loginInfo;
	/**
	 * loadingDialog covers every login attempt; dialog is the forced-logout notice and is only
	 * created when that notice is shown.
	 */
	private Dialog loadingDialog, dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 初始化控件
		login_del_name = findViewById(R.id.login_del_name);
		login_del_pass = findViewById(R.id.login_del_pass);
		login_login = (Button) findViewById(R.id.login_login);
		login_username = (EditText) findViewById(R.id.login_username);
		login_userpass = (EditText) findViewById(R.id.login_userpass);

		// 初始化业务
		event();
	}

	// 业务初始化
	private void event() {
		// 等待登录dialog
		View loadingView = View.inflate(LoginActivity.this, R.layout.loading,
				null);
		// Built once and reused for every login. Touches outside don't close it, so only the login
		// result or the 30-second guard dismisses it.
		loadingDialog = new Dialog(LoginActivity.this, R.style.MyDialogStyle);
		loadingDialog.setContentView(loadingView);
		loadingDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		loadingDialog.setCanceledOnTouchOutside(false);

		// 强制退出dialog
		int tip = getIntent().getIntExtra("exit_login", 1);
		// exit_login defaults to 1 when the extra is absent. The notice appears only when the
		// value equals TYPE_SESSION_DROP, and its one button just dismisses it.
		if (tip == Constants.TYPE_SESSION_DROP) {
			View qiangpo = View.inflate(this, R.layout.qiangpo_dialog, null);
			dialog = new Dialog(LoginActivity.this, R.style.MyDialogStyleBottom);
			dialog.setContentView(qiangpo);
			// 显示对话框
			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);
			Button btn1 = (Button) qiangpo.findViewById(R.id.exitBtn0);
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// The fields are filled before the watchers are added below, so no watcher fires here. The
		// button state is therefore set by hand after the listeners are added.
		loginInfo = App.get().getLoginInfo();
		if (loginInfo != null) {
			login_username.setText(loginInfo.User);
			login_userpass.setText(loginInfo.Pwd);
		}

		// 判断是否自动检测更新
		String str = getIntent().getStringExtra("STARTUP");
		// The update check needs STARTUP to be exactly "1" and version info to exist. For example,
		// latest 5 against local 4 starts UpdateManager, while 4 against 4 does nothing.
		if (str != null && "1".equals(str)) {
			VerInfo vi = App.get().getVerInfo();
			if (vi != null) {
				if (vi.getVerLatest() > vi.getVerLocal()) {
					UpdateManager manager = new UpdateManager(this, vi);
					manager.checkUpdate();
				}
			}
		}

		// 设置用户名输入框监听
		login_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				UpdateEditNmae();
			}
		});

		// 设置密码输入框监听
		login_userpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				UpdateEditPass();
			}
		});

		// Sets the first button state from the pre-filled text. The two Update calls below repeat
		// this test and also set the enabled background.
		if (login_username.getText().length() > 0
				&& login_userpass.getText().length() > 0) {
			login_login.setClickable(true);
		} else {
			login_login.setBackgroundResource(R.drawable.wangji_next_no);
			login_login.setClickable(false);
		}

		// 初始化时调图片显示
		UpdateEditNmae();
		UpdateEditPass();
	}

	// 设置名字栏图片
	private void UpdateEditNmae() {
		// Both fields must be non-empty for the button to be clickable. For example, name "a" with
		// an empty password leaves it disabled with the wangji_next_no background. The name clear
		// icon follows only the name field.
		if (login_username.getText().length() > 0
				&& login_userpass.getText().length() > 0) {
			login_login.setClickable(true);
			login_login.setBackgroundResource(R.drawable.wangji_next_btn);
		} else {
			login_login.setClickable(false);
			login_login.setBackgroundResource(R.drawable.wangji_next_no);
		}
		if (login_username.getText().length() > 0) {
			login_del_name.setVisibility(View.VISIBLE);
		} else {
			login_del_name.setVisibility(View.GONE);
		}
	}

	// 设置密码栏图片
	private void UpdateEditPass() {
		// Same button rule as UpdateEditNmae, because either field's change can flip it. The clear
		// icon here follows only the password field.
		if (login_username.getText().length() > 0
				&& login_userpass.getText().length() > 0) {
			login_login.setClickable(true);
			login_login.setBackgroundResource(R.drawable.wangji_next_btn);
		} else {
			login_login.setClickable(false);
			login_login.setBackgroundResource(R.drawable.wangji_next_no);
		}
		if (login_userpass.getText().length() > 0) {
			login_del_pass.setVisibility(View.VISIBLE);
		} else {
			login_del_pass.setVisibility(View.GONE);
		}

		// Passes the current password text, even when it is empty, to App for the saved user. This
		// happens on every edit and on the first call from event().
		if (loginInfo != null) {
			App.get().updataLoginPass(loginInfo.User,
					login_userpass.getText().toString());
		}
	}

	// 清除用户名
	public void login_del_name(View view) {
		// Setting empty text fires the watcher, which disables the button and hides this clear
		// icon.
		login_username.setText("");
	}

	// 清除密码
	public void login_del_pass(View view) {
		login_userpass.setText("");
	}

	// 忘记密码
	public void login_forgetpass(View view) {
		Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
		startActivity(intent);
	}

	// 登陆键
	public void login_login(View view) {
		// When Util.isOpenNetwork reports no network, a tap does nothing: no dialog and no toast.
		if (Util.isOpenNetwork(this)) {
			// Disabled at once so repeated taps can't start logins in parallel. onPostExecute
			// makes it clickable again.
			login_login.setClickable(false);
			loadingDialog.show();
			// After 30000 ms, a dialog that is still showing is dismissed with a toast. The
			// background task keeps running, and its result is still handled when it arrives.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						Toast.makeText(LoginActivity.this, "请求超时，请重试！",
								Toast.LENGTH_LONG).show();
						loadingDialog.dismiss();
					}
				}
			}, 30000);

			new AsyncTask<Void, Void, Response>() {

				// Runs off the UI thread. It reads both fields and the screen size kept in Util,
				// and returns App.login's Response to onPostExecute.
				@Override
				protected Response doInBackground(Void... params) {
					// 登陆
					Response response = App.get().login(
							login_username.getText().toString(),
							login_userpass.getText().toString(), Util.widthPixels,
							Util.heightPixels);
					return response;
				}

				@Override
				protected void onPostExecute(Response response) {
					super.onPostExecute(response);
					login_login.setClickable(true);
					// On success, push setup runs before MainActivity starts with STARTUP set to
					// "1", and this activity finishes. ERR_USERPWD gets its own message; every
					// other code is reported as a network timeout.
					if (response.Code == Constants.SUCCESS) {
						App.get().prepareJPush();
					}

					if (response.Code == Constants.SUCCESS) {
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						intent.putExtra("STARTUP", "1");
						startActivity(intent);
						finish();
						loadingDialog.dismiss();
					} else if (response.Code == Constants.ERR_USERPWD) {
						loadingDialog.dismiss();
						Toast.makeText(LoginActivity.this, "用户名或密码不正确",
								Toast.LENGTH_SHORT).show();
					} else {
						loadingDialog.dismiss();
						Toast.makeText(LoginActivity.this, "网络超时，请重试！！",
								Toast.LENGTH_LONG).show();
					}
				}
			}.execute();
		}
	}

	// 点击页面空白处键盘消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the soft keyboard. The return value tells
		// whether the keyboard was actually hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	@Override
	public void onBackPressed() {
		// For example, presses at 10000 and 11500 ms differ by 1500 and exit. Presses at 10000 and
		// 12500 ms only show the toast again and reset time.
		if ((new Date().getTime() - time) < 2000) {
			ActivityList.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Toast.makeText(LoginActivity.this, "再按一次退出！", Toast.LENGTH_LONG)
					.show();
			time = new Date().getTime();
		}
	}
}
