/*
 * Handles JPush custom-message broadcasts by parsing the extras JSON, refreshing cached data and,
 * when the text is not empty, either playing a sound or posting a status-bar notification. Tapping
 * the notification opens the screen that matches the message type. onReceive reports the push id
 * and notify id to the app even when parsing fails. updateNotification fills the notification's
 * title and URL from a headline that matches the pushed id and type.
 */
package cn.zalnotix.yxon.teacher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import cn.jpush.android.api.JPushInterface;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.Log;
import cn.zalnotix.yxon.data.Headlines;
import cn.zalnotix.yxon.teacher.activity.LeaveWordActivity;
import cn.zalnotix.yxon.teacher.activity.TopicActivity;
import cn.zalnotix.yxon.teacher.activity.WebViewActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();

		// Other JPush actions are ignored.
		if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String pushId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

			Log.info("RECV JPUSH ID:" + pushId + ", message:" + message);

			// Stays 0 if the JSON cannot be parsed, so onRecvPush then receives 0.
			int notifyId = 0;
			try
			{
				JSONObject obj = new JSONObject(message);

				// An empty object posts nothing but still reaches onRecvPush.
				if(obj != null && obj.length() > 0)
				{
					notifyId = obj.optInt("NotifyId");
					updateNotification(obj.optString("Text"), notifyId,obj.optInt("Id"), obj.optInt("Type"));
				}
			}
			catch(Exception e)
			{
				Log.warn("onReceive error! extras:" + message, e);
			}

			// now we notify that message is arrived
			App.get().onRecvPush(pushId + ", " + notifyId);
		}
	}

	private void updateNotification(String str, int NotifyId, int id, int type)
	{
		Context ctx = App.get();

		// 有新消息就更新新闻项
		App.get().LoadHeadline();
		// Only the homework and notice lists are reloaded, using a full load that replaces their
		// contents.
		if(type == Constants.TYPE_HOMEWORK || type == Constants.TYPE_NOTICE)
		{
			App.get().getTopicInfoList(type).load();
		}

		// Empty text still refreshes the data but shows nothing.
		if(str == null || str.length() == 0)
		{
			return;
		}

		if(App.get().isAppRunBackground())
		{
			App.get().playNotification();
		}
		else
		{
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.topicinfo_yxon, "幼信", System.currentTimeMillis());

			Settings settings = App.get().getSettings();
			boolean isVoiceOpened = settings.isPromptVoice;
			boolean isVibrateOpened = settings.isPromptVibrate;

			// There are four cases: both on gives defaults of SOUND|VIBRATE, voice only gives
			// SOUND, vibrate only gives VIBRATE, and neither leaves defaults unset.
			if(isVoiceOpened)
			{
				// 设置为默认的声音
				notification.defaults = Notification.DEFAULT_SOUND;

				if(isVibrateOpened)
				{
					notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				}
				else
				{
					notification.vibrate = null;
				}
			}
			else
			{
				notification.sound = null;

				if(isVibrateOpened)
				{
					notification.defaults = Notification.DEFAULT_VIBRATE;
				}
				else
				{
					notification.vibrate = null;
				}
			}

			// 设置可自动清除
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			String title = "";
			String Url = "";
			// Id and Type are the pushed ones; a headline that matches both also gives the title and URL.
			int Id = id;
			int Type = type;
			Headlines news = App.get().getHeadlines();
			for(int i = 0; i < news.size(); i++)
			{
				if(news.getHeadline(i).Type != type || news.getHeadline(i).Id != id)
				{
					continue;
				}
				title = news.getHeadline(i).getName();
				Url = news.getHeadline(i).getUrl();
				Id = news.getHeadline(i).getId();
				Type = news.getHeadline(i).getType();
				break;
			}
			Intent i = new Intent();

			if(Type == Constants.TYPE_HOMEWORK || Type == Constants.TYPE_NOTICE 
					|| Type == Constants.TYPE_EMERGENCY || Type == Constants.TYPE_NOTICE_TCH)
			{
				i.setClass(ctx, TopicActivity.class);
			}
			else if(Type == Constants.TYPE_YXON)
			{
				i.setClass(ctx, LeaveWordActivity.class);
			}
			else if(Type == Constants.TYPE_NEWS)
			{
				i.setClass(ctx, WebViewActivity.class);
			}

			// NEW_TASK is required because the activity is started from a non-activity context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("title", title);
			i.putExtra("WebURL", Url);
			i.putExtra("studentId", Id);
			i.putExtra("msgType", Type);

			// Request code 0 with FLAG_UPDATE_CURRENT lets a newer notification's extras overwrite
			// the pending intent of the previous one.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(ctx, title, Html.fromHtml(str), contentIntent);

			// The fixed drawable id serves as the notification id, so each post replaces the one
			// shown before.
			nm.notify(R.drawable.icon, notification);
		}
	}
}
