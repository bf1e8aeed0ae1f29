/*
 * Shows the guardians of one student, chosen by the Student_Id extra, and lets the user call or
 * text a guardian from a bottom dialog. Data is read once in onCreate from
 * App.get().getStudentList(stu_id). If the network is open and nothing is loaded yet, a progress
 * dialog waits until the static updata notifies the adapter and dismisses it, or until a 30-second
 * timer dismisses it with a timeout toast. onResume closes any open phone dialog.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Guarder;
import cn.zalnotix.yxon.data.StudentInfo;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

public class ParentInfoActivity extends BaseActivity {
	/**
	 * Used as a list of Guarder entries that also exposes getStudent(); it stays null without
	 * network, which makes the adapter count 0.
	 */
	private StudentInfo list;
	private ListView listview;
	private MyListAdapter adapter;
	private int stu_id ;
	private Dialog dialogPhone;
	/**
	 * Last created instance, reached by updata; onDestroy clears it only while it still points to
	 * that instance.
	 */
	private static ParentInfoActivity context;
	private ProgressDialog progressDialog;
	/**
	 * Refreshes the rows of the live instance and closes its loading dialog; it does not reread
	 * list.
	 */
	public static void updata(){
		if(context!=null){
			context.adapter.notifyDataSetChanged();
			if(context.progressDialog!=null){
				context.progressDialog.dismiss();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentinfo);
		listview = (ListView)findViewById(R.id.parentinfo_listview);
		stu_id = getIntent().getIntExtra("Student_Id", -1);
		adapter = new MyListAdapter();
		context = this;
		// Without network, nothing is loaded and no dialog or loading state is shown.
		if(Util.isOpenNetwork(this)){
			list = App.get().getStudentList(stu_id);
			if(list==null||list.size()<=0){
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在加载,请稍后...");
				progressDialog.show();
			}
				
		}
		//延迟30秒，关闭加载窗口
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				if(progressDialog!=null&&progressDialog.isShowing()){
					Toast.makeText(ParentInfoActivity.this, "请求超时，请重试！", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		}, 30000);
		
		((TextView)findViewById(R.id.head_title)).setText("家长信息");
		
		TextView head_back = (TextView)findViewById(R.id.head_back);
		head_back.setText(getIntent().getStringExtra("title"));
		listview.setDivider(null);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,final int pos,
					long arg3) {
				// Each tap builds a new bottom dialog and stores it in dialogPhone so that
				// onResume can close it.
				View viewPhone = View.inflate(ParentInfoActivity.this,
				R.layout.activity_phone_message, null);
				dialogPhone = new Dialog(ParentInfoActivity.this, R.style.MyDialogStyleBottom);
				dialogPhone.setContentView(viewPhone);
				dialogPhone.show();
				dialogPhone.getWindow().setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
				Button btn_close = (Button) viewPhone.findViewById(R.id.btn_close_show);
				btn_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogPhone.dismiss();
					}
				});
				Button btn_phone = (Button) viewPhone.findViewById(R.id.btn_message_phone);
				btn_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials the guardian at the tapped position directly; pos is
						// final so these listeners can capture it.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + list.get(pos).getMobile()));
						startActivity(intent);
					}
				});
				Button btn_msg = (Button) viewPhone.findViewById(R.id.btn_message_msg);
				btn_msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// smsto opens a messaging app addressed to the same guardian's mobile.
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + list.get(pos).getMobile()));
						startActivity(intent);
					}
				});
			}
		});
	}
	
	private class MyListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list==null?0:list.size();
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
		public View getView(int pos, View view, ViewGroup parent) {
			// Reuses the recycled row view and fills the avatar (URL passed through Util.Httpurl),
			// label, name and phone from the guardian.
			Guarder guarder = list.get(pos);
			if(view==null){
				view = LayoutInflater.from(ParentInfoActivity.this).inflate(R.layout.parentinfo_item, null);
			}
			ImageView imageView = (ImageView)view.findViewById(R.id.parentinfo_image);
			imageLoader.displayImage(Util
					.Httpurl(guarder.getAvatarUrl()), imageView, App.get().getDisplayImageOption());
			
			TextView textall = (TextView)view.findViewById(R.id.parentinfo_all);
			// Label is the student's name, 的, then the guardian's relation name.
			textall.setText(list.getStudent().getName()+"的"+guarder.getRelationName());
			
			TextView name = (TextView)view.findViewById(R.id.parentinfo_name);
			name.setText(guarder.getName());
			
			TextView phone = (TextView)view.findViewById(R.id.parentinfo_phone);
			phone.setText(guarder.getMobile());
			return view;
		}
		
	}
	public void back(View v){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(context==this){
			context = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the dialer or messaging app lands here, so the action dialog does not
		// stay open.
		if(dialogPhone!=null){
			dialogPhone.dismiss();
		}
	}
}
