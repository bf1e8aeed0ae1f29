/*
 * Lets the user change their password from three boxes (old, new, confirm), each with a clear
 * button that shows only while its box holds text. Tapping the header confirm button runs headok,
 * which checks the input and then starts UpdatePasswordAsync with the new password. Check failures
 * show a Toast directly or send code 1, 2 or 3 to mHandler. The task reads psd_old from the field
 * that headok fills, so headok must assign the fields before it calls execute. The confirm button
 * stays unclickable from the moment the request starts until onPostExecute runs.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

public class MePasswordActivity extends BaseActivity {
	private EditText me_password_old;
	private EditText me_password_new;
	private EditText me_password_second;
	private Button me_psd_ok;
	private Button me_password_old_delete;
	private Button me_password_new_delete;
	private Button me_password_second_delete;
	/**
	 * Snapshots of the three boxes taken in headok; psd_old is read later on the task's background
	 * thread rather than passed as a parameter.
	 */
	private String psd_old;
	private String psd_new;
	private String psd_second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_password);
		// FindPsdId must run first, because both listener setups dereference the fields it assigns
		// and would throw NullPointerException on null views.
		FindPsdId();
		setListenerButton();
		setListenerEditText();
	}

	// 查找控件
	public void FindPsdId() {
		((TextView) findViewById(R.id.head_title)).setText("修改密码");
		((TextView) findViewById(R.id.head_back)).setText("我");
		// head_ok is the shared header button, shown here because this screen needs a confirm
		// action; its click runs headok.
		me_psd_ok = (Button) findViewById(R.id.head_ok);
		me_psd_ok.setVisibility(View.VISIBLE);

		me_password_old = (EditText) findViewById(R.id.me_password_old);
		me_password_new = (EditText) findViewById(R.id.me_password_new);
		me_password_second = (EditText) findViewById(R.id.me_password_second);

		me_password_old_delete = (Button) findViewById(R.id.me_password_old_delete);
		me_password_new_delete = (Button) findViewById(R.id.me_password_new_delete);
		me_password_second_delete = (Button) findViewById(R.id.me_password_second_delete);

		// All boxes start empty, so each clear button starts hidden until its watcher sees text.
		me_password_new_delete.setVisibility(View.GONE);
		me_password_old_delete.setVisibility(View.GONE);
		me_password_second_delete.setVisibility(View.GONE);

	}

	@SuppressLint("NewApi")
	private void setListenerEditText() {
		me_password_old.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable msg) {
				// afterTextChanged fires on every edit, including the setText("") from the clear
				// button, so clearing a box hides its own clear button again.
				if (!msg.toString().isEmpty()) {
					me_password_old_delete.setVisibility(View.VISIBLE);
				} else {
					me_password_old_delete.setVisibility(View.GONE);
				}
			}
		});

		me_password_new.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable msg) {
				if (!msg.toString().isEmpty()) {
					me_password_new_delete.setVisibility(View.VISIBLE);
				} else {
					me_password_new_delete.setVisibility(View.GONE);
				}
			}
		});

		me_password_second.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable msg) {
				if (!msg.toString().isEmpty()) {
					me_password_second_delete.setVisibility(View.VISIBLE);
				} else {
					me_password_second_delete.setVisibility(View.GONE);
				}
			}
		});
	}

	// 对控件的监听事件
	private void setListenerButton() {

	
		me_password_old_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				me_password_old.setText("");
			}
		});
		me_password_new_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				me_password_new.setText("");
			}
		});

		me_password_second_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				me_password_second.setText("");
			}
		});

	}

	/** 消除软键盘输入 **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach here and close the soft keyboard; the return
		// value reports whether it was hidden, and that is used as the consumed flag.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); // 隐藏键盘

	}

	/** 返回键 **/
	public void back(View view) {
		finish();
	}
	   //按确定键时进行判断
		public void headok(View v){
			// Without a network connection, or with an empty old password, the method ends with no
			// message.
			if(Util.isOpenNetwork(this)){
			
				psd_old = me_password_old.getText().toString();
				psd_new = me_password_new.getText().toString();
				psd_second = me_password_second.getText().toString();
				if (!psd_old.equals("")) {
					if ((psd_new.equals(""))) {
						Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT)
								.show();
					} else {
					
						
						// Concatenating all three strings lets one tongJi call cover every box; a
						// true result rejects the input with a toast saying passwords may not
						// contain Chinese characters.
						if (Util.tongJi(psd_old + psd_new + psd_second)) {
							Toast.makeText(this, "密码不能包含汉字！", Toast.LENGTH_LONG)
							   .show();
						
						} else {
							// The old password is checked before the new one, so when both fail
							// only code 1 is sent.
							if (!Util.checkString(psd_old)) {
								mHandler.sendEmptyMessage(1);
								
							} else if (!Util.checkString(psd_new)) {
								mHandler.sendEmptyMessage(2);
								
							} else {
								
									// Example: new "abc123" and confirm "abc124" differ, so code 3
									// is sent and no request starts.
									if (!psd_new.equals(psd_second)) {
										// 两次输入密码不一致
										mHandler.sendEmptyMessage(3);
									} else {
										if (Util.checkString(psd_second)) {
											if (psd_new.equals(psd_second)) {									
												// 发送请求，判断原密码密码是否正确																		
												me_psd_ok.setClickable(false);
												UpdatePasswordAsync updatePasswordAsync = new UpdatePasswordAsync();
												updatePasswordAsync
														.execute(new String[]{psd_new});
											}
										}

									}
								

							}
						}
					}
				}

			}

		}

		/**
		 * A non-static inner class, so it can reach psd_old, me_psd_ok and finish on the activity.
		 */
		public class UpdatePasswordAsync extends AsyncTask<String, Void, Integer> {

			@Override
			protected Integer doInBackground(String... params) {
				return App.get().pwdModify(psd_old, params[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {

				// Only SUCCESS closes the screen; ERR_USERPWD means the server rejected the old
				// password, and every other code is reported as a network timeout.
				if (result == Constants.SUCCESS) {
					Toast.makeText(MePasswordActivity.this, "密码修改成功！",
							Toast.LENGTH_LONG).show();
					finish();
				} else if(result == Constants.ERR_USERPWD) {
					Toast.makeText(MePasswordActivity.this,
							"当前密码错误！", Toast.LENGTH_LONG).show();

				}else {
					Toast.makeText(
							MePasswordActivity.this,
							"网络超时请重试！",
							Toast.LENGTH_LONG).show();
				}
				// Runs after every branch, so the user can retry after a wrong password or a
				// timeout.
				me_psd_ok.setClickable(true);
				super.onPostExecute(result);
			}

		}
		
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// 判断少于6位或者为空以及特殊字符
				case 1:
					Toast.makeText(MePasswordActivity.this, "密码过于简单，请重新输入！",
							Toast.LENGTH_SHORT).show();
					break;
				// 新密码有误
				case 2:
					Toast.makeText(MePasswordActivity.this, "密码过于简单，请重新输入！",
							Toast.LENGTH_SHORT).show();
					break;
				// 两次输入密码不一致
				case 3:
					Toast.makeText(MePasswordActivity.this, "两次输入的密码不一致，请重新输入",
							Toast.LENGTH_SHORT).show();
					break;

				}

			};
		};
	}
