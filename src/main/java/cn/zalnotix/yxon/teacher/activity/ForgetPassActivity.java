/*
 * Runs a three-step password reset: phone and SMS code, then a new password twice, then a done
 * panel. Each step lives in its own panel, and next() tells step one from step two by whether the
 * first panel is visible. The time field is shared by the SMS-code task, a countdown thread, the
 * UI handler and the phone watcher: the task sets it to the seconds returned by the server, and
 * the thread lowers it once a second. Text watchers switch the look and clickability of the code
 * and next buttons as fields fill. Server calls run in AsyncTasks, and the activity closes itself
 * two seconds after a successful change.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassActivity extends BaseActivity {

	private View gorgetpass_one;
	private View gorgetpass_two;
	private View gorgetpass_three;
	private EditText gorgetpass_phone;
	private EditText gorgetpass_captcha;
	private Button gorgetpass_get_captcha;
	private EditText gorgetpass_new_pass;
	private EditText gorgetpass_new_ok_pass;
	private Button gorgetpass_next;
	private ImageView wangji_pass_1_image;
	private ImageView wangji_pass_2_image;
	private ImageView wangji_pass_3_image;
	private TextView wangji_pass_1_text;
	private TextView wangji_pass_2_text;
	private TextView wangji_pass_3_text;
	/**
	 * Seconds left before a new code may be requested. A value of 0 or less means the code button
	 * may be enabled.
	 */
	private int time;

	/**
	 * Runs on the main thread; each empty message from the countdown redraws the code button from
	 * the current time.
	 */
	Handler hdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With time 3 the button shows 3'', then 2'', 1'', and at 0 it returns to its label
			// and becomes clickable.
			if (time <= 0) {
				gorgetpass_get_captcha.setText("获取验证码");
				gorgetpass_get_captcha.setClickable(true);
			} else {
				gorgetpass_get_captcha.setText(time+"''");
			}
		}
	};
	
	private void setclick(){
		// Both buttons start with the disabled look. Their clickable state is set only as the
		// watchers react to typing.
		gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_no);
		gorgetpass_get_captcha.setBackgroundResource(R.drawable.wangji_yanzhengma_no);
		gorgetpass_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The phone field controls the code button, which stays off during the countdown.
				// Next needs both the phone and the code to be non-blank.
				if(gorgetpass_phone.getText().toString().trim().length()>0&&time<=0){
					gorgetpass_get_captcha.setClickable(true);
					gorgetpass_get_captcha.setBackgroundResource(R.drawable.wangji_yanzhengma_btn);
				}else{
					gorgetpass_get_captcha.setClickable(false);
					gorgetpass_get_captcha.setBackgroundResource(R.drawable.wangji_yanzhengma_no);
				}
				if(gorgetpass_phone.getText().toString().trim().length()>0
						&& gorgetpass_captcha.getText().toString().trim().length()>0){
					gorgetpass_next.setClickable(true);
					gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_btn);
				}else{
					gorgetpass_next.setClickable(false);
					gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_no);
				}
			}
		});
		
		gorgetpass_captcha.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				if(gorgetpass_phone.getText().toString().trim().length()>0
						&& gorgetpass_captcha.getText().toString().trim().length()>0){
					gorgetpass_next.setClickable(true);
					gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_btn);
				}else{
					gorgetpass_next.setClickable(false);
					gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_no);
				}
			}
		});
		
		// Shared by both password fields. Lengths are not trimmed here, so a space counts as
		// input, unlike in step one.
		TextWatcher textWatcher=new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				if(gorgetpass_new_ok_pass.getText().toString().length()>0
						&&gorgetpass_new_pass.getText().toString().length()>0){
					gorgetpass_next.setClickable(true);
					gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_btn);
				}else{
					gorgetpass_next.setClickable(false);
					gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_no);
				}
			}
		};
		gorgetpass_new_ok_pass.addTextChangedListener(textWatcher);
		gorgetpass_new_pass.addTextChangedListener(textWatcher);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);
		((TextView)findViewById(R.id.head_title)).setText("忘记密码");
		((TextView)findViewById(R.id.head_back)).setText("登录");
		
		gorgetpass_one = findViewById(R.id.gorgetpass_one);
		gorgetpass_two = findViewById(R.id.gorgetpass_two);
		gorgetpass_three = findViewById(R.id.gorgetpass_three);
		gorgetpass_phone = (EditText)findViewById(R.id.gorgetpass_phone);
		gorgetpass_captcha = (EditText)findViewById(R.id.gorgetpass_captcha);
		gorgetpass_get_captcha = (Button)findViewById(R.id.gorgetpass_get_captcha);
		gorgetpass_new_pass = (EditText)findViewById(R.id.gorgetpass_new_pass);
		gorgetpass_new_ok_pass = (EditText)findViewById(R.id.gorgetpass_new_ok_pass);
		gorgetpass_next = (Button)findViewById(R.id.gorgetpass_next);
		wangji_pass_1_image = (ImageView)findViewById(R.id.wangji_pass_1_image);
		wangji_pass_2_image = (ImageView)findViewById(R.id.wangji_pass_2_image);
		wangji_pass_3_image = (ImageView)findViewById(R.id.wangji_pass_3_image);
		wangji_pass_1_text = (TextView)findViewById(R.id.wangji_pass_1_text);
		wangji_pass_2_text = (TextView)findViewById(R.id.wangji_pass_2_text);
		wangji_pass_3_text = (TextView)findViewById(R.id.wangji_pass_3_text);
		
		// The watchers are attached once here. Step one and step two both drive the same next
		// button.
		setclick();
	}
	
	/**
	 * 获取短信验证
	 */
	public  void get_captcha(View v){
		// Without a network or with an empty phone the tap is ignored silently. The phone is not
		// trimmed here, so spaces pass.
		if (!Util.isOpenNetwork(this)||gorgetpass_phone.getText().toString().equals("")) {
			return;
		}else{
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Stays unclickable until the request fails or the countdown reaches zero.
					gorgetpass_get_captcha.setClickable(false);	
					Toast.makeText(ForgetPassActivity.this, "获取中，请稍后……", Toast.LENGTH_SHORT).show();
				}
				@Override
				protected Boolean doInBackground(Void... arg0) {
					// The server's return is used directly as the countdown length; 0 or less
					// counts as failure.
					time=App.get().getSmsCode(gorgetpass_phone.getText().toString());
					return time>0?true:false;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					if(result){
						// For a returned 60, the button counts 60'' down to 0 over about a minute.
						daojishi();
					}else if(!result){
						gorgetpass_get_captcha.setClickable(true);
						Toast.makeText(ForgetPassActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
					}
				}
			}.execute();	
		}
	}

	/**
	 * 倒计时，每秒刷新一次获取验证码按钮
	 */
	private void daojishi() {
		new Thread() {
			public void run() {
				// Starting at 60 this posts 61 messages (60 down to 0) and exits with time at -1.
				// An interrupted sleep is ignored, and the count still drops.
				while (time >= 0) {
					Message message = new Message();
					try {
						hdHandler.sendMessage(message);
						sleep(1000);
					} catch (InterruptedException e) {
					}
					time--;
				}
			}
		}.start();
	}

	/**
	 * 下一步
	 */
	public  void next(View view){
		// Without a network both steps ignore the tap with no message.
		if (!Util.isOpenNetwork(this)) {
			return;
		}else{
			//第一步
			if (gorgetpass_one.getVisibility()==View.VISIBLE) {
				//如果手机号和验证码不为空
				if (gorgetpass_phone.getText().length()>0 && gorgetpass_captcha.getText().length()>0 ) {
					//发送校验验证码请求
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							gorgetpass_next.setClickable(false);
							Toast.makeText(ForgetPassActivity.this, "验证中，请稍后……", Toast.LENGTH_SHORT).show();
						}
						@Override
						protected Boolean doInBackground(Void... arg0) {
							//发送校验验证码请求
							return  App.get().pwdRecover(gorgetpass_phone.getText().toString(), gorgetpass_captcha.getText().toString());
						}
						@Override
						protected void onPostExecute(Boolean result) {
							// On success the button keeps the unclickable state set before the
							// request and gets the disabled look. It stays so until the password
							// watcher sees both fields filled.
							if(result){
								gorgetpass_one.setVisibility(View.GONE);
								gorgetpass_next.setBackgroundResource(R.drawable.wangji_next_no);
								wangji_pass_1_image.setImageResource(R.drawable.wangji_pass_youbiao);
								wangji_pass_1_text.setTextColor((Color.parseColor("#1d1d1d")));
								wangji_pass_2_image.setImageResource(R.drawable.wangji_pass_pass_down);
								// The teal color and the "down" image mark the current step, while
								// near-black marks a finished one.
								wangji_pass_2_text.setTextColor((Color.parseColor("#4eb7a8")));
								gorgetpass_two.setVisibility(View.VISIBLE);
							}else if(!result){
								gorgetpass_next.setClickable(true);
								Toast.makeText(ForgetPassActivity.this,"验证码错误，请重新输入" , Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			}else{
				//第二步
				//如果输入不为空
				if(gorgetpass_new_pass.getText().length()>0 && gorgetpass_new_ok_pass.getText().length()>0){
					//如果输入内容不合法
					if (Util.tongJi(gorgetpass_new_pass.getText().toString()+gorgetpass_new_ok_pass.getText().toString())) {
						Toast.makeText(this, "密码不能包含汉字！", Toast.LENGTH_LONG).show();
						return ;
					}
					//如果两次输入不一致
					if (!gorgetpass_new_pass.getText().toString().equals(gorgetpass_new_ok_pass.getText().toString())) {
						Toast.makeText(this, "您两次输入的密码不一样！" ,Toast.LENGTH_SHORT).show();
						return ;
					}
					if(!Util.checkString(gorgetpass_new_pass.getText().toString())){
						Toast.makeText(this, "密码过于简单，请重新输入！" ,Toast.LENGTH_SHORT).show();
						return;
					}
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							gorgetpass_next.setClickable(false);
						}
						@Override
						protected Boolean doInBackground(Void... arg0) {
							//发送修改改密码请求
							return App.get().pwdModify(gorgetpass_phone.getText().toString(),gorgetpass_captcha.getText().toString(),gorgetpass_new_pass.getText().toString());
						}
						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								gorgetpass_two.setVisibility(View.GONE);
								gorgetpass_three.setVisibility(View.VISIBLE);
								// Hiding next leaves no way to submit again during the two seconds
								// before the activity closes.
								gorgetpass_next.setVisibility(View.GONE);
								wangji_pass_2_image.setImageResource(R.drawable.wangji_pass_pass);
								wangji_pass_2_text.setTextColor((Color.parseColor("#1d1d1d")));
								wangji_pass_3_image.setImageResource(R.drawable.wangji_pass_ok_down);
								wangji_pass_3_text.setTextColor((Color.parseColor("#4eb7a8")));
								
								// The timer closes the activity 2000 ms after the done panel
								// appears.
								Timer timer=new Timer();
								timer.schedule(new TimerTask(){
									@Override
									public void run() {
										finish();
									}
								}, 2000);
								
							}else {
								// Failure restores the button so the same passwords can be
								// resubmitted.
								gorgetpass_next.setClickable(true);
								Toast.makeText(ForgetPassActivity.this,"输入的信息有误",Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			}
		}
	}
	
	
	public void back(View view) {
		finish();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The decor view's token hides the keyboard whichever field holds focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
		return super.onTouchEvent(event);
	}
	
}
