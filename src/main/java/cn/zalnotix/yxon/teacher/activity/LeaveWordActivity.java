package cn.zalnotix.yxon.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.commons.XListView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.LeaveWord;
import cn.zalnotix.yxon.data.LeaveWordList;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.CallBackForUI;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

public class LeaveWordActivity extends BaseActivity implements DataListener {

	private RelativeLayout activityRootView;
	private Button button;
	private EditText editText;
	private XListView mListView;
	private HoneListAdapter mAdapter;
	private LeaveWordList leaveWordList;

	private static LeaveWordActivity context;

	public static void updata() {
		if (context != null && context.mAdapter != null) {
			context.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txon);
		((TextView) findViewById(R.id.head_back)).setText("幼信");
		context = this;
		mListView = (XListView) findViewById(R.id.xListView);
		editText = (EditText) findViewById(R.id.send_msg);
		button = (Button) findViewById(R.id.send);

		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		TextView titleTextView = ((TextView) findViewById(R.id.head_title));
		titleTextView.setText(getIntent().getStringExtra("title"));
		leaveWordList = App.get().getLeaveWordList();
		if (!leaveWordList.isInit()) {
			leaveWordList.load(false, null);
		} else {
			leaveWordList.load(true, null);
		}

		mListView.setDivider(null);
		mAdapter = new HoneListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LeaveWordActivity.this.onTouchEvent(event);
				return false;
			}
		});

		activityRootView = (RelativeLayout) findViewById(R.id.txon_rel);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) { // 高度差较大时认为软键盘已弹出
							mListView
									.setSelection(leaveWordList.get().size());
						}
					}
				});
		App.get().addDataListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.get().removeDataListener(this);
		if (context == this) {
			context = null;
		}
	}

	public void send(View view) {
		String content = editText.getText().toString();
		if (Util.str(content).equals("") || Util.str(content).length() <= 0) {
			return;
		}
		if (Util.isOpenNetwork(LeaveWordActivity.this)) {
			view.setClickable(false);
			App.get().addLeaveWord(
					Util.str(editText.getText().toString()),
					new CallBackForUI() {

						@Override
						public void onResult(Object tip) {
							String respText = (String) tip;
							button.setClickable(true);
							if (respText != null) {
								editText.setText("");
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(leaveWordList.get()
										.size());
								if (respText.length() > 0) {
									Toast.makeText(LeaveWordActivity.this,
											respText, Toast.LENGTH_LONG).show();
								}

							} else {
								Toast.makeText(LeaveWordActivity.this,
										"发送失败请重试！", Toast.LENGTH_LONG).show();
							}
						}
					});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		App.get().clearUnread(Constants.TYPE_YXON, 0);
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mListView.setSelection(leaveWordList.get().size());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	private class HoneListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return leaveWordList.get().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LeaveWord leaveWord = leaveWordList.get().get(position);
			if (leaveWord.getType() == 1) {// 自己发送
				view = LayoutInflater.from(LeaveWordActivity.this).inflate(
						R.layout.opinion_send, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.tv_name);
				imageLoader.displayImage(
						Util.Httpurl(App.get().getTeacher().getAvatarUrl()),
						imageView, App.get().getDisplayImageOption());
			} else {
				view = LayoutInflater.from(LeaveWordActivity.this).inflate(
						R.layout.opinion_receive, null);
			}
			TextView textcontent = (TextView) view
					.findViewById(R.id.tv_chatcontent);
			textcontent.setText(Html.fromHtml(leaveWord.getContent()));
			TextView texttime = (TextView) view.findViewById(R.id.tv_sendtime);
			if (position <= 0) {
				texttime.setText(Util.gettime(-1, leaveWord.getTs().getTime()));
			} else {
				LeaveWord leaveWord2 = leaveWordList.get().get(position - 1);
				String time = Util.gettime(leaveWord2.getTs().getTime(),
						leaveWord.getTs().getTime());
				if (time.length() <= 0) {
					texttime.setVisibility(View.GONE);
				} else {
					texttime.setText(time);
				}
			}
			return view;
		}
	}

	@Override
	public void onAvatarUpdate() {

	}

	@Override
	public void onDataUpdate(int type) {
		if (Constants.TYPE_YXON == type) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(leaveWordList.get().size());
		}
	}

	@Override
	public void onDataError(int type, int code) {
		if (Constants.TYPE_YXON == type) {
			String tip = "请求数据失败！";
			if (code == Constants.ERR_NETWORK) {
				tip = "请求数据失败！请检查您的网络设置";
			}
			Toast.makeText(LeaveWordActivity.this, tip, Toast.LENGTH_LONG)
					.show();
		}
	}
}
