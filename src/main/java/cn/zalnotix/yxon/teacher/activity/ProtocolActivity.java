/*
 * Shows the static agreement screen with its header titles set in code; the back handler finishes
 * it.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.R;

public class ProtocolActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_protocol);
		((TextView)findViewById(R.id.head_title)).setText("协议");
		((TextView)findViewById(R.id.head_back)).setText("关于幼信");
	}
	public void back(View v){
		finish();
	}
}
