/*
 * Lets the user pick one of three send options, held in settime as 1, 30 or 60, with 0 meaning
 * none. The starting value comes from the settime extra; each click handler makes its option the
 * single checked box, or clears every box when that option is tapped again; back returns the
 * current value under setmode with result code SendMsgActivity.Setmode.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalnotix.yxon.teacher.R;

public class MsgSetModeActivity extends BaseActivity{

	private int settime=0;
	private ImageView msg_image_image1;
	private ImageView msg_image_image30;
	private ImageView msg_image_image60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgsetmode);
		TextView titleTextView =(TextView)findViewById(R.id.head_title);
		titleTextView.setText("发送方式");
		// Defaults to 0, so without the extra no box is checked.
		settime=getIntent().getIntExtra("settime", 0);
		TextView backButton =(TextView)findViewById(R.id.head_back);
		backButton.setText("返回");
		
		msg_image_image1 = (ImageView) findViewById(R.id.msg_image_image1);
		msg_image_image30 = (ImageView) findViewById(R.id.msg_image_image30);
		msg_image_image60 = (ImageView) findViewById(R.id.msg_image_image60);
		// Any value other than 1, 30 or 60 leaves every box at its layout default.
		if(settime==1){
			msg_image_image1.setImageResource(R.drawable.check_box_select);
		}else if(settime==30){
			msg_image_image30.setImageResource(R.drawable.check_box_select);
		}else if(settime==60){
			msg_image_image60.setImageResource(R.drawable.check_box_select);
		}
	}

	/**
	 * Reports settime as it stands, so leaving through back still returns any change made here.
	 */
	public void back(View v){
		Intent intent = new Intent();
		intent.putExtra("setmode", settime);
		setResult(SendMsgActivity.Setmode,intent);
		finish();
	}
	public void onclickone(View view){
		// Tapping the already checked option clears all boxes and resets to 0; otherwise only this
		// box is checked, e.g. from 30 a tap here leaves settime at 1.
		if(settime==1){
			quxiaoquanbu();
			settime=0;
		}else{
			msg_image_image1.setImageResource(R.drawable.check_box_select);
			msg_image_image30.setImageResource(R.drawable.check_box);
			msg_image_image60.setImageResource(R.drawable.check_box);
			settime=1;
		}
	}
	public void onclickthree(View view){
		if(settime==30){
			quxiaoquanbu();
			settime=0;
		}else{
			msg_image_image1.setImageResource(R.drawable.check_box);
			msg_image_image30.setImageResource(R.drawable.check_box_select);
			msg_image_image60.setImageResource(R.drawable.check_box);
			settime=30;
		}
	}
	public void onclicksex(View view){
		if(settime==60){
			quxiaoquanbu();
			settime=0;
		}else{
			msg_image_image1.setImageResource(R.drawable.check_box);
			msg_image_image30.setImageResource(R.drawable.check_box);
			msg_image_image60.setImageResource(R.drawable.check_box_select);
			settime=60;
		}
	}
	private void quxiaoquanbu(){
		msg_image_image1.setImageResource(R.drawable.check_box);
		msg_image_image30.setImageResource(R.drawable.check_box);
		msg_image_image60.setImageResource(R.drawable.check_box);
	}

}
