/*
 * Fetches one set of teachers and students by calling the API with the action name and id given at
 * construction. The reply beans are split into two lists by type.
 */
package cn.zalnotix.yxon.data;

import cn.zalnotix.yxon.bean.BaseBean;
import cn.zalnotix.yxon.bean.Student;
import cn.zalnotix.yxon.bean.Teacher;
import cn.zalnotix.yxon.teacher.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Members
{
	private boolean load;
	private List<Teacher> tchs = new ArrayList<Teacher>();
	private List<Student> stus = new ArrayList<Student>();
	private int id;
	private String type;
	
	public Members(int id, String type)
	{
		this.id = id;
		this.type = type;
	}
	
	public boolean isLoad()
	{
		return load;
	}

	public List<Teacher> getTchs()
	{
		return tchs;
	}
	
	public List<Student> getStus()
	{
		return stus;
	}

	public void load()
	{
		// This flag is set before the request, so isLoad reads true as soon as loading starts.
		// Each call appends to both lists without clearing them, and it runs on the calling
		// thread.
		load = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("Act", type);
		params.put("Id", String.valueOf(id));
		List<BaseBean> beans = App.get().callApi(params);
		for(BaseBean bean : beans)
		{
			if(bean instanceof Teacher)
			{
				tchs.add((Teacher)bean);
			}
			else if(bean instanceof Student)
			{
				stus.add((Student)bean);
			}
		}
	}
}
