/*
 * Shows one teacher's details passed in by the starting Intent and lets the user call or text that
 * teacher. onCreate fills the views from the "Teacher" string array and the SchoolId and Gender
 * extras, and keeps the mobile number in a field for phoneClick. phoneClick opens a bottom dialog
 * whose buttons build tel: and smsto: intents from that number, and onResume closes the dialog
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalnotix.commons.RoundImageView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.School;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.util.List;

public class TeacherInfoActivity extends BaseActivity {

	/**
	 * Replaced on every phoneClick; onResume dismisses whichever dialog was made last.
	 */
	private Dialog dialogPhone;
	private String teacher_Mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherinfo);
		Intent intent = getIntent();
		int schoolid = intent.getIntExtra("SchoolId", -1);
		int gender = intent.getIntExtra("Gender", -1);
		// Must hold at least six entries in this order: image path, name, class, subject,
		// position, mobile; a shorter or missing array makes onCreate throw.
		String[] teacher = intent.getStringArrayExtra("Teacher");
		
		TextView textView = (TextView) findViewById(R.id.head_title);
		textView.setText("老师信息");
		TextView head_back = (TextView) findViewById(R.id.head_back);
		head_back.setText(getIntent().getStringExtra("title"));
		
		RoundImageView imageView = (RoundImageView) findViewById(R.id.teacherinfo_image);
		
		// The view loads the URL made by Util.Httpurl but keeps the raw teacher[0] as hidden text,
		// and the click passes that raw value to ImageOpen.
		imageLoader.displayImage(Util.Httpurl(teacher[0]), imageView, App.get().getDisplayImageOption());
		imageView.setHideText(teacher[0]);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View imageview) {
				RoundImageView image = (RoundImageView) imageview;
				Intent intent = new Intent(TeacherInfoActivity.this,ImageOpen.class);
				intent.putExtra("image", image.getHideText());
				intent.putExtra("type", true);
				startActivity(intent); 
			}
		});
		
		TextView name = (TextView) findViewById(R.id.teacherinfo_name);
		name.setText(teacher[1]);
		
		TextView school = (TextView) findViewById(R.id.teacherinfo_school);
		List<School> list = App.get().getSchool();
		// The first school with a matching id names the school; with no list or no match (a
		// missing SchoolId gives -1), the view keeps its layout text.
		if(list != null){
			for (School school2 : list) {
				if(school2.getId() == schoolid){
					school.setText(school2.getName());
					break;
				}
			}
		}
		
		TextView class_name = (TextView) findViewById(R.id.teacherinfo_class);
		class_name.setText(teacher[2]);
		
		TextView kemu = (TextView) findViewById(R.id.teacherinfo_kemu);
		kemu.setText(teacher[3]);
		
		ImageView sex = (ImageView) findViewById(R.id.teacherinfo_sex);
		// Any other gender, including a missing extra (-1), clears the icon.
		if(gender == Constants.GENDER_F){
			sex.setImageResource(R.drawable.tch_n);
		}else if(gender == Constants.GENDER_M){
			sex.setImageResource(R.drawable.tch_v);
		}else{
			sex.setImageDrawable(null);
		}
		
		
		TextView zhiwei = (TextView) findViewById(R.id.teacherinfo_zhiwei);
		// A blank or all-whitespace position falls back to the default title; otherwise the
		// trimmed text is shown.
		if(teacher[4].trim().equals(""))
			zhiwei.setText("任课老师");
		else
			zhiwei.setText(teacher[4].trim());
		
		teacher_Mobile = teacher[5];
		TextView phone = (TextView) findViewById(R.id.teacherinfo_dianhua);
		phone.setText(teacher_Mobile);
	}
	
	public void phoneClick(View view){
		View viewPhone = View.inflate(this, R.layout.activity_phone_message,
				null);
		dialogPhone = new Dialog(this, R.style.MyDialogStyleBottom);
		dialogPhone.setContentView(viewPhone);
		dialogPhone.show();
		dialogPhone.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

		Button btn_close = (Button) viewPhone.findViewById(R.id.btn_close_show);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogPhone.dismiss();
			}
		});

		Button btn_phone = (Button) viewPhone
				.findViewById(R.id.btn_message_phone);
		btn_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// allows that only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + teacher_Mobile));
				startActivity(intent);
			}
		});
		Button btn_msg = (Button) viewPhone.findViewById(R.id.btn_message_msg);
		btn_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + teacher_Mobile));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null until the first phoneClick; afterwards this closes the dialog left open by a call
		// or message.
		if(dialogPhone != null){
			dialogPhone.dismiss();
		}
	}
	
	public void back(View view){
		finish();
	}
}
