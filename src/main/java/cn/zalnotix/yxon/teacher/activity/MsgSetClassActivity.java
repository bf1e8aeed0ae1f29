/*
 * Lets the user pick which classes receive a message and returns the choice to the caller. It
 * starts from the class ids and names passed in the intent, shows App's class list with a check
 * box per class, and keeps three pieces of state in step: the selected ids, their names and the
 * member total shown on the confirm button. If the class list is not loaded yet, a progress dialog
 * waits until the static updata hook fills the list or a 30-second timer gives up. Confirming
 * packs ids and names into the result under SendMsgActivity.setclass.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalnotix.commons.MySlipSwitch;
import cn.zalnotix.yxon.bean.SchoolClass;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class MsgSetClassActivity extends BaseActivity {

	/**
	 * Static handle to the live instance so updata, called from outside, can refresh it; cleared
	 * in onDestroy.
	 */
	private static MsgSetClassActivity context;

	/**
	 * Selected class ids; they stay paired with list_name only while every change adds to or
	 * removes from both.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	private List<String> list_name = new ArrayList<String>();
	private ListView listView;
	private Button setclass_selectok;
	private MyAdapter adapter;
	private ProgressDialog progressDialog;
	private List<SchoolClass> class_list;
	/**
	 * Member count summed over the selected classes, shown as 确定(sum) on the confirm button.
	 */
	private int sum = 0;

	/**
	 * Called when class data has loaded. It does nothing if no instance was created or the last
	 * one is destroyed.
	 */
	public static void updata() {
		if (context != null) {
			context.setAdapter();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setclass);
		context = this;

		Button quanxuanButton = (Button) findViewById(R.id.head_ok);
		quanxuanButton.setVisibility(View.VISIBLE);
		quanxuanButton.setText("全选");
		TextView backButton = (TextView) findViewById(R.id.head_back);
		backButton.setText("返回");
		TextView titleTextView = (TextView) findViewById(R.id.head_title);
		titleTextView.setText("选择班级");
		listView = (ListView) findViewById(R.id.setclass_listview);
		listView.setDivider(null);
		setclass_selectok = (Button) findViewById(R.id.setclass_selectok);
		// Preselected ids and names arrive under the keys setcalss and setcalss_name; a missing
		// list keeps the empty default.
		List<Integer> setlist = getIntent().getExtras().getIntegerArrayList("setcalss");
		List<String> setcalss_name = getIntent().getExtras().getStringArrayList("setcalss_name");
		if (setlist != null) {
			list = setlist;
		}
		if (setcalss_name != null) {
			list_name = setcalss_name;
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.setclass_kaiguan);
		MySlipSwitch sv_down = new MySlipSwitch(this);
		sv_down.setImageResource(R.drawable.bkg_switch, R.drawable.bkg_switch, R.drawable.btn_slip);
		// The switch starts on, so the list is visible; turning it off only hides the list and
		// leaves the selection as it is.
		sv_down.updateSwitchState(true);
		linearLayout.addView(sv_down);
		sv_down.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (!isSwitchOn) {
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
				}
			}
		});

		adapter = new MyAdapter();
		class_list = App.get().getStudentSum();
		// With classes already cached the list is shown at once; otherwise the progress dialog
		// stays up until updata triggers setAdapter.
		if (class_list != null && class_list.size() > 0) {
			setAdapter();
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在加载,请稍后...");
			progressDialog.show();
		}
		// Fires after 30000 ms whether or not data arrived; if setAdapter already dismissed the
		// dialog, isShowing is false and nothing happens.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					Toast.makeText(MsgSetClassActivity.this, "请求超时，请重试！", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		}, 30000);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				boolean isselect = false;
				SchoolClass schoolClass = class_list.get(pos);
				int isselect_id = 0;
				// Linear search for the clicked class id among the selected ids; on a match
				// isselect_id keeps its index.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) == schoolClass.getId()) {
						isselect = true;
						isselect_id = i;
						break;
					} else {
						isselect = false;
					}
				}
				if (isselect) {
					// Removes by index, since isselect_id is an int; list_name then drops the
					// first entry equal to the class name.
					list.remove(isselect_id);
					list_name.remove(schoolClass.getName());
					// Toggling keeps the total in step, e.g. sum 75 with a 40-member class
					// selected drops to 35 when that class is deselected.
					sum -= schoolClass.getMemberCount();
				} else {
					list.add(schoolClass.getId());
					list_name.add(schoolClass.getName());
					sum += schoolClass.getMemberCount();
				}

				adapter.notifyDataSetChanged();
				setclass_selectok.setText("确定(" + sum + ")");
				// Re-evaluates whether confirm is enabled, as the toggle may have emptied or
				// started the selection.
				setclass_selectok();
			}
		});

	}

	private void setAdapter() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Reloads the class list from App because the read in onCreate may have been empty.
		class_list = App.get().getStudentSum();
		listView.setAdapter(adapter);
		setclass_selectok();
		// Rebuilt from scratch: each class whose id is in the selection adds its member count,
		// e.g. classes 3 (40 members) and 7 (35) with selection [7] give 确定(35).
		sum = 0;
		for (SchoolClass s : class_list) {// 本班
			for (Integer integer : list) {// 选中
				if (s.getId() == integer) {
					sum += s.getMemberCount();
				}
			}
		}
		setclass_selectok.setText("确定(" + sum + ")");
	}

	public void back(View v) {// 返回按钮
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle only if it still points here, so a newer instance that already
		// replaced it keeps receiving updates.
		if (context == this) {
			context = null;
		}
	}

	public void headok(View v) {// 全选按钮
		
		Button btn = (Button)v;
		// The selection is always cleared first; the button label then decides whether every class
		// is reselected.
		list.clear();
		list_name.clear();
		sum = 0;

		// Label 全选 with a loaded list selects every class and flips the label to 取消全选; otherwise,
		// including 全选 pressed with no list, the selection stays empty and the label returns to
		// 全选.
		if(btn.getText().toString().equals("全选") && class_list != null) {
			for (SchoolClass s : class_list) {// 本班
				list.add(s.getId());
				list_name.add(s.getName());
				sum += s.getMemberCount();
			}
			btn.setText("取消全选");
		} else {
			btn.setText("全选");
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setclass_selectok();
		setclass_selectok.setText("确定(" + sum + ")");

	}

	public void selectok(View view) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The casts hold because list and list_name are either their ArrayList initializers or the
		// ArrayLists read from the intent extras.
		bundle.putIntegerArrayList("setclass", (ArrayList<Integer>) list);
		bundle.putStringArrayList("setclass_name", (ArrayList<String>) list_name);
		intent.putExtras(bundle);
		setResult(SendMsgActivity.setclass, intent);
		finish();
	}

	private void setclass_selectok() {
		// Confirm is clickable only with at least one class selected; the background drawable
		// mirrors that state.
		if (list.size() > 0) {
			setclass_selectok.setClickable(true);
			setclass_selectok.setBackgroundResource(R.drawable.wangji_next_btn);
		} else {
			setclass_selectok.setClickable(false);
			setclass_selectok.setBackgroundResource(R.drawable.wangji_next_no);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return class_list == null ? 0 : class_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the SchoolClass.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			SchoolClass schoolClass = class_list.get(pos);
			// Rows are recycled, so the check box image must be set on every call rather than only
			// when a row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(MsgSetClassActivity.this).inflate(R.layout.setclass_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.select_class_item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.select_class_item_name);
			textView.setText(schoolClass.getName() + "(" + schoolClass.getMemberCount() + ")");
			// Sets the unchecked image for each non-matching id until a match sets the checked
			// one, e.g. selection [5, 7] leaves class 7's row checked.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == schoolClass.getId()) {
					imageView.setImageResource(R.drawable.check_box_select);
					break;
				} else {
					imageView.setImageResource(R.drawable.check_box);
				}
			}

			// With an empty selection the loop never runs, so this reset keeps a recycled row from
			// showing a stale check.
			if(list.size()<=0){
				imageView.setImageResource(R.drawable.check_box);
			} 

			return convertView;
		}
	}
}
