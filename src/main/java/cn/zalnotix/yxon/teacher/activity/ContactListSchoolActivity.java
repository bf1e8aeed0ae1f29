/*
 * Shows the teachers of one school grouped by department: each department is a row of a ListView,
 * and each row holds a nested grid of that department's teachers. The department list comes from
 * App.get().getdepartment and is only fetched when the network is open. A progress dialog is shown
 * when that list is empty, with the same 30-second timeout toast as the class screen. The most
 * recent instance is kept in a static field so the static updata() can rebuild its list from
 * elsewhere; onDestroy clears that field and removes the data listener. Tapping a teacher opens
 * TeacherInfoActivity.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.commons.MyGridView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Department;
import cn.zalnotix.yxon.bean.Teacher;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

import java.util.List;

public class ContactListSchoolActivity extends BaseActivity implements DataListener{

	private int schoolId;
	private ListView listView;
	private MyListAdapter adapter;
	private List<Department> list =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactschool);
		context = this;
		// The school id arrives under the "Class_id" key, which is the key ContactView uses when
		// it opens this screen; it is -1 if the key is absent.
		schoolId = getIntent().getIntExtra("Class_id", -1);
		((TextView)findViewById(R.id.head_back)).setText("班级圈");
		listView = (ListView)findViewById(R.id.school_listview);
		// A null divider removes the lines between department rows.
		listView.setDivider(null);
		// With no network the list stays null, no adapter is set and the header title is left
		// unchanged.
		if (Util.isOpenNetwork(this)) {
			list = App.get().getdepartment(schoolId);	
			// openUpdata runs before the dialog is created, so its dismiss step finds nothing at
			// this point; a later updata() closes the dialog.
			openUpdata();
			// The dialog only appears when the cached department list is null or empty; updata()
			// closes it.
			if (list==null||list.size()<=0) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在加载,请稍后...");
				progressDialog.show();
			}
		}

		//启动定时器

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (progressDialog!=null&&progressDialog.isShowing()) {
					Toast.makeText( ContactListSchoolActivity.this,"请求超时，请重试！", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}

			}

		}, 30*1000);

		App.get().addDataListener(this);
	}


	/**
	 * Holds the most recently created instance until it is destroyed, so the static updata() can
	 * refresh it from outside.
	 */
	private static ContactListSchoolActivity context ;
	/**
	 * Does nothing until openUpdata has run once, since adapter is null before that. It rebuilds
	 * from the same list field without fetching again, so new content appears only if that list
	 * object itself changed.
	 */
	public static void updata(){
		if (context!=null&&context.adapter!=null) {
			context.openUpdata();
			context.adapter.notifyDataSetChanged();
		}
	}
	private ProgressDialog progressDialog;
	private void openUpdata() {	
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
		adapter = new MyListAdapter();
		listView.setAdapter(adapter);
		settextview();
	}	
	/**
	 * Sums teachers across departments; for example departments of 4 and 6 teachers give
	 * "老师成员(10人)". A null list gives 0.
	 */
	private void settextview(){
		TextView textView = (TextView)findViewById(R.id.head_title);
		int sum = 0;
		if (list!=null) {
			for(Department department:list){
				sum = sum + department.getTeachers().size();
			}
		}
		textView.setText("老师成员("+sum+"人)");
	}

	public void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.get().removeDataListener(this);
		// Clears the static field only if it still points at this instance, so a newer instance
		// stored there is kept.
		if (context==this) {
			context = null;
		}
	}

	private class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list yields zero rows, so the list can be bound before any data arrives.
			return (list!=null)?list.size():0;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView( int position, View view, ViewGroup arg2 )
		{
			Department department = list.get(position);
			ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(ContactListSchoolActivity.this).inflate(R.layout.contactschool_item, null);
				viewHolder = new ViewHolder();
				viewHolder.texttitle = (TextView)view.findViewById(R.id.school_item_title);
				viewHolder.gridView = (MyGridView)view.findViewById(R.id.school_item_gridview);
				view.setTag(viewHolder);
			}else
				viewHolder = (ViewHolder)view.getTag();

			viewHolder.texttitle.setText(department.getName()+"("+department.getTeachers().size()+"人)");
			// Each bind gives the nested grid a new adapter over this department's teachers, so a
			// recycled row never shows the previous department.
			viewHolder.gridView.setAdapter(new MyGridAdapter(department.getTeachers()));
			return view;
		}
		class ViewHolder {
			MyGridView gridView;
			TextView texttitle;

		}

		private class MyGridAdapter extends BaseAdapter{
			List<Teacher> teachers;
			public MyGridAdapter(List<Teacher> teachers){
				this.teachers = teachers;
			}
			@Override
			public int getCount() {
				return (teachers!=null)?teachers.size():0;
			}

			@Override
			public Object getItem(int arg0) {

				return arg0;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int pos, View view, ViewGroup arg2) {
				// Final so the click listener below can capture the teacher bound to this
				// position.
				final Teacher teacher = teachers.get(pos);
				ViewHolder viewHolder;
				if (view == null) {
					view = LayoutInflater.from(ContactListSchoolActivity.this).inflate(R.layout.contactlist_item, null);
					viewHolder = new ViewHolder();
					viewHolder.nameTextView =(TextView) view.findViewById(R.id.contactlist_name);
					viewHolder.imageView = (ImageView) view.findViewById(R.id.contactlist_image);
					viewHolder.reke = (TextView)view.findViewById(R.id.contactlist_reke);
					viewHolder.sex = (ImageView)view.findViewById(R.id.contactlist_sex);
					view.setTag(viewHolder);
				}else
					viewHolder = (ViewHolder) view.getTag();

				if (teacher.getGender()==Constants.GENDER_F) {
					viewHolder.sex.setImageResource(R.drawable.contact_girl);
				}else if(teacher.getGender()==Constants.GENDER_M)
					viewHolder.sex.setImageResource(R.drawable.contact_boy);
				else
					viewHolder.sex.setImageDrawable(null);

				viewHolder.nameTextView.setText(teacher.getName());
				imageLoader.displayImage(Util.Httpurl(teacher.getAvatarUrl()), viewHolder.imageView,App.get().getDisplayImageOption());
				viewHolder.reke.setText(teacher.getSubjects());
				// The listener is set on the item view at each bind, replacing the one from any
				// earlier bind, so a recycled view opens the teacher it currently shows.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same six-slot order as the class screen; only the "title" extra differs
						// ("老师成员").
						String [] strings = new String[6];
						strings[0] = teacher.getAvatarUrl();
						strings[1] = teacher.getName();
						strings[2] = teacher.getClassName();
						strings[3] = teacher.getSubjects();
						strings[4] = teacher.getPositionName();
						strings[5] = teacher.getMobile();

						Intent intent = new Intent(ContactListSchoolActivity.this,TeacherInfoActivity.class);
						intent.putExtra("Teacher", strings);
						intent.putExtra("SchoolId", teacher.getSchoolId());
						intent.putExtra("Gender", teacher.getGender());
						intent.putExtra("title", "老师成员");
						startActivity(intent);
					}
				});
				return view;
			}
			class ViewHolder {
				TextView nameTextView;
				ImageView imageView;
				TextView reke;
				ImageView sex;

			}

		}
	}

	@Override
	public void onAvatarUpdate() {

				// Redrawing the outer list runs getView again, which builds new grid adapters and
				// so reloads every avatar.
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
	}

	@Override
	public void onDataUpdate(int type) {
	}

	@Override
	public void onDataError(int type, int code) {

	}
}
