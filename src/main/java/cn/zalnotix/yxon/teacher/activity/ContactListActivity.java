/*
 * Shows one class's members as two grids, teachers and students, taken from the class's Members
 * object that App holds for the id given in the intent. When that object is not loaded yet and the
 * network is open, it is loaded on a background AsyncTask behind a progress dialog. A 30-second
 * timer closes the dialog with a timeout toast if it is still showing. openUpdata is the single
 * point where the lists are read, adapters are bound, counts are written and click handlers are
 * set. Tapping a teacher opens TeacherInfoActivity and tapping a student opens ParentInfoActivity.
 * The activity also registers as an App data listener so avatar changes redraw the teacher grid.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.commons.MyGridView;
import cn.zalnotix.commons.RoundImageView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Student;
import cn.zalnotix.yxon.bean.Teacher;
import cn.zalnotix.yxon.data.Members;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

import java.util.List;

public class ContactListActivity extends BaseActivity implements DataListener{

	private MyGridView teacher_gridview;
	private MyGridView student_gridview;
	/**
	 * Both lists are filled only in openUpdata; the adapters and click handlers index them by grid
	 * position, so item i in a grid is element i here.
	 */
	private List<Student> stus;
	private List<Teacher> tchs;

	/**
	 * Key passed to App.get().getClassMember; it is -1 when the intent carries no "Class_id"
	 * extra.
	 */
	private int Class_id;
	private TeacherAdapter teacherAdapter ;
	private Members members;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);
		Class_id = getIntent().getIntExtra("Class_id", -1);
		((TextView)findViewById(R.id.head_back)).setText("班级圈");
		teacher_gridview = (MyGridView)findViewById(R.id.contactlist_teacher_gridview);
		// Returning false leaves the touch unconsumed, so the grid still does its own scrolling
		// and item clicks.
		teacher_gridview.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View arg0, MotionEvent arg1 )
			{
				return false;
			}
		} );
			
		student_gridview = (MyGridView)findViewById(R.id.contactlist_student_gridview);
		
		members = App.get().getClassMember(Class_id);
		// Outside this branch (already loaded, or no network) openUpdata runs at once with
		// whatever the Members object holds, and no dialog is created.
		if (!members.isLoad()&&Util.isOpenNetwork(this)) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在加载,请稍后...");
			progressDialog.show();
			
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					// Checked again on the worker thread so that a load finished between the first
					// check and this point is not repeated.
					if (!members.isLoad()) {
						members.load();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// onPostExecute runs on the UI thread, so openUpdata may touch views here. It
					// also closes the dialog. A screen already left is not touched.
					if (!isFinishing()) {
						openUpdata();
					}
				}
			}.execute();
		}else {
			openUpdata();
		}
		
		//启动定时器

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// progressDialog stays null when no load was started, so the timer then does
				// nothing. A timeout only closes the dialog; the task keeps running and still
				// calls openUpdata when it ends.
				if (progressDialog!=null&&progressDialog.isShowing()) {
					Toast.makeText(ContactListActivity.this,"请求超时，请重试！", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}

			}

		}, 30*1000);
		
		// Of the listener callbacks, only onAvatarUpdate does anything here.
		App.get().addDataListener(this);
	}

	private ProgressDialog progressDialog;
	/**
	 * Dismisses any dialog, reads the current lists from members and installs new adapters. The
	 * click handlers read the fields stus and tchs, not copies, so they index the same lists the
	 * grids show.
	 */
	private void openUpdata() {
		
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}

		stus = members.getStus();
		tchs = members.getTchs();

		teacherAdapter = new TeacherAdapter();
		teacher_gridview.setAdapter(teacherAdapter);

		StudentAdapter studentAdapter = new StudentAdapter();
		student_gridview.setAdapter(studentAdapter);

		TextView teacher_sumTextView = (TextView)findViewById(R.id.contactlist_teacher_sum);
		TextView studenr_sumTextView = (TextView)findViewById(R.id.contactlist_student_sum);
		TextView titleTextView = (TextView)findViewById(R.id.head_title);
		
		teacher_gridview.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
			{
				
				Teacher teacher = tchs.get( arg2);
				
				// Positional layout sent under "Teacher": 0 avatar URL, 1 name, 2 class name, 3
				// subjects, 4 position name, 5 mobile. The school screen builds the same array in
				// the same order.
				String [] strings = new String[6];
				strings[0] = teacher.getAvatarUrl();
				strings[1] = teacher.getName();
				strings[2] = teacher.getClassName();
				strings[3] = teacher.getSubjects();
				strings[4] = teacher.getPositionName();
				strings[5] = teacher.getMobile();

				Intent intent = new Intent( ContactListActivity.this,TeacherInfoActivity.class);
				intent.putExtra("Teacher", strings);
				intent.putExtra("SchoolId", teacher.getSchoolId());
				intent.putExtra("Gender", teacher.getGender());
				intent.putExtra("title", "班级成员");
				startActivity(intent);
			}
		} );
		
		student_gridview.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
			{
				
				Student student = stus.get( arg2);
				
				Intent intent = new Intent( ContactListActivity.this,ParentInfoActivity.class);
				intent.putExtra("Student_Id", student.getId());
				intent.putExtra("title", "班级成员");
				startActivity(intent);
			}
		} );

		
		// The header total needs both lists; for example 3 teachers and 40 students gives
		// "班级成员(43人)". Each section count is set on its own when its list is non-null.
		if (tchs!=null&&stus!=null) {
			titleTextView.setText("班级成员("+(tchs.size()+stus.size())+"人)");
		}
		if(tchs!=null)
			teacher_sumTextView.setText("老师（"+tchs.size()+"人）");
		if (stus!=null) {
			studenr_sumTextView.setText("学生（"+stus.size()+"人）");
		}
	}

	public void back( View v )
	{
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the members field is replaced; the grids keep the lists taken at the last
		// openUpdata call.
		if (Util.isOpenNetwork(this)) {
			members = App.get().getClassMember(Class_id);
		}
	}

	//学生adapter
	public class StudentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Reads stus directly; this adapter is only created in openUpdata, after stus has been
			// assigned.
			return stus.size();
		}

		@Override
		public Object getItem( int arg0 )
		{
			// Returns the position, not the Student; callers look the student up in stus by that
			// index.
			return arg0;
		}

		@Override
		public long getItemId( int arg0 )
		{
			return arg0;
		}
		@Override
		public boolean areAllItemsEnabled( )
		{
			// This only tells the grid that items may differ; BaseAdapter.isEnabled still returns
			// true for each position, so clicks still reach the item listener.
			return false;
		}
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{

			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs once per
			// inflated row.
			if( convertView == null)
			{
				convertView = LayoutInflater.from(ContactListActivity.this).inflate(R.layout.contactlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.contactlist_image);
				viewHolder.textname = (TextView)convertView.findViewById(R.id.contactlist_name);
				viewHolder.sex = (ImageView)convertView.findViewById(R.id.contactlist_sex);
				convertView.setTag(viewHolder);
			}else
				viewHolder = (ViewHolder)convertView.getTag();


			Student student = stus.get(position);
			
			viewHolder.textname.setText(student.getName());
			// Two-way choice: GENDER_F shows the girl icon and every other value shows the boy
			// icon.
			if (student.getGender()==Constants.GENDER_F)
				viewHolder.sex.setImageResource(R.drawable.contact_girl);
			else
				viewHolder.sex.setImageResource(R.drawable.contact_boy);
			// The avatar URL goes through Util.Httpurl first and is loaded with App's shared
			// display options.
			imageLoader.displayImage(Util.Httpurl(student.getAvatarUrl()), viewHolder.imageView,App.get().getDisplayImageOption());
			
			return convertView;
		}


		class ViewHolder{
			ImageView imageView;
			TextView textname;
			View textnature;
			ImageView sex;
		}
	}

	//老师adapter
	public class TeacherAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return tchs.size();
		}

		@Override
		public Object getItem( int arg0 )
		{
			return arg0;
		}

		@Override
		public long getItemId( int arg0 )
		{
			return arg0;
		}

		//加截图片
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{

			ViewHolder viewHolder;
			if( convertView == null)
			{
				convertView = LayoutInflater.from(ContactListActivity.this).inflate(R.layout.contactlist_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.textname = (TextView)convertView.findViewById(R.id.contactlist_name);
				viewHolder.sex = (ImageView)convertView.findViewById(R.id.contactlist_sex);
				viewHolder.textreke = (TextView)convertView.findViewById(R.id.contactlist_reke);
				
				// The cast matches the holder's RoundImageView field type.
				viewHolder.imageView = (RoundImageView)convertView.findViewById(R.id.contactlist_image);
				convertView.setTag(viewHolder);
			}else
				viewHolder = (ViewHolder)convertView.getTag();

			Teacher teacher = tchs.get(position);
			
			imageLoader.displayImage(Util.Httpurl(teacher.getAvatarUrl()), viewHolder.imageView,App.get().getDisplayImageOption());
			viewHolder.textname.setText(teacher.getName());
			// Three-way choice. A value that is neither GENDER_F nor GENDER_M clears the icon, so
			// a recycled row never keeps the previous teacher's icon.
			if (teacher.getGender()==Constants.GENDER_F)
				viewHolder.sex.setImageResource(R.drawable.contact_girl);
			else if(teacher.getGender()==Constants.GENDER_M)
				viewHolder.sex.setImageResource(R.drawable.contact_boy);
			else
				viewHolder.sex.setImageDrawable(null);
				
			
			// Reads the public Subjects field directly rather than getSubjects().
			viewHolder.textreke.setText(teacher.Subjects);
			
			// Runs after the gender branch, so a class role of "班主任" (compared after trim)
			// replaces the gender icon with the banzhuren drawable.
			if (teacher.getClassRoleName().trim().equals("班主任")) {
				viewHolder.sex.setImageResource(R.drawable.banzhuren);
			}
			return convertView;
		}


		class ViewHolder{

			RoundImageView imageView;
			TextView textname;
			TextView textreke;
			ImageView sex;
		}
	}

	/**
	 * Only the teacher grid is redrawn; the student adapter is not kept in a field.
	 */
	@Override
	public void onAvatarUpdate() {
		if (teacherAdapter!=null) {
			teacherAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataUpdate(int type) {
		
	}

	@Override
	public void onDataError(int type, int code) {
		
	}
}
