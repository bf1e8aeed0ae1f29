/*
 * Shows the comments of one topic and lets the signed-in teacher reply to them. onCreate reads the
 * topic id and conversation type from the launching intent, picks a layout by type and finds the
 * matching TopicInfo in the App's list for that type. It then binds that topic's short comments to
 * a grid and its full comments to a list. Tapping someone else's comment opens a reply box and
 * stores the reply target on the send button. The send handler reads that target back and posts
 * the text in a background task. Touching outside the widgets closes the box and the keyboard.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalnotix.commons.MyButton;
import cn.zalnotix.commons.MyGridView;
import cn.zalnotix.commons.MyListView;
import cn.zalnotix.commons.RoundImageView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.TopicInfo;
import cn.zalnotix.yxon.data.TopicInfoList;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.R;

import java.util.List;

public class DetailListActivity extends BaseActivity{
	
	/**
	 * These point at the lists of the matched topic. They stay null when no topic has the
	 * requested id, and both adapters then report zero rows.
	 */
	private List<TopicInfo.Comment> comments;
	private List<TopicInfo.ShortComment> shortComments;
	/**
	 * -1 when the intent carries no id; no stored topic is expected to match it.
	 */
	private long topicInfo_Id;
	private int type;
	private InputMethodManager imm;
	private MyComment adapter;
	private EditText send_msg;
	private View send_layout;
	private MyButton send_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		//获取要查看的消息的id
		topicInfo_Id=intent.getLongExtra("TopicInfo_Id", -1);
		//获取消息的会话类型
		type=intent.getIntExtra("type", -1);
		//加载布局
		if(type==Constants.TYPE_HOMEWORK){
			setContentView(R.layout.activity_detail);
		}else{
			setContentView(R.layout.activity_detail1);
		}
		
		TopicInfoList list = App.get().getTopicInfoList(type);
		// The search is linear and the first topic with a matching id wins.
		for (TopicInfo all_list : list.get()) {
			if (all_list.getId()==topicInfo_Id) {
				comments=all_list.getComments();
				shortComments=all_list.getSc();
				break;
			}
		}
		((TextView)findViewById(R.id.head_title)).setText("评论详情");
		
		//输入框相关控件
		send_btn=(MyButton)findViewById(R.id.send_btn);
		send_msg=(EditText) findViewById(R.id.send_msg);
		send_layout=findViewById(R.id.send_msg_layout);
		//生成短评论头部
		MyGridView gridView = (MyGridView) findViewById(R.id.dedail_gridView);
		gridView.setAdapter(new MyShortComment());
		
		//生成下面内容部分
		adapter = new MyComment();
		MyListView myListView = (MyListView)findViewById(R.id.dedail_listView);
		myListView.setAdapter(adapter);
		
		//加载软键盘
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		/*********************************************************
		 * 监听事件
		 *********************************************************/
		//item的点击事件
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            	// The list adapter maps rows to comments one to one, so pos indexes the comments
            	// list directly.
            	TopicInfo.Comment msg=comments.get(pos);
            	//如果发的消息不是自己的
            	if(msg.getUid()!=App.get().getTeacher().getId()){
            		//如果输入框显示
            		if(send_layout.getVisibility()==View.VISIBLE){
            			//隐藏，关闭软键盘
            			send_layout.setVisibility(View.GONE);
            			imm.hideSoftInputFromWindow(send_msg.getWindowToken(),0);
            			
            		}else{
            			// The reply target travels on the button. A send always goes to the
            			// comment that most recently opened the box.
            			send_btn.setToUid(msg.getUid());
            			send_btn.setStuid(msg.getStuId());
            		//打开输入框，获取焦点，打开键盘
	            		send_msg.requestFocus();
	            		send_layout.setVisibility(View.VISIBLE);
	            		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            		}
            	}
            }
        });
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled for the whole send so repeated taps cannot post the same text twice. It
				// is re-enabled on empty input, without a network and when the task finishes.
				send_btn.setEnabled(false);
				//如果发送内容为空
				String textString = send_msg.getText().toString();
				// Both conditions test the normalized text. Blank input re-enables the button and
				// sends nothing.
				if (Util.str(textString).equals("")
						|| Util.str(textString).length()<=0) {
					send_btn.setEnabled(true);
					return;
				}
				//如果输入框不为空
				if(!send_msg.getText().toString().equals("")){
					//网络必须有网络可用
					if (Util.isOpenNetwork(DetailListActivity.this)) {
						new AsyncTask<Void, Void, Boolean>(){
							@Override
							protected Boolean doInBackground(Void... arg0) {
								// Sends the text checked on the tap, together with the target stored
								// on the button.
								return App.get().sendComment(topicInfo_Id,Util.str(textString), send_btn.getToUid(),type, send_btn.getStuid());
							}
							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								//发送评论成功
								if(result){
									//设置输入框为空，不显示，关闭软键盘
									send_msg.setText("");
				            		send_layout.setVisibility(View.GONE);
				            		imm.hideSoftInputFromWindow(send_msg.getWindowToken(),0);
				            		//需要重新加载数据
				            		adapter.notifyDataSetChanged();
								}
								// The button is re-enabled on failure too. The text and the box
								// stay as they were, so the user can send again.
								send_btn.setEnabled(true);
							}
						}.execute();
					} else {
						send_btn.setEnabled(true);
					}
				}
			}
		});
		
		//设置头像动画
		ImageView receive_button=(ImageView) findViewById(R.id.detail_item_imageview);
		// The cast requires the layout's image to hold an AnimationDrawable, or onCreate throws.
		AnimationDrawable animationDrawable=(AnimationDrawable) receive_button.getDrawable();
		animationDrawable.start();
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击屏幕隐藏软键盘
		send_layout.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(send_msg.getWindowToken(),0);
		return super.onTouchEvent(event);
	}
	
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * 评论
	 */
	private class MyComment extends BaseAdapter{

		@Override
		public int getCount() {
			return comments==null?0:comments.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the comment; the click handler reads the comments list
			// itself.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			if(view==null){
				// A recycled row keeps its inflated layout; only its text is replaced below.
				view=LayoutInflater.from(DetailListActivity.this).inflate(R.layout.detail_item, null);
			}
			TopicInfo.Comment msg=comments.get(pos);
			TextView textname=(TextView) view.findViewById(R.id.detail_item_content);
			// With name A, reply target B, content hi and unread 0, the result is A, then 回复, then
			// B, then ∶hi, each wrapped in a font tag with its color.
			String contextString="";
			//评论人
			contextString+="<font color = '#c99565'>"+msg.getName()+"</font>";
			//如果是回复
			if(msg.getToName()!=null && !msg.getToName().equals("")){
				contextString+="<font color = '#1d1d1d'>回复</font>";
				contextString+="<font color = '#c99565'>"+msg.getToName()+"</font>";
			}
			// Unread comments have their content in the lighter brown, while read ones are
			// near-black.
			if (msg.getUnread()==1) {
				contextString+="<font color = '#ba8959'>∶"+ msg.getContent()+"</font>";
			} else {
				contextString+="<font color = '#1d1d1d'>∶"+ msg.getContent()+"</font>";
			}
			textname.setText(Html.fromHtml(contextString));
			return view;
		} 	
	}
	/**
	 * 短评论
	 */
	private class MyShortComment extends BaseAdapter{
		
		@Override
		public int getCount() {
			return shortComments==null?0:shortComments.size();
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
			if(view==null){
				view=LayoutInflater.from(DetailListActivity.this).inflate(R.layout.receivecomment_item, null);
			}
			TopicInfo.ShortComment shortComment = shortComments.get(pos);
			TextView text_name=(TextView) view.findViewById(R.id.rec_name);
			text_name.setText(shortComment.getName());
			// Unread short comments are marked by the name color only.
			if(shortComment.getUnread()==1){
				//改变样式 
				text_name.setTextColor((Color.parseColor("#ba8959")));
			}else{
				text_name.setTextColor((Color.parseColor("#1d1d1d")));
			}
			RoundImageView image_head_sc = (RoundImageView) view.findViewById(R.id.rec_imageview);
			// The loader gets the URL through Util.Httpurl, while the view stores the raw avatar
			// URL for the click handler.
			imageLoader.displayImage(Util.Httpurl(shortComment.getAvatarUrl()), image_head_sc,App.get().getDisplayImageOption());
			image_head_sc.setHideText(shortComment.getAvatarUrl());
			// The handler reads the URL back from the clicked view, where setHideText just stored
			// it. A recycled cell therefore opens the avatar it shows now.
			image_head_sc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View imageview) {
					RoundImageView image = (RoundImageView)imageview ;
					Intent intent=new Intent(DetailListActivity.this, ImageOpen.class);
					intent.putExtra("image", image.getHideText());
					intent.putExtra("type",true);
					startActivity(intent);
				}
			});
			return view;
		}
		
	}
	
}
