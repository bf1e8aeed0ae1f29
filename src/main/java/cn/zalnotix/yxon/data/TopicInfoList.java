/*
 * Keeps a list of topics of one type, newest first, and fills it from the API in a background
 * task. load() replaces the whole list. loadNew() prepends entries newer than the first id, and
 * loadMore() appends entries older than the last id. Each successful load marks the list
 * initialised and notifies data listeners for the type; a failed load sends an error notice for it
 * instead.
 */
package cn.zalnotix.yxon.data;

import android.os.AsyncTask;

import cn.zalnotix.yxon.bean.BaseBean;
import cn.zalnotix.yxon.bean.TopicInfo;
import cn.zalnotix.yxon.teacher.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicInfoList
{
	private static final int LOADTYPE_LOADNEW = 1;
	private static final int LOADTYPE_LOADMORE = 2;
	/**
	 * Set to false when a full load or loadMore returns no entries; it is never set back to true.
	 */
	private boolean hasMoreData = true;
	private boolean isInit;
	private List<TopicInfo> data = new ArrayList<TopicInfo>();
	private int type;

	public TopicInfoList(int type)
	{
		this.type = type;
	}

	public boolean hasMore()
	{
		return hasMoreData;
	}
	
	public boolean isInit()
	{
		return isInit;
	}

	/**
	 * Index 0 holds the newest id because new pages are prepended; the Id is cast to int.
	 */
	public int getMaxId()
	{
		return data.isEmpty() ? 0 : (int) data.get(0).Id;
	}

	public int getMinId()
	{
		return data.isEmpty() ? 0 : (int) data.get(data.size() - 1).Id;
	}

	public void loadNew()
	{
		load(LOADTYPE_LOADNEW);
	}

	public void loadMore()
	{
		load(LOADTYPE_LOADMORE);
	}

	public void load()
	{
		// loadType 0 matches neither constant, so no FromId or ToId is sent, and the reply
		// replaces the whole list.
		load(0);
	}

	private void load(final int loadType)
	{
		new AsyncTask<Void, Void, List<TopicInfo>>()
		{

			@Override
			protected List<TopicInfo> doInBackground(Void... params)
			{
				HashMap<String, String> apiParams = new HashMap<String, String>();
				apiParams.put("Act", "Topic");
				apiParams.put("Type", String.valueOf(type));
				if(loadType == LOADTYPE_LOADNEW)
				{
					apiParams.put("FromId", String.valueOf(getMaxId()));
				}
				else if(loadType == LOADTYPE_LOADMORE)
				{
					apiParams.put("ToId", String.valueOf(getMinId()));
				}
				List<BaseBean> beans = App.get().callApi(apiParams);
				if(App.get().isApiRetSuccess(beans))
				{
					List<TopicInfo> result = new ArrayList<TopicInfo>();
					for(BaseBean bean : beans)
					{
						if(bean instanceof TopicInfo)
						{
							result.add((TopicInfo) bean);
						}
					}
					return result;
				}
				else
				{
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<TopicInfo> result)
			{
				if(result != null)
				{
					if(loadType == LOADTYPE_LOADNEW)
					{
						// Inserting before the existing entries keeps the newest first, so
						// getMaxId still reads index 0.
						data.addAll(0, result);
					}
					else if(loadType == LOADTYPE_LOADMORE)
					{
						data.addAll(result);
						if(result.isEmpty())
						{
							hasMoreData = false;
						}
					}
					else
					{
						data.clear();
						data.addAll(result);
						if(result.isEmpty())
						{
							hasMoreData = false;
						}
					}
					isInit = true;
					App.get().notifyDataUpdate(type);
				}
				else
				{
					App.get().notifyDataError(type, 0);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	public List<TopicInfo> get()
	{
		return data;
	}
}
