/*
 * Builds the About screen: it shows the local version name, a tip icon when the latest version
 * number is higher than the local one, and three rows for the welcome screen, an update check and
 * a support phone dialog. The update row asks App.checkVer and, when the callback reports a newer
 * version, refreshes the tip and passes the version info to UpdateManager. The phone row opens a
 * bottom dialog whose call button dials phoneNum with ACTION_CALL, and onResume closes that dialog
 * when the user comes back.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.yxon.data.VerInfo;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.CallBackForUI;
import cn.zalnotix.yxon.teacher.R;
import cn.zalnotix.yxon.teacher.UpdateManager;

public class MeTxonMsgActivity extends BaseActivity {

	private View me_txon_welcome;
	private View me_txon_update;
	private View me_txon_phone;
	private TextView me_txon_code;
	private Dialog dialogPhone;
	/**
	 * Dialled as "tel:" plus this string when the dialog's call button is pressed.
	 */
	private String phoneNum = "4000000000";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_txon);
		FindTxonId();
		setListenerButton();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Returning from the phone app resumes this activity, and closing the dialog here keeps it
		// from still covering the screen.
		if(dialogPhone!=null){
			dialogPhone.dismiss();
		}
	}

	// 查找控件
		public void FindTxonId() {

			me_txon_welcome = findViewById(R.id.me_txon_welcome);
			me_txon_update = findViewById(R.id.me_txon_update);
			me_txon_phone = findViewById(R.id.me_txon_phone);
			me_txon_code = (TextView) findViewById(R.id.me_txon_code);

			// The label is a fixed prefix followed by the version name from App's VerInfo.
			me_txon_code.setText("幼信"+App.get().getVerInfo().getVerLocalName());
			updateVerTip();

			((TextView) findViewById(R.id.head_title)).setText("关于幼信");
			((TextView) findViewById(R.id.head_back)).setText("我");
		}

		private void updateVerTip() {
			VerInfo vi = App.get().getVerInfo();
			// A null VerInfo hides the tip. Example: latest 12 and local 11 show the tip, while 11
			// and 11 hide it.
			if(vi != null && vi.getVerLatest() > vi.getVerLocal()) {
				findViewById(R.id.imageView_me_txon_tishi).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.imageView_me_txon_tishi).setVisibility(View.GONE);
			}
		}

		// 控件的事件监听
		public void setListenerButton() {
			// 欢迎界面
			me_txon_welcome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentStart = new Intent(MeTxonMsgActivity.this,
							StartActivity.class);
					intentStart.putExtra("txon_welcome", 1);
					startActivity(intentStart);
				}
			});

			// 检查更新
			me_txon_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.get().checkVer(new CallBackForUI(){

						@Override
						public void onResult(Object obj) {
							VerInfo info = (VerInfo) obj;
							// The callback object only signals success; the comparison below
							// re-reads App.get().getVerInfo().
							if(info == null) {
								Toast.makeText(
										MeTxonMsgActivity.this,
										"检查版本更新失败！",
										Toast.LENGTH_LONG).show();
							} else {
								VerInfo vi = App.get().getVerInfo();
								if (vi.getVerLatest() > vi.getVerLocal()) {
									// The tip is refreshed before UpdateManager takes over, so it
									// is already correct when the user returns.
									updateVerTip();
									UpdateManager manager = new UpdateManager(
											MeTxonMsgActivity.this,vi);
									// 检查软件更新
									manager.checkUpdate();
								} else {
									Toast.makeText(
											MeTxonMsgActivity.this,
											"亲：你使用的已经是最新版本，无需更新！",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
					
				}
			});
			me_txon_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View viewPhone = View.inflate(MeTxonMsgActivity.this,
							R.layout.activity_phone_message, null);
					// Each tap creates a new Dialog, and the field keeps the latest one so that
					// the close button and onResume dismiss it.
					dialogPhone = new Dialog(MeTxonMsgActivity.this, R.style.MyDialogStyleBottom);
					dialogPhone.setContentView(viewPhone);
					dialogPhone.show();
					// The gravity is set after show, on the dialog's window, so the sheet sits at
					// the bottom and fills the width.
					dialogPhone.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);// 靠底部并横向铺满
					// 点击取消按钮
					Button btn_close = (Button) viewPhone.findViewById(R.id.btn_close_show);
					btn_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogPhone.dismiss();
						}
					});
					// 点击拨打按钮
					Button btn_phone = (Button) viewPhone.findViewById(R.id.btn_message_phone);
					btn_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call directly rather than opening the dialer,
							// and Android requires the CALL_PHONE permission for it.
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNum));
							startActivity(intent);
						}
					});
					
				}
			});
		}

	/** 返回键 **/
	public void back(View view) {
		finish();
	}

	/** 用户协议按钮 **/
	public void startProtocol(View view) {
		// The public void method taking a View matches the signature that an android:onClick
		// layout attribute needs.
		Intent intentProtocol = new Intent(this, ProtocolActivity.class);
		startActivity(intentProtocol);
	}

}
