package cn.zalnotix.yxon.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.School;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

public class WebViewActivity extends BaseActivity implements DataListener{
	private ProgressDialog progressDialog;
	private WebView webView;
	private int type=Constants.TYPE_NEWS;
	private int studentId;
	private TextView head_back;
	private String titleString;// 记录标题

	//记录进入webviewActivity的流程，在onbackpress函数中使用，可以退回到初始页面，
	//也可以退回到infowebviewActivity
	private int webviewSum=0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		head_back = (TextView) findViewById(R.id.head_back);
		head_back.setText("幼信");
		type = getIntent().getIntExtra("msgType",
				Constants.TYPE_HOMEWORK);
		studentId = getIntent().getIntExtra("studentId", 10);
		if (!getIntent().getBooleanExtra("isinfo", false)) {
			if (type == Constants.TYPE_NEWS) {
				ImageView button = (ImageView) findViewById(R.id.head_ok_image);
				button.setImageResource(R.drawable.school_info_btn);
				button.setVisibility(View.VISIBLE);
			}
		}else{
			//在info页面返回到appMsg页面时
			head_back.setText("返回");
		}
		if (Util.isOpenNetwork(this)) {
			progressDialog=new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在加载,请稍后...");
			progressDialog.show();
			Handler handler = new Handler();
			// handler.postDelayed 为在规定的时间后执行
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						Toast.makeText(WebViewActivity.this, "请求超时，请重试！",
								Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}
			}, 30000);
			String webString = getIntent().getStringExtra("WebURL");
			titleString = getIntent().getStringExtra("title");

			TextView textView = (TextView) findViewById(R.id.head_title);
			textView.setText(titleString);
			App.get().clearUnread(type, studentId);
			
			webString = webString + App.get().getLoginResp().getAccessToken();
			webView = (WebView) findViewById(R.id.webView);
			webView.loadUrl(Util.Httpurl(webString));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// 页面加载完成之后隐藏ProgressDialog
					super.onPageFinished(view, url);
					progressDialog.dismiss();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					if (failingUrl != null
							&& failingUrl.indexOf("android_asset/error.html") >= 0) {
						view.loadUrl(null);
						Toast.makeText(WebViewActivity.this, "请求数据失败！",
								Toast.LENGTH_LONG).show();
					} else {
						view.loadUrl("file:///android_asset/error.html");
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					back_text(1);
					view.loadUrl(url);
					return true;
				}
			});
		}
		App.get().addDataListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		App.get().removeDataListener(this);
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Util.isOpenNetwork(this)) {
			App.get().clearUnread(type, studentId);
		}
	}

	public void headok(View view) {
		Intent intent = new Intent(this, WebViewActivity.class);
		String info_pathString = "";
		for (School school : App.get().getSchool()) {
			if (school.getId() == studentId) {
				info_pathString = school.getDescUrl();
				break;
			}
		}
		intent.putExtra("WebURL", Util.Httpurl(info_pathString));
		intent.putExtra("isinfo", true);
		intent.putExtra("title", titleString);
		startActivity(intent);
	}

	@Override
	public void onAvatarUpdate() {
	}

	@Override
	public void onDataUpdate(int type) {
		if(this.type == type){
			App.get().clearUnread(this.type, studentId);
			// 无网络时webView未初始化
			if (webView != null) {
				webView.reload();
			}
		}
	}

	@Override
	public void onDataError(int type, int code) {
	}
	
	@Override
	public void onBackPressed() {
		//使webviewActivity其显示的页面在退出时，在两个页面之间切换
		back_text(-1);
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	private void back_text(int back) {
		webviewSum += back;
		 if (webviewSum >= 1) {
			head_back.setText("返回");	
		} else {
			head_back.setText("幼信");
		} 
	}
}
