/*
 * Builds the contact tab for MainActivity: it inflates the main_contact layout and fills two lists
 * from App, one of classes and one of schools. Tapping a class opens ContactListActivity with the
 * class id, and tapping a school opens ContactListSchoolActivity with the school id under the same
 * "Class_id" key. The constructor stores the new object in a static field, and the static updata()
 * calls setselect again to re-read both lists from App and rebind the adapters. The DataListener
 * callbacks are all empty.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalnotix.yxon.bean.School;
import cn.zalnotix.yxon.bean.SchoolClass;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

import java.util.List;

public  class ContactView implements DataListener{
	public  MainActivity mainActivity;
	private  List<SchoolClass> class_list;
	private  List<School> school_list;
	private  ListView class_listview;
	private  ListView school_listview;

	public ContactView( MainActivity mainActivity ){
		this.mainActivity = mainActivity;
		// Inflated with no parent; the caller attaches the public view field where it is needed.
		view = LayoutInflater.from( mainActivity ).inflate( R.layout.main_contact, null );
		// The latest ContactView constructed replaces any earlier one as the target of updata().
		instance = this;
		setselect();
	}
	public  View view;

	private static ContactView instance;
	public static void updata(){
		if (instance!=null) {
			instance.setselect();
		}
	}

	/**
	 * Each call fetches both lists from App again and sets new adapters and click handlers. It is
	 * called from the constructor and from updata().
	 */
	private void setselect(){
		class_listview = (ListView)view.findViewById(R.id.contact_class_list);
		school_listview = (ListView)view.findViewById(R.id.contact_school_list);
		school_list = App.get().getSchool();
		class_list = App.get().getSchoolClass();

		// When App returns null, no adapter or listener is set on this list, so it keeps whatever
		// an earlier call set.
		if (class_list!=null) {
			class_listview.setAdapter(new MyClassAdapter());
			class_listview.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView<?> arg0, View arg1, int pos, long arg3 )
				{
					Intent intent = new Intent(mainActivity,ContactListActivity.class);
					intent.putExtra("Class_id", class_list.get(pos).getId());
					mainActivity.startActivity(intent);
				}
			} );
		}

		if (school_list!=null) {
			school_listview.setAdapter(new MySchoolAdapter());
			school_listview.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView<?> arg0, View arg1, int pos, long arg3 )
				{
					Intent intent = new Intent(mainActivity,ContactListSchoolActivity.class);
					// The school id is sent under "Class_id" because ContactListSchoolActivity
					// reads that key as its schoolId.
					intent.putExtra("Class_id", school_list.get(pos).getId());
					mainActivity.startActivity(intent);
				}
			} );
		}

	}
	private class MyClassAdapter extends BaseAdapter{
		@Override
		public int getCount()
		{
			return (class_list!=null)?class_list.size():0;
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

		@Override
		public View getView( int position, View convertView, ViewGroup arg2 )
		{
			SchoolClass schoolClass = class_list.get(position);
			if (convertView == null) {
				// No view holder is used; the TextView is looked up again on each bind.
				convertView = LayoutInflater.from(mainActivity).inflate(R.layout.contact_item, null);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.contact_class_name);
			// The label is the school name, a space, then the class name; for example school "A"
			// and class "B" give "A B". An unknown school leaves a leading space, as in " B".
			String nameString = "";
			School school =App.get().getSchool(schoolClass.getSchoolId());
			if (school!=null) {
				nameString = nameString+school.getName();
			}
			nameString = nameString+" "+ schoolClass.getName();
			textView.setText(nameString);
			return convertView;
		}
	}

	private class MySchoolAdapter extends BaseAdapter{
		@Override
		public int getCount()
		{
			return (school_list!=null)?school_list.size():0;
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

		@Override
		public View getView( int position, View convertView, ViewGroup arg2 )
		{
			School school = school_list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mainActivity).inflate(R.layout.contact_item, null);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.contact_class_name);
			textView.setText(school.getName());
			return convertView;
		}
	}
	@Override
	public void onAvatarUpdate() {
		
	}
	@Override
	public void onDataUpdate(int type) {
		
	}
	@Override
	public void onDataError(int type, int code) {
		
	}
}
