/*
 * Launch screen that decides where the app goes on startup. It shows the guide pages when nothing
 * is stored under "isone" or when opened with the txon_welcome extra. Otherwise it opens the main
 * screen at once, or shows the newest image from the start folder on external storage for
 * Util.startTime before trying an automatic login. The screen size is written to Util first,
 * because the guide pages and the login call both read it. Accepting the guide stores the local
 * version name under "isone", so later launches take the start path.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Response;
import cn.zalnotix.yxon.data.LoginInfo;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import com.ant.liao.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class StartActivity extends BaseActivity{
	private Button btn_ok;
	private Button checkBox;
	private RelativeLayout relativeLayout;
	/**
	 * Set in onCreate so the static updata can reach the page dots of the most recently created
	 * instance.
	 */
	private static StartActivity instance;
	private ImageView btn1;
	private ImageView btn2;
	private ImageView btn3;
	private ImageView btn4;
	private SharedPreferences sf;
	/**
	 * Local version name; start() saves it under "isone" once the guide is accepted.
	 */
	private String info = "";
	/**
	 * Agreement state: it starts checked, the checkBox flips it, and start() does nothing while it
	 * is false.
	 */
	private boolean ischeck=true;// 是否选中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		instance = this;
		relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		// This private preferences file holds only the "isone" value that this class reads and
		// writes.
		sf = getSharedPreferences("success_file_store",	Activity.MODE_PRIVATE);
		String isone = sf.getString("isone", "");
		// Both sizes must be stored in Util before welcome() sizes its pages and before
		// startLogin() sends them to the server.
		getWinWidth();
		getWinHeight();
		
		// Any int value other than -1 opens the guide in revisit mode, even when the guide was
		// accepted before.
		if(getIntent().getIntExtra("txon_welcome", -1) != -1){
			//带有txon_welcome参数，显示欢迎界面
			welcome();
		}else{			
			info = App.get().getLocalVer().getVerLocalName();
			// The start path runs when "isone" holds any value, or when it equals the current
			// version name; otherwise the guide is shown.
			if(!isone.equals("") || isone.equals(info)){
				//显示启动图片
				relativeLayout.removeAllViews();
				
				// With a cached login and a non-empty headline list, this opens the main screen at
				// once; otherwise the start image leads on to the login.
				if(App.get().getLoginResp() != null && App.get().getHeadlines() != null && App.get().getHeadlines().headlines != null && !App.get().getHeadlines().headlines.isEmpty()){
					//已经登陆成功，跳转到主界面
					gotoActivity(MainActivity.class);
				}else{
					showStartImage();
				}
			}else{
				//跳转到欢迎界面
				welcome();
			}
		}
	}
	
	
	/**
	 * Every route out of this screen passes STARTUP="1" and finishes this activity, so Back does
	 * not return to the launch screen.
	 */
	private void gotoActivity(Class<?> clazz){
		Intent intent = new Intent(this,clazz);
		intent.putExtra("STARTUP","1");
		startActivity(intent);
		finish();
	}
	
	/**
	 * 启动图片
	 */
	private void showStartImage(){
		// The folder is created on first use so the listing below finds a directory, even an empty
		// one.
		String pathStr = Environment.getExternalStorageDirectory().getPath()+"/tXON/start/";
		File filepath = new File(pathStr);
		if(!filepath.exists())
			filepath.mkdirs();
		File[] files = filepath.listFiles();
		// listFiles returns null when the path is not a readable directory; then no image is shown
		// and the login check runs at once.
		if (files != null) {
			String imagepath = "";
			long imagetime = -1;
			boolean isgif = false;
			// Keeps the image file with the latest lastModified, e.g. a.jpg at 100 and b.gif at
			// 200 gives b.gif with isgif true.
			for (File file : files) {
				String name = file.getName();
				// The extension is the text after the last dot ("x.tar.png" gives "png"); names
				// without a dot are skipped, and the match is case-sensitive, so "A.JPG" is
				// ignored.
				String[] names = name.split("[.]");
				if(names.length >= 2){
					String wei = names[names.length-1];
					if (wei.equals("jpg") || wei.equals("png") || wei.equals("gif")
							|| wei.equals("jpeg") || wei.equals("bmp")) {
						if(file.lastModified() > imagetime){
							if(wei.equals("gif"))
								isgif = true;
							else
								isgif = false;
							imagetime = file.lastModified();
							imagepath = file.getAbsolutePath();
						}
					}
				}
			}
			if(imagetime != -1){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				if (isgif) {
					GifView gifView = new GifView(this);
					try {
						gifView.setGifImage(new FileInputStream(imagepath));
					} catch (FileNotFoundException e) {
					}
					gifView.setLayoutParams(params);
					relativeLayout.addView(gifView);
				} else {
					ImageView imageView = new ImageView(this);
					imageView.setImageBitmap(BitmapFactory.decodeFile(imagepath));
					imageView.setLayoutParams(params);
					relativeLayout.addView(imageView);
				}
				// Built on the main thread, so handleMessage runs there and may start activities
				// and touch views.
				Handler hdHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						startLogin();
						finish();
					}
				};
				// The worker thread only waits Util.startTime milliseconds, then hands control
				// back through the handler.
				new Thread() {
					public void run() {
						try {
							sleep(Util.startTime);
							hdHandler.sendMessage(new Message());
						} catch (InterruptedException e) {
						}
					}
				}.start();
			}else{
				startLogin();
			}
		}else{
			startLogin();
		}
	}
	
	/**
	 * 判断是否直接登录或则跳转到登陆页面
	 */
	private void startLogin(){
		final LoginInfo loginInfo = App.get().getLoginInfo();
		// Without a stored token no network login is tried and the login screen opens directly.
		if (loginInfo == null || loginInfo.AccessToken == null) {
			gotoActivity(LoginActivity.class);
		} else {
			new AsyncTask<Void, Void, Response>() {
				@Override
				protected Response doInBackground(Void... params) {
					// Runs off the main thread with the stored LoginInfo and the screen size saved
					// in onCreate.
					Response response = App.get().login(null, null, loginInfo,
							Util.widthPixels, Util.heightPixels, true);
					return response;
				}

				protected void onPostExecute(Response response) {
					super.onPostExecute(response);
					// Push registration is prepared only after a successful login, and before the
					// main screen opens.
					if (response.Code == Constants.SUCCESS) {
						App.get().prepareJPush();
					}
					if (response.Code == Constants.SUCCESS) {
						gotoActivity(MainActivity.class);
					} else {
						gotoActivity(LoginActivity.class);
					}

				};
			}.execute();
		}
		// Runs at once, before the background login returns; onPostExecute still opens the next
		// screen when it finishes.
		finish();
	}
	
	
	
	/**
	 * 欢迎页面
	 */
	private void welcome(){
		// Builds four pages, each Util.widthPixels wide: three guide images and an inflated page
		// that holds the agreement and OK buttons.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		// 第一个界面
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.widthPixels,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView1 = new ImageView(this);
		imageView1.setLayoutParams(params);
		imageView1.setImageResource(R.drawable.guide_1);
		imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearLayout.addView(imageView1);

		ImageView imageView2 = new ImageView(this);
		imageView2.setLayoutParams(params);
		imageView2.setImageResource(R.drawable.guide_2);
		imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearLayout.addView(imageView2);

		ImageView imageView3 = new ImageView(this);
		imageView3.setLayoutParams(params);
		imageView3.setImageResource(R.drawable.guide_3);
		imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearLayout.addView(imageView3);

		View convertView = LayoutInflater.from(this).inflate(
				R.layout.activity_start_itme4, null);
		convertView.setLayoutParams(params);
		linearLayout.addView(convertView);
		
		btn_ok = (Button) convertView.findViewById(R.id.start_ok);
		checkBox = (Button)convertView.findViewById(R.id.start_isok);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The OK button is clickable and shows its active image only while the agreement
				// is checked.
				ischeck = !ischeck;
				if (ischeck) {
					checkBox.setBackgroundResource(R.drawable.start_tongyi_button_down);
					btn_ok.setClickable(true);
					btn_ok.setBackgroundResource(R.drawable.start_button_btn);
				} else {
					checkBox.setBackgroundResource(R.drawable.start_tongyi_button);
					btn_ok.setClickable(false);
					btn_ok.setBackgroundResource(R.drawable.start_button_no);
				}
			}
		});
		
		// In revisit mode the agreement block is hidden and the OK button's text is changed.
		if(getIntent().getIntExtra("txon_welcome", -1) != -1){
			convertView.findViewById(R.id.start_layout).setVisibility(View.GONE);
			btn_ok.setText("返回幼信");
		}
		
		btn1 = (ImageView)findViewById(R.id.button1);
		btn2 = (ImageView)findViewById(R.id.button2);
		btn3 = (ImageView)findViewById(R.id.button3);
		btn4 = (ImageView)findViewById(R.id.button4);
		// The first dot starts highlighted, matching the unscrolled first page.
		rebtn(0);
		// 页面滚动时指示点跟随当前页
		findViewById(R.id.horizontalScrollView1).setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Rounds to the nearest page: with a width of 1080, scrollX 600 gives
				// (600+540)/1080 = 1, the second page.
				updata((scrollX + Util.widthPixels / 2) / Util.widthPixels);
			}
		});
	}
	
	
	/**
	 * Highlights the dot for page 0 to 3 and resets the other three; any other value leaves the
	 * dots unchanged.
	 */
	private void rebtn(int page){
		if(page == 0){
			btn1.setImageResource(R.drawable.huanying_down);
			btn2.setImageResource(R.drawable.huanying_up);
			btn3.setImageResource(R.drawable.huanying_up);
			btn4.setImageResource(R.drawable.huanying_up);
		}else if(page == 1){
			btn2.setImageResource(R.drawable.huanying_down);
			btn1.setImageResource(R.drawable.huanying_up);
			btn3.setImageResource(R.drawable.huanying_up);
			btn4.setImageResource(R.drawable.huanying_up);
		}else if(page == 2){
			btn3.setImageResource(R.drawable.huanying_down);
			btn2.setImageResource(R.drawable.huanying_up);
			btn1.setImageResource(R.drawable.huanying_up);
			btn4.setImageResource(R.drawable.huanying_up);
		}else if(page == 3){
			btn4.setImageResource(R.drawable.huanying_down);
			btn2.setImageResource(R.drawable.huanying_up);
			btn3.setImageResource(R.drawable.huanying_up);
			btn1.setImageResource(R.drawable.huanying_up);
		}
	}
	
	
	public static void updata(int page){
		instance.rebtn(page);
	}

	private void getWinWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Util.widthPixels = dm.widthPixels;
	}

	private void getWinHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Util.heightPixels = dm.heightPixels;
	}

	/**
	 * Bound to the OK button; revisit mode only closes the screen, while first run saves the
	 * version name and opens the login screen.
	 */
	public void start(View view) {
		if (ischeck) {
			if(getIntent().getIntExtra("txon_welcome", -1) != -1){
				finish();
			}else{
				SharedPreferences.Editor editor = sf.edit();
				editor.putString("isone", info);
				// commit writes synchronously, so the value is stored before the login screen
				// starts.
				editor.commit();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	public void protocol(View view) {
		Intent intent = new Intent(this, ProtocolActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// JPush's pause and resume hooks are called together with the activity lifecycle.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
