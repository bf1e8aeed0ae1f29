/*
 * Lets the user pick departments as message recipients, starting from the ids and names in the
 * launching intent and returning the edited lists through setResult. onCreate builds the list at
 * once if departments are already loaded. Otherwise it shows a progress dialog until the static
 * updata reaches the live instance and runs getData, or until a 30-second timer closes it. The
 * running total sum, the id and name lists and is_check are shared by the row click handler,
 * headok, checkall and getData. Each of these changes them and then refreshes the confirm button
 * through setclass_selectok.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import cn.zalnotix.util.Constants;
import cn.zalnotix.yxon.bean.Department;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class MsgSetSchoolActicity extends BaseActivity {
	public ListView listView;
	/**
	 * Count shown on the confirm button: member counts of the selected departments, plus
	 * all_school_count while the whole-school box is ticked.
	 */
	private int sum;
	private Button setschool_ok;
	private List<Department> list_Departments =null;
	/**
	 * Selected department ids; kept in step with list_name only because every add or remove
	 * touches both lists for the same department.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	private List<String> list_name = new ArrayList<String>();
	private MyAdapter adapter;
	/**
	 * Whole-school selection; when true, selectok adds a check_all extra to the result.
	 */
	private boolean is_check = false;
	private ImageView select_all_checkbutton;
	private int type = -1;
	/**
	 * Last created instance, reached by updata; onDestroy clears it only while it still points to
	 * that instance.
	 */
	private static MsgSetSchoolActicity context;
	private ProgressDialog progressDialog;
	private View select_all_student;
	/**
	 * Stays 0 unless getData shows the whole-school row, so adding it in headok changes nothing
	 * for other users or message types.
	 */
	private int all_school_count = 0;
	/**
	 * Reloads the most recently created instance once departments are available. Does nothing if
	 * no instance was created or the last one is destroyed.
	 */
	public static void updata(){
		if(context!=null){
			context.getData();
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setschool);
		listView = (ListView) findViewById(R.id.setschool_listview);
		setschool_ok = (Button)findViewById(R.id.setschool_ok);
		select_all_student = findViewById(R.id.select_all_student);
		select_all_checkbutton = (ImageView)findViewById(R.id.select_all_checkbutton);
		context = this;
		((TextView)findViewById(R.id.head_back)).setText("返回");
		((TextView)findViewById(R.id.head_title)).setText("选择发送人");
		List<Integer> setlist = getIntent().getExtras().getIntegerArrayList("setcalss");
		List<String> setcalss_name = getIntent().getExtras().getStringArrayList("setcalss_name");
		type = getIntent().getIntExtra("type", -1);
		
		// Missing extras keep the empty lists from the field initializers, so later add and remove
		// calls always have a list.
		if(setlist!=null){
			list = setlist;
		}
		if(setcalss_name != null){
			list_name = setcalss_name;
		}
		
		list_Departments = App.get().getDepartments();
		// Departments not loaded yet: the dialog stays up until updata calls getData, which
		// dismisses it.
		if(list_Departments == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在加载,请稍后...");
			progressDialog.show();
		}else{
			getData();
		}
		//延迟30秒，关闭加载窗口
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// When departments were present at start, progressDialog is never created and this
				// timer does nothing.
				if(progressDialog!=null&&progressDialog.isShowing()){
					Toast.makeText(MsgSetSchoolActicity.this, "请求超时，请重试！", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		}, 30000);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				int isselect_id = 0;
				boolean isselect = false;
				Department department = list_Departments.get(pos);
				// Linear search for the clicked department's id; isselect_id keeps its position
				// because list.remove(int) removes by index, while list_name.remove removes the
				// first equal name.
				for(int i=0;i<list.size();i++){
					if(list.get(i)==department.getId()){
						isselect= true;
						isselect_id = i;
						break;
					}else{
						isselect = false;
					}
				}
				// Example: with sum 40, ticking a department of 25 members gives 65 and the button
				// reads 确定(65); clicking it again removes it and returns to 40.
				if(isselect){
					list.remove(isselect_id);
					list_name.remove(department.getName());
					sum = sum -department.getMemberCount();
				}else{
					list.add(department.getId());
					list_name.add(department.getName());
					sum = sum + department.getMemberCount();
				}
				adapter.notifyDataSetChanged();
				setschool_ok.setText("确定"+"("+sum+")");
				setclass_selectok();
			}
		});
		// headok decides between select-all and clear by comparing this button's text with 全选.
		Button quanxuanButton = (Button) findViewById(R.id.head_ok);
		quanxuanButton.setVisibility(View.VISIBLE);
		quanxuanButton.setText("全选");
	}
	/**
	 * Dismisses any loading dialog, rereads the departments, restores the whole-school state from
	 * the intent, adds the member counts of preselected departments to sum and installs a new
	 * adapter.
	 */
	private void getData() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		list_Departments = App.get().getDepartments();
		// The whole-school row appears only for role 30 or above on emergency messages, and only
		// then is all_school_count loaded.
		if(App.get().getTeacher().getRole()>=30&&type==Constants.TYPE_EMERGENCY){
			select_all_student.setVisibility(View.VISIBLE);
			TextView select_all_checkname = (TextView)findViewById(R.id.select_all_checkname);
			all_school_count = App.get().getSchoolcount().getStuCount();
			select_all_checkname.setText("全校("+
			all_school_count+")");
		}
		int checkAll = getIntent().getIntExtra("check_all", -1);
		// Any check_all value other than the default -1 means the whole school was ticked before.
		if(checkAll==-1){
			is_check = false;
		}else{
			is_check = true;
		}
		if(!is_check){
			select_all_checkbutton.setImageResource(R.drawable.check_box);
		}else{
			select_all_checkbutton.setImageResource(R.drawable.check_box_select);
			// Example: all_school_count 300 plus preselected departments of 20 and 15 members
			// gives sum 335.
			sum += all_school_count;
		}
		setclass_selectok();
		for(Department department :list_Departments){
			for(Integer id : list){
				if(department.getId()==id){
					sum += department.getMemberCount();
				}
			}
		}
		
		setschool_ok.setText("确定"+"("+sum+")");
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list_Departments == null ? 0:list_Departments.size();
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			Department department = list_Departments.get(pos);
			if(convertView==null){
				convertView = LayoutInflater.from(MsgSetSchoolActicity.this).inflate(R.layout.setclass_item, null);
			}
			ImageView imageView = (ImageView)convertView.findViewById(R.id.select_class_item_image);
			TextView textView = (TextView)convertView.findViewById(R.id.select_class_item_name);
			textView.setText(department.getName()+"("+department.getMemberCount()+")");
			
			
			// Rows are recycled, so the image is set on every pass: ticked on a matching id,
			// unticked otherwise.
			for(int i=0;i<list.size();i++){
				if(list.get(i)==department.getId()){
					imageView.setImageResource(R.drawable.check_box_select);
					break;
				}else{
					imageView.setImageResource(R.drawable.check_box);
				}
			}
			// With an empty selection the loop never runs, so this resets a recycled row that may
			// still show a tick.
			if(list.size()<=0){
				imageView.setImageResource(R.drawable.check_box);
			}
			
			return convertView;
		}
		
	}
	/**
	 * Clears the selection and sum first, then either selects every department or leaves
	 * everything cleared, and flips the button text between 全选 and 取消全选.
	 */
	public  void headok(View v){
		Button btn = (Button)v;
		list.clear();
		list_name.clear();
		sum = 0;
		if(btn.getText().toString().equals("全选")&&list_Departments!=null){
			for(Department department :list_Departments){
				list.add(department.getId());
				list_name.add(department.getName());
				sum = sum + department.getMemberCount();
			}
			// Example: departments of 10 and 20 members with no whole-school row give sum 30 + 0 =
			// 30.
			sum += all_school_count;
			// The whole-school box is ticked only for emergency messages; it is unticked on clear
			// regardless of type.
			if(type==Constants.TYPE_EMERGENCY){
				select_all_checkbutton.setImageResource(R.drawable.check_box_select);
				is_check = true;
			}
			btn.setText("取消全选");
		}else{
			btn.setText("全选");
			select_all_checkbutton.setImageResource(R.drawable.check_box);
			is_check = false;
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		setclass_selectok();
	}
	public void back(View view){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(context==this){
			context = null;
		}
	}
	
	public void selectok(View view){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// check_all carries the school id from getSchoolcount, not a member count.
		if(is_check){
			bundle.putInt("check_all", App.get().getSchoolcount().getId());
		}
		// The casts hold because both lists are ArrayLists, whether from the field initializers or
		// from the intent's array-list extras.
		bundle.putIntegerArrayList("setclass", (ArrayList<Integer>) list);
		bundle.putStringArrayList("setclass_name", (ArrayList<String>) list_name);
		intent.putExtras(bundle);
		setResult(SendMsgActivity.setclass,intent);
		finish();
	}
	
	/**
	 * Confirm is clickable and styled as active when at least one department or the whole school
	 * is selected.
	 */
	private void setclass_selectok(){
		if(list.size()>0||is_check){
			setschool_ok.setClickable(true);
			setschool_ok.setBackgroundResource(R.drawable.wangji_next_btn);
		}else{
			if(list.size()<=0&&!is_check){
				setschool_ok.setClickable(false);
				setschool_ok.setBackgroundResource(R.drawable.wangji_next_no);
			}
			
		}
		setschool_ok.setText("确定"+"("+sum+")");
	}
	/**
	 * Toggles the whole-school choice and moves sum by all_school_count in the matching direction
	 * before flipping is_check.
	 */
	public void checkall(View view){
		if(is_check){
			select_all_checkbutton.setImageResource(R.drawable.check_box);
			sum -= all_school_count;
		}else{
			select_all_checkbutton.setImageResource(R.drawable.check_box_select);
			sum += all_school_count;
		}
		is_check=!is_check;
		setclass_selectok();
	}
}
