/*
 * Holds the leave-word messages and fills the list through background API calls, treating it as
 * ordered with the smallest id first and the largest id last. load(true) asks for entries after
 * the largest held id and appends them. load(false) asks for entries up to the smallest held id,
 * prepends them, marks the list initialised and stops paging once such a page comes back empty. On
 * success the activity, the listener and the app's data listeners are told; on failure only the
 * listener is told, and an error notice is sent for the leave-word type.
 */
package cn.zalnotix.yxon.data;

import android.os.AsyncTask;

import cn.zalnotix.util.Constants;
import cn.zalnotix.yxon.bean.BaseBean;
import cn.zalnotix.yxon.bean.LeaveWord;
import cn.zalnotix.yxon.teacher.App;
import cn.zalnotix.yxon.teacher.activity.LeaveWordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaveWordList
{
	/**
	 * Cleared only by an empty older page; nothing sets it back to true.
	 */
	private boolean hasMoreData = true;
	private boolean isInit;
	private List<LeaveWord> data = new ArrayList<LeaveWord>();
	
	public boolean hasMore()
	{
		return hasMoreData;
	}
	
	/**
	 * Reads the last entry, which holds the newest id because new pages are appended; an empty
	 * list gives 0, so the first load(true) asks from id 0.
	 */
	public int getMaxId()
	{
		return data.isEmpty() ? 0 : data.get(data.size() - 1).Id;
	}
	
	private int getMinId()
	{
		// older entries are inserted at the front
		return data.isEmpty() ? 0 : data.get(0).Id;
	}

	public void load(final boolean loadNew, final LoadListener listener)
	{
		new AsyncTask<Void, Void, List<LeaveWord>>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				if(listener != null)
				{
					listener.beforeLoad();
				}
			}

			protected List<LeaveWord> doInBackground(Void... params)
			{
				HashMap<String, String> apiParams = new HashMap<String, String>();
				apiParams.put("Act", "LeaveWord");
				// Exactly one of FromId or ToId is sent, chosen by loadNew.
				if(loadNew)
				{
					apiParams.put("FromId", String.valueOf(getMaxId()));
				}
				else
				{
					apiParams.put("ToId", String.valueOf(getMinId()));
				}
				List<BaseBean> beans = App.get().callApi(apiParams);
				// Beans of other types in a successful reply are dropped; a failed reply returns
				// null, which sends onPostExecute into the error branch.
				if(App.get().isApiRetSuccess(beans))
				{
					List<LeaveWord> result = new ArrayList<LeaveWord>();
					for(BaseBean bean : beans)
					{
						if(bean instanceof LeaveWord)
						{
							result.add((LeaveWord)bean);
						}
					}
					return result;
				}
				else
				{
					return null;
				}
			}

			protected void onPostExecute(List<LeaveWord> result)
			{
				if(result != null)
				{
					if(loadNew)
					{
						data.addAll(result);
					}
					else
					{
						// Only the older-page path sets isInit, so a list filled solely by
						// load(true) still reports false.
						isInit = true;
						data.addAll(0, result);
						// An empty older page means nothing older remains; for example, ToId 5
						// returning no rows stops further paging.
						if(result.isEmpty())
						{
							hasMoreData = false;
						}
					}
					LeaveWordActivity.updata();
					
					if(listener != null)
					{
						listener.afterLoad();
					}
					
					resetUnreadCount();
					App.get().notifyDataUpdate(Constants.TYPE_YXON);
				}
				else
				{
					if(listener != null)
					{
						listener.afterLoad();
					}
					App.get().notifyDataError(Constants.TYPE_YXON, 0);
				}
			}
			
		}.execute();
	}
	
	public boolean isInit()
	{
		return isInit;
	}
	
	public int getUnreadCount()
	{
		int count = 0;
		// Counts entries, not unread amounts: two entries with Unread 3 and 1 give 2.
		for(LeaveWord lw : data)
		{
			if(lw.Unread > 0)
			{
				count++;
			}
		}
		return count;
	}
	
	public void resetUnreadCount()
	{
	}
	
	public List<LeaveWord> get()
	{
		return data;
	}
	
	public void add(LeaveWord lw)
	{
		data.add(lw);
	}
	public void clearUnread()
	{
		// Returns early so no read flag is sent when nothing is unread.
		if(data.isEmpty() || getUnreadCount() <= 0)
		{
			return ;
		}
		// Marks everything up to the last, newest id as read on the server before the local flags
		// are cleared.
		App.get().setReadFlag(Constants.TYPE_YXON, data.get(data.size()-1).Id, 0);
		for(LeaveWord lw : data)
		{
			lw.Unread = 0;
		}
		resetUnreadCount();
		App.get().notifyDataUpdate(Constants.TYPE_YXON);
	}
}
