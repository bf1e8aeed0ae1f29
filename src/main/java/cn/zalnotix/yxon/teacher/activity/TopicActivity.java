/*
 * Shows one category of topic messages, chosen by the "msgType" extra, in a pull-to-refresh list
 * and lets the teacher comment on them. The activity takes App's shared TopicInfoList for that
 * type, calls load(), and registers as a DataListener. Results come back through onDataUpdate or
 * onDataError, which redraw the adapter, stop the list indicators and clear unread counts. Each
 * row is built from a TopicInfo with at most three comments and four short replies, plus links to
 * DetailListActivity when more exist. Tapping a comment or the discuss icon opens a shared input
 * bar whose MyButton holds the target ids until an AsyncTask sends the text.
 */
package cn.zalnotix.yxon.teacher.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalnotix.commons.MyButton;
import cn.zalnotix.commons.MyImageView;
import cn.zalnotix.commons.MyLineraLayout;
import cn.zalnotix.commons.RoundImageView;
import cn.zalnotix.commons.XListView;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.TopicInfo;
import cn.zalnotix.yxon.data.TopicInfoList;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.DataListener;
import cn.zalnotix.yxon.teacher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TopicActivity extends BaseActivity implements XListView.IXListViewListener,DataListener{
	
		private InputMethodManager imm;
		private XListView mListView;
		private HoneListAdapter mAdapter;
		/**
		 * Static handle to the live instance. It is set in onCreate and cleared in onDestroy only
		 * while it still points at this instance, so an older instance finishing cannot wipe a
		 * newer one's reference.
		 */
		public static TopicActivity context;
		private TopicInfoList list;
		private ProgressDialog progressDialog;
		private String titleString;
		/**
		 * Stays -1 when the intent has no "studentId"; it is passed to clearUnread and forwarded
		 * to DetailListActivity.
		 */
		private int studentId = -1;
		private MyButton send_btn;
		private EditText send_msg;
		private View send_layout;
		private View ivEmptyTip;
		/**
		 * Message category; it picks the TopicInfoList and filters the DataListener callbacks,
		 * which carry a type.
		 */
		private int type = -1;
		/**
		 * Clock text of the last pull-to-refresh, null until the first one; onLoad shows it as the
		 * refresh time.
		 */
		private String timer;
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_topic);
			context = this;
			((TextView) this.findViewById(R.id.head_back)).setText("幼信");
			mListView = (XListView) findViewById(R.id.xListView);
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			mListView.setXListViewListener(this);
			mListView.setDivider(null);
			send_btn = (MyButton)findViewById(R.id.send_btn);
			send_msg = (EditText)findViewById(R.id.send_msg);
			send_layout = findViewById(R.id.send_msg_layout);
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Falls back to the homework type when the intent carries no "msgType".
			type = getIntent().getIntExtra("msgType", Constants.TYPE_HOMEWORK);
			mAdapter = new HoneListAdapter();
			ivEmptyTip = findViewById(R.id.imageView_null);
			Button button = (Button)findViewById(R.id.head_ok);
			ImageView imageView_button = (ImageView)findViewById(R.id.head_ok_image);
			// Role level, 0 when no teacher is set, so the compose icon then stays hidden.
			// Emergency needs 30 or more, teacher notices 20, notices and homework 10. For
			// example, role 20 sees the icon on teacher notices and homework but not on emergency.
			// The text button is hidden on every path; only the image icon can appear.
			int quanxian = 0;
			if(App.get().getTeacher()!=null){
				quanxian = App.get().getTeacher().getRole();
			}
			button.setVisibility(View.GONE);
			if(type == Constants.TYPE_EMERGENCY){
				if(quanxian>=30){
					button.setVisibility(View.GONE);
					imageView_button.setVisibility(View.VISIBLE);
				}
			}else if(type == Constants.TYPE_NOTICE_TCH){
				if(quanxian>=20){
					button.setVisibility(View.GONE);
					imageView_button.setVisibility(View.VISIBLE);
					
				}
			}else if(type == Constants.TYPE_NOTICE||type == Constants.TYPE_HOMEWORK){
				if(quanxian>=10){
					button.setVisibility(View.GONE);
					imageView_button.setVisibility(View.VISIBLE);
					
				}
			}
			studentId = getIntent().getIntExtra("studentId", -1);
			titleString = getIntent().getStringExtra("title");
			TextView textView = (TextView) this.findViewById(R.id.head_title);
			textView.setText(titleString);
			list = App.get().getTopicInfoList(type);
			// The progress dialog appears only before the list's first successful load.
			// onDataUpdate or onDataError dismisses it.
			if (!list.isInit()) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在加载,请稍后...");
				progressDialog.show();
			}
            // load() runs whether or not the list is initialised; its outcome is reported through
            // onDataUpdate or onDataError.
            list.load();
			mListView.setAdapter(mAdapter);
			// Touching the list hides the keyboard and the reply bar. Returning false leaves the
			// touch to the list, so scrolling and pull gestures keep working.
			mListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					imm.hideSoftInputFromWindow(send_msg.getWindowToken(), 0);
					send_layout.setVisibility(View.GONE);
					return false;
				}
			});
			App.get().addDataListener(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Unregisters so App no longer calls back into this destroyed activity.
			App.get().removeDataListener(this);
			if (context == this) {
				context = null;
			}
		}

		/**
		 * Runs after every load result, success or error. It clears unread counts, ends both
		 * refresh and load-more indicators, and shows the time captured by onRefresh, or "刚刚" if
		 * no pull refresh has happened yet.
		 */
		private void onLoad() {
			App.get().clearUnread(type, studentId); 
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if(timer!=null){
				mListView.setRefreshTime(timer);
			}else{
				mListView.setRefreshTime("刚刚");
			}
			
		}

		@Override
		public void onRefresh() {
			// The time is recorded right after the reload is requested, formatted as HH:mm:ss
			// (e.g. 14:05:09). onLoad displays it once the result arrives.
			list.load();
			Date now = new Date(); 
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");//可以方便地修改日期格式
			timer = dateFormat.format( now ); 
		}

		@Override
		public void onLoadMore() {
			
			// Whether pull-to-load is offered at all is decided in onDataUpdate from the current
			// list size.
			list.loadMore();
			
		}
		
		/**
		 * Closes the activity; the View parameter is not used.
		 */
		public void back(View view){
			finish();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reloads and clears unread counts each time the activity returns to the foreground,
			// including after SendMsgActivity or DetailListActivity.
			list.load();
			App.get().clearUnread(type, studentId); 
		}
		
		/**
		 * Reads straight from list.get(); getItem and getItemId both return the position, not the
		 * TopicInfo.
		 */
		private class HoneListAdapter extends BaseAdapter {



			@Override
			public int getCount() {
				// Returns 0 until the list is initialised, so no rows render before the first
				// load. As a side effect, each call switches between the empty-tip image and the
				// list view.
				int i = 0;
				if(list.isInit()){
					if(list!=null&&list.get().size()>0){
						ivEmptyTip.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}else{
						ivEmptyTip.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					i = list.get().size();
				}
				return  i;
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
			public View getView(int position, View view, ViewGroup arg2) {
				// Row views get recycled, so every section below resets visibility and removes old
				// child views before filling them again.
				if(view==null){
					view = LayoutInflater.from(TopicActivity.this).inflate(R.layout.list_item, null);
				}
				final TopicInfo item = list.get().get(position);
				View gengduoView = view.findViewById(R.id.list_lin_gengduo);
				View gengduoView_2 = view.findViewById(R.id.list_lin_gengduo_2);
				// Picks the "more" link. The first shows when there are over four short replies,
				// or any short replies plus over three comments. The second shows when there are
				// no short replies but over three comments; otherwise neither shows. E.g. 0 short
				// replies and 5 comments gives the second; 2 and 2 gives neither.
				if(item.getSc().size()>4||(item.getSc().size()>0&&item.getComments().size()>3)){
					gengduoView.setVisibility(View.VISIBLE);
					gengduoView_2.setVisibility(View.GONE);
				}else{
					if(item.getSc().size()<=0&&item.getComments().size()>3){
						gengduoView.setVisibility(View.GONE);
						gengduoView_2.setVisibility(View.VISIBLE);
					}else{
						if(item.getSc().size()<=0&&item.getComments().size()>3){
							gengduoView.setVisibility(View.GONE);
							gengduoView_2.setVisibility(View.VISIBLE);
						}else{
							gengduoView.setVisibility(View.GONE);
							gengduoView_2.setVisibility(View.GONE);
						}
					}
				}
				RoundImageView imagehead = (RoundImageView) view.findViewById(R.id.list_image_imagehead);
				imageLoader.displayImage(Util.Httpurl(item.getCreatorAvatar()), imagehead, App.get().getDisplayImageOption());
				// The avatar URL is stored on the view itself, so the click handler reads it from
				// the clicked view rather than from the row's item.
				imagehead.setHideText(item.getCreatorAvatar());
				imagehead.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View imageview) {
						RoundImageView image = (RoundImageView) imageview;
						Intent intent = new Intent(TopicActivity.this,ImageOpen.class);
						intent.putExtra("image", image.getHideText());
						// Avatar taps pass type=true to ImageOpen; content-image taps below send
						// only the URL.
						intent.putExtra("type", true);
						startActivity(intent);
					}
				});
				TextView item_classlist = (TextView) view.findViewById(R.id.item_classlist);
				item_classlist.setText("接收人："+item.getReceiversDesc());
				TextView titleTextView = (TextView) view.findViewById(R.id.title);
				titleTextView.setText(item.getTitle());
				TextView conent = (TextView) view.findViewById(R.id.conent);
				conent.setText(Html.fromHtml(item.getContent()));
				// An unread value of 1 shows title and content in the highlight colour; any other
				// value uses the normal dark and grey.
				if(item.getUnread()==1){
					titleTextView.setTextColor(Color.parseColor("#ba8959"));
					conent.setTextColor(Color.parseColor("#ba8959"));
				}else{
					titleTextView.setTextColor(Color.parseColor("#1d1d1d"));
					conent.setTextColor(Color.parseColor("#818181"));
				}
				TextView sign = (TextView) view.findViewById(R.id.sign);
				sign.setText(item.getCreatorName()+"　"+Util.gettime(-1L, item.getTs().getTime()));
				TextView title_time = (TextView) view.findViewById(R.id.list_itme_title_time);
				title_time.setText(Util.gettime(-1L, item.getTs().getTime()));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dip_px(200.0), Util.dip_px(200.0));
				LinearLayout imageinLinearLayout = (LinearLayout) view.findViewById(R.id.image_layout);
				// Clears images left from a recycled row, then adds one inflated view per URL,
				// each opening ImageOpen with its own URL.
				imageinLinearLayout.removeAllViews();
				for(final String imageurl : item.getImages()){
					View imageview = LayoutInflater.from(TopicActivity.this).inflate(R.layout.imageview_image, null);
					ImageView imageView_image = (ImageView) imageview.findViewById(R.id.imageView_image);
					imageLoader.displayImage(Util.Httpurl(imageurl), imageView_image,App.get().getDisplayImageOptionImageView());
					imageinLinearLayout.addView(imageview);
					imageView_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(TopicActivity.this,ImageOpen.class);
							intent.putExtra("image", imageurl);
							startActivity(intent);
							
						}
					});
				}
				
				// Teacher notices hide the comment and reply sections and skip all comment wiring
				// below.
				if(type==Constants.TYPE_NOTICE_TCH){
					view.findViewById(R.id.item_pinglun).setVisibility(View.GONE);
					view.findViewById(R.id.item_receive_layout).setVisibility(View.GONE);
				}else{
					ImageView imageView = (ImageView) view.findViewById(R.id.discuss_btn);
					AnimationDrawable animationDrawable_discuss_btn = (AnimationDrawable)imageView.getDrawable();
					animationDrawable_discuss_btn.start();
					
					
					LinearLayout msgLayout = (LinearLayout) view.findViewById(R.id.msg_LinearLayout);
					msgLayout.removeAllViews();
					// The i<=2 bound shows at most three comments; the rest are reached through
					// the "more" links.
					for (int i = 0; i < item.getComments().size()&&i<=2; i++) {
						final TopicInfo.Comment msg = item.getComments().get(i);
						MyLineraLayout onemsg = new MyLineraLayout(TopicActivity.this);
						// Builds an HTML line: sender name, an optional reply-to name, then the
						// content, highlighted when the comment is unread.
						String contextString = "";
						contextString += "<font color = '#c99565'>" + msg.getName() + "</font>";
						if (msg.getToName() != null && !msg.getToName().equals("")) {
							contextString += "<font color = '#1d1d1d'>回复</font>";
							contextString += "<font color = '#c99565'>" + msg.getToName()
									+ "</font>";
						}
						if(msg.getUnread() == 1){
							contextString += "<font color = '#ba8959'>∶" + msg.getContent()
									+ "</font>";
						}else{
							contextString += "<font color = '#1d1d1d'>∶" + msg.getContent()
									+ "</font>";
						}
						TextView pinglun_content = new TextView(TopicActivity.this);
						pinglun_content.setText(Html.fromHtml(contextString));
						onemsg.addView(pinglun_content);
						
						// Comments whose uid matches the current teacher get no click handler, so
						// they cannot be replied to. With no teacher set, every comment is
						// clickable.
						if(App.get().getTeacher() == null || msg.getUid()!=App.get().getTeacher().getId()){
							onemsg.setToUid(msg.getUid());
							onemsg.setHideid(item.getId());
							onemsg.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									MyLineraLayout myLinearLayout = (MyLineraLayout)arg0;
									// Tapping toggles the bar. Opening it stores the topic id, the
									// comment author's uid and the student id on send_btn for the
									// later send.
									if(send_layout.getVisibility()==View.VISIBLE){
										send_layout.setVisibility(View.GONE);
										imm.hideSoftInputFromWindow(send_msg.getWindowToken(),0);
									}else{
										send_btn.setHideid(myLinearLayout.getHideid());
										send_btn.setToUid(myLinearLayout.getToUid());
										send_btn.setStuid(msg.getStuId());
										send_msg.requestFocus();
										send_layout.setVisibility(View.VISIBLE);
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								}
							});
						}
						msgLayout.addView(onemsg);
					}
					
					View all_msg_LinearLayout =  view.findViewById(R.id.all_msg_LinearLayout);
					if(item.getComments().size()<=0){
						all_msg_LinearLayout.setVisibility(View.GONE);
					}else{
						all_msg_LinearLayout.setVisibility(View.VISIBLE);
					}
					MyImageView discuss_btn = (MyImageView) view.findViewById(R.id.discuss_btn);
					discuss_btn.setHideid(item.getId());
					
					discuss_btn.setOnClickListener(new View.OnClickListener() {
				
						
						@Override
						public void onClick(View arg0) {
							MyImageView myImageView = (MyImageView)arg0;
							if(send_layout.getVisibility()==View.VISIBLE){
								send_layout.setVisibility(View.GONE);
								imm.hideSoftInputFromWindow(send_msg.getWindowToken(),0);
							}else{
								send_btn.setHideid(myImageView.getHideid());
								// A direct comment on the topic, so the target uid and student id
								// are both 0.
								send_btn.setToUid(0L);
								send_btn.setStuid(0L);
								send_msg.requestFocus();
								send_layout.setVisibility(View.VISIBLE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
	
					});
					// send_btn is one view shared by all rows and gets this listener again on each
					// getView call. The ids it sends come from the fields stored on the button,
					// not from this row.
					send_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Disabled first to block a repeat tap while sending; every branch
							// below enables it again.
							send_btn.setEnabled(false);
							final MyButton myButton = (MyButton)arg0;
							String textString = send_msg.getText().toString();
							// Nothing is sent when the text is empty after Util.str, or when
							// Util.isOpenNetwork reports no network.
							if(Util.str(textString).equals("")||Util.str(textString).length()<=0){
								send_btn.setEnabled(true);
							}else{
							if(!Util.str(textString).equals("")&&Util.isOpenNetwork(TopicActivity.this)){
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									// Reads the current input text on the background thread;
									// sendComment's Boolean result decides what onPostExecute
									// does.
									return App.get().sendComment(myButton.getHideid(),Util.str(send_msg.getText().toString()),send_btn.getToUid(),type,
											send_btn.getStuid());
	
								}
	
								@Override
								protected void onPostExecute(Boolean result) {
									super.onPostExecute(result);
									// On success the input is cleared, the bar and keyboard
									// hidden, and rows redrawn. On failure the text and bar stay,
									// so the user can try again.
									if(result){
										send_msg.setText("");
										send_layout.setVisibility(View.GONE);
										imm.hideSoftInputFromWindow(send_msg.getWindowToken(), 0);
										mAdapter.notifyDataSetChanged();
									}
									send_btn.setEnabled(true);
								}
							}.execute();

							}else{
								send_btn.setEnabled(true);
							}
							}
						}
					});
					List<TopicInfo.ShortComment> receiveComment = item.getSc();
					LinearLayout receive_list = (LinearLayout) view.findViewById(R.id.receive_list);
					receive_list.removeAllViews();
					// The i<=3 bound shows at most four short replies.
					for (int i = 0; i < receiveComment.size()&&i<=3; i++) {
						final TopicInfo.ShortComment shortComment = receiveComment.get(i);
						View rec_view = LayoutInflater.from(TopicActivity.this).inflate(R.layout.receivecomment_item, null);
						TextView text_name = (TextView) rec_view.findViewById(R.id.rec_name);
						text_name.setText(shortComment.getName());
						if(shortComment.getUnread() == 1){
							text_name.setTextColor(Color.parseColor("#ba8959"));
						}else{
							text_name.setTextColor(Color.parseColor("#1d1d1d"));
						}
						RoundImageView image_head_sc = (RoundImageView) rec_view.findViewById(R.id.rec_imageview);
						imageLoader.displayImage(Util.Httpurl(shortComment.getAvatarUrl()), image_head_sc, App.get().getDisplayImageOption());
						image_head_sc.setHideText(shortComment.getAvatarUrl());
	                     image_head_sc.setOnClickListener(new View.OnClickListener() {
	                    	 
							
							@Override
							public void onClick(View imageview) {
								RoundImageView image = (RoundImageView) imageview;
								Intent intent = new Intent(TopicActivity.this,ImageOpen.class);
								intent.putExtra("image", image.getHideText());
								intent.putExtra("type", true);
								startActivity(intent);
							}
						});
	                     receive_list.addView(rec_view);
	                 }
					if(receiveComment.size()<=0){
						view.findViewById(R.id.item_receive_layout).setVisibility(View.GONE);
					}else{
						view.findViewById(R.id.item_receive_layout).setVisibility(View.VISIBLE);
						ImageView receive_list_imageview =  (ImageView)view.findViewById(R.id.receive_list_imageview);
						// Homework rows use the dianzan animation; other types use shoudao.
						if(type==Constants.TYPE_HOMEWORK){
							receive_list_imageview.setImageResource(R.anim.dianzan);
						}else{
							receive_list_imageview.setImageResource(R.anim.shoudao);
						}
						AnimationDrawable shoudao_animationDrawable = (AnimationDrawable)receive_list_imageview.getDrawable();
						shoudao_animationDrawable.start();
					}
					
					MyImageView list_lin_gengduo_button = (MyImageView)view.findViewById(R.id.list_lin_gengduo_button);
					list_lin_gengduo_button.setHideid(item.getId());
					
					MyImageView list_lin_gengduo_button2 = (MyImageView)view.findViewById(R.id.list_lin_gengduo_button_2);
					list_lin_gengduo_button2.setHideid(item.getId());
					
					// One listener serves both "more" buttons. It opens DetailListActivity with
					// the tapped button's topic id, plus this list's type and student id.
					View.OnClickListener clickListener = new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							MyImageView imageView = (MyImageView)v;
							Intent intent = new Intent(TopicActivity.this,DetailListActivity.class);
							intent.putExtra("TopicInfo_Id", imageView.getHideid());
							intent.putExtra("type", type);
							intent.putExtra("studentId", studentId);
							startActivity(intent);
						}};
					list_lin_gengduo_button.setOnClickListener(clickListener);
					list_lin_gengduo_button2.setOnClickListener(clickListener);

				}
				return view;
			}
		}

		/**
		 * Opens SendMsgActivity for the current type, passing the title shown in the header.
		 */
		public void headok(View v) {
			Intent intent = new Intent(TopicActivity.this, SendMsgActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", titleString);
			startActivity(intent);
		}

		@Override
		public void onAvatarUpdate() {
			

		}

		@Override
		public void onDataUpdate(int type) {
			if(this.type==type){
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(list.get().size() >= 5);
				onLoad();
				App.get().clearUnread(this.type, studentId);
			}
		}

		@Override
		public void onDataError(int type, int code) {
			if(this.type==type){
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				onLoad();
			}
			
		}
	}
