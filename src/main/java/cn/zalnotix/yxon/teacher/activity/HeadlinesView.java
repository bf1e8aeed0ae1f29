package cn.zalnotix.yxon.teacher.activity;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalnotix.commons.BadgeView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.Headline;
import cn.zalnotix.yxon.data.Headlines;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

public class HeadlinesView implements DataListener {
	private Headlines headlines;
	private TxonAdapter txonAdapter;
	private ListView txon_lv;
	public MainActivity mainActivity;
	private BadgeView main_number;
	public View view;

	public HeadlinesView(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		view = LayoutInflater.from(mainActivity).inflate(R.layout.main_txon,
				null);
		instance = this;
		txon_lv = (ListView) view.findViewById(R.id.txon_lv);
		initData();
	}

	public static HeadlinesView instance;

	public static void updata() {
		if (instance != null && instance.txonAdapter != null) {
			instance.txonAdapter.notifyDataSetChanged();
			int sum = App.get().getHeadlines().getTotalUnreadCount();
			if (sum > 0 && sum <= 99) {
				instance.main_number.setVisibility(View.VISIBLE);
				instance.main_number.setText(sum + "");
			} else if (sum <= 0) {
				instance.main_number.setVisibility(View.GONE);
			} else {
				instance.main_number.setVisibility(View.VISIBLE);
				instance.main_number.setText("...");
			}
		}

	}

	private void initData() {
		main_number = (BadgeView) mainActivity.findViewById(R.id.main_number);
		headlines = App.get().getHeadlines();
		txonAdapter = new TxonAdapter();
		txon_lv.setAdapter(txonAdapter);
		txon_lv.setDivider(null);
		txon_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Headline headline = headlines.getHeadline(position);
				int msgType = headline.Type;
				int studentId = headline.Id;
				String titleString = headlines.getHeadline(position).getName();

				if (msgType == Constants.TYPE_HOMEWORK
						|| msgType == Constants.TYPE_NOTICE
						|| msgType == Constants.TYPE_EMERGENCY
						|| msgType == Constants.TYPE_NOTICE_TCH) {
					Intent intent = new Intent(mainActivity,
							TopicActivity.class);
					intent.putExtra("msgType", msgType);
					intent.putExtra("studentId", studentId);
					intent.putExtra("title", titleString);
					mainActivity.startActivity(intent);
				} else if (msgType == Constants.TYPE_YXON) {
					Intent intent = new Intent(mainActivity,
							LeaveWordActivity.class);
					intent.putExtra("studentId", studentId);
					intent.putExtra("msgType", msgType);
					intent.putExtra("title", titleString);
					mainActivity.startActivity(intent);
				} else if (msgType == Constants.TYPE_NEWS) {
					Intent intent = new Intent(mainActivity,
							WebViewActivity.class);
					intent.putExtra("title", titleString);
					intent.putExtra("WebURL", headlines.getHeadline(position)
							.getUrl());
					intent.putExtra("studentId", studentId);
					intent.putExtra("msgType", msgType);
					mainActivity.startActivity(intent);
				}

			}
		});
	}

	private class TxonAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return headlines == null ? 0 : headlines.size();
		}

		@Override
		public Object getItem(int position) {
			return headlines.getHeadline(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = LayoutInflater.from(mainActivity).inflate(
						R.layout.txon_item, null);
				holder = new ViewHolder();
				holder.txon_icon = (ImageView) convertView
						.findViewById(R.id.txon_icon);
				holder.txon_title = (TextView) convertView
						.findViewById(R.id.txon_title);
				holder.txon_content = (TextView) convertView
						.findViewById(R.id.txon_content);
				holder.txon_time = (TextView) convertView
						.findViewById(R.id.txon_time);
				holder.txon_msg_unread = (BadgeView) convertView
						.findViewById(R.id.txon_msg_unread);
				holder.txon_other_image = (ImageView) convertView
						.findViewById(R.id.image_other);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Headline headline = headlines.getHeadline(position);

			if (headline.getType() == Constants.TYPE_NOTICE) {// 如果是班级公告
				holder.txon_icon.setImageResource(R.drawable.topicinfo_n);
			} else if (headline.getType() == Constants.TYPE_HOMEWORK) {// 如果是班级作业
				holder.txon_icon.setImageResource(R.drawable.topicinfo_hw);
			} else if (headline.getType() == Constants.TYPE_NEWS) {
				holder.txon_icon.setImageResource(R.drawable.topicinfo_sc);
			} else if (headline.getType() == Constants.TYPE_YXON) {
				holder.txon_icon.setImageResource(R.drawable.zpon_yxon);
			} else if (headline.getType() == Constants.TYPE_EMERGENCY) {// 班级安全通告
				holder.txon_icon
						.setImageResource(R.drawable.topicinfo_emergency);
			} else if (headline.getType() == Constants.TYPE_NOTICE_TCH) {// 给任课老师
				holder.txon_icon.setImageResource(R.drawable.topicinfo_teacher);
			}

			holder.txon_title.setText(headline.Name);
			holder.txon_content.setText(Html.fromHtml(headline.LastMsg));
			if (headline.LastTime == 0) {
				holder.txon_time.setText("");
			} else {
				holder.txon_time.setText(Util.gettime(-1,
						headline.LastTime * 1000L));
			}
			if (headline.MsgUnread > 0 && headline.MsgUnread <= 99) {
				holder.txon_msg_unread.setVisibility(View.VISIBLE);
				holder.txon_msg_unread.setText(headline.MsgUnread + "");
			} else if (headline.MsgUnread <= 0) {
				holder.txon_msg_unread.setVisibility(View.INVISIBLE);
			} else {
				holder.txon_msg_unread.setVisibility(View.VISIBLE);
				holder.txon_msg_unread.setText("···");
			}

			if (headline.getOtherUnread() > 0) {
				holder.txon_other_image.setVisibility(View.VISIBLE);
			} else {
				holder.txon_other_image.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView txon_icon;
			TextView txon_title;
			TextView txon_content, txon_time;
			BadgeView txon_msg_unread;// 消息数量
			ImageView txon_other_image;
		}

	}

	@Override
	public void onAvatarUpdate() {
		txonAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataUpdate(int type) {
		if (type == Constants.TYPE_HEADLINE) {
			txonAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataError(int type, int code) {

	}

}
