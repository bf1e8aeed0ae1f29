/*
 * Holds the logged-in teacher's session, the cached school data and the settings for the whole
 * process, and sends every server request through one signed HTTP path. Login fills the session
 * and caches, stores the credentials locally and starts a heartbeat timer that reloads headlines;
 * logout undoes this. All requests go through the private callApi, which decodes the binary reply
 * into a list of beans whose first item is a Response. That method also re-logs in on an ERR_403
 * code. Lazy getters create an empty holder, cache it and fill it in an AsyncTask. Screens learn
 * of changes through the registered DataListener callbacks or their static updata hooks.
 */
package cn.zalnotix.yxon.teacher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.zalnotix.util.Constants;
import cn.zalnotix.util.HttpHelper;
import cn.zalnotix.util.HttpResp;
import cn.zalnotix.util.Log;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.bean.BaseBean;
import cn.zalnotix.yxon.bean.Department;
import cn.zalnotix.yxon.bean.Guarder;
import cn.zalnotix.yxon.bean.Headline;
import cn.zalnotix.yxon.bean.LeaveWord;
import cn.zalnotix.yxon.bean.LoginResponse;
import cn.zalnotix.yxon.bean.Response;
import cn.zalnotix.yxon.bean.School;
import cn.zalnotix.yxon.bean.SchoolClass;
import cn.zalnotix.yxon.bean.StartImage;
import cn.zalnotix.yxon.bean.Student;
import cn.zalnotix.yxon.bean.Teacher;
import cn.zalnotix.yxon.bean.Team;
import cn.zalnotix.yxon.bean.TopicInfo;
import cn.zalnotix.yxon.bean.TopicTemplet;
import cn.zalnotix.yxon.data.DataHelper;
import cn.zalnotix.yxon.data.Headlines;
import cn.zalnotix.yxon.data.LeaveWordList;
import cn.zalnotix.yxon.data.LoginInfo;
import cn.zalnotix.yxon.data.Members;
import cn.zalnotix.yxon.data.StudentInfo;
import cn.zalnotix.yxon.data.Sys;
import cn.zalnotix.yxon.data.TopicInfoList;
import cn.zalnotix.yxon.data.VerInfo;
import cn.zalnotix.yxon.teacher.activity.ActivityList;
import cn.zalnotix.yxon.teacher.activity.ContactListSchoolActivity;
import cn.zalnotix.yxon.teacher.activity.LoginActivity;
import cn.zalnotix.yxon.teacher.activity.MsgSetClassActivity;
import cn.zalnotix.yxon.teacher.activity.MsgSetSchoolActicity;
import cn.zalnotix.yxon.teacher.activity.ParentInfoActivity;
import cn.zalnotix.yxon.teacher.activity.SendMsgActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Single instance per process, reached through get(); most public methods that call the server
 * block, so they must run off the UI thread, while the ones that wrap an AsyncTask return at once.
 */
@SuppressLint("UseSparseArrays")
public class App extends Application {
	/**
	 * Set in onCreate, so get() returns null before the application object is created.
	 */
	private static App app;

	/**
	 * Replaced or cleared only by login, LoadHeadline and clearData; listeners are told of changes
	 * with Constants.TYPE_HEADLINE.
	 */
	public Headlines headlines = new Headlines();
	/**
	 * Filled by a successful login; while it is non-null, callUrl adds the Sign, Uid and ClientId
	 * headers to every request.
	 */
	private LoginResponse loginResp;
	private Teacher teacher;
	/**
	 * CopyOnWriteArrayList, so the UI can iterate it while a login on a worker thread clears and
	 * refills it.
	 */
	private List<School> schools = new CopyOnWriteArrayList<School>();
	private List<SchoolClass> schoolClassList = new CopyOnWriteArrayList<SchoolClass>();
	private Settings settings;
	private LeaveWordList leaveWordList = new LeaveWordList();
	/**
	 * Per-class member lists keyed by class id, created on demand by getClassMember and emptied on
	 * logout.
	 */
	private Map<Integer, Members> allMembers = new HashMap<Integer, Members>();
    /**
     * Push ids collected by onRecvPush and sent with the next API call as PushIds, after which
     * callApi removes them from this list.
     */
    private List<String> pushIds = new CopyOnWriteArrayList<String>();

	/**
	 * Copy-on-write, so a listener may add or remove itself while a notify loop is running without
	 * a ConcurrentModificationException.
	 */
	private List<DataListener> dataListeners = new CopyOnWriteArrayList<DataListener>();
	private DataHelper dataHelper;
	private VerInfo verInfo;
    /**
     * Topic lists keyed by message type, created lazily by getTopicInfoList.
     */
    private Map<Integer, TopicInfoList> msgMap = new HashMap<Integer, TopicInfoList>();
    /**
     * Staff departments keyed by school id; an entry exists as soon as getdepartment is first
     * called, even before its load finishes.
     */
    private Map<Integer, List<Department>> schoolMap = new HashMap<Integer, List<Department>>();
    /**
     * Student detail holders keyed by student id, filled in the background by loaderstudentInfo.
     */
    private Map<Integer, StudentInfo> studentInfoMap = new HashMap<Integer, StudentInfo>();
    private Sys sys;
    /**
     * Cached result of the school-wide "Staffs" call; null until the first load in getDepartments
     * finishes.
     */
    private List<Department> departments;
    private List<SchoolClass> schoolClasses;
    /**
     * Filled by the count-only "Staffs" call in getDepartments, and only when the teacher's role
     * is 30 or more; clearData sets it to null.
     */
    private School schoolcount = new School();

    public School getSchoolcount() {
		return schoolcount;
	}

	public TopicTemplet topictemplet = new TopicTemplet();

	@Override
	public void onCreate() {
		// The crash handler is installed first, so that failures in the setup steps below are also
		// caught.
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Set before DataHelper and Sys are built, so code run from here on can already reach the
        // instance through get().
        app = this;
		dataHelper = new DataHelper();
        sys = new Sys(dataHelper);

        // Makes sure settings is non-null before any screen reads it.
        getSettings();

		// checkVer reads verInfo.getLastCheckTime(), so verInfo must be set before the check
		// starts.
		verInfo = getLocalVer();
		checkVer(null);
	}

	private void clearData() {
		// Resets every cached collection so the next login starts empty; leaveWordList and
		// schoolcount are set to null instead, and their getters or the next load create them
		// again.
		headlines.clear();

		loginResp = null;
		teacher = null;
		schools.clear();
		schoolClassList.clear();
		// A fresh Settings object with default values; login then fills it from the server's
		// Settings bean.
		settings = new Settings();

		leaveWordList = null;

		allMembers.clear();

        msgMap.clear();
        schoolMap.clear();
        studentInfoMap.clear();
        if (departments != null) {
            departments.clear();
        }
        if (schoolClasses != null) {
            schoolClasses.clear();
        }
        schoolcount = null;
    }

	/**
	 * 用户注销操作。
	 */
	public void logout() {

        // Stops the heartbeat first so that MyTimerTask cannot reload headlines while the session
        // is being cleared. A cancelled Timer cannot be reused, which is why login creates a new
        // one.
        Util.timer.cancel();
        Util.myTimerTask.cancel();

		// 停止推送
		JPushInterface.stopPush(this);

		clearData();

		// Only the access token is dropped from the stored record; the user name and password
		// stay, so the login screen can offer them again.
		LoginInfo info = get().getLoginInfo();
		if (info != null) {
			info.AccessToken = null;
			dataHelper.replace(info);
		}
	}

	public static App get() {
		return app;
	}

	/**
	 * 取得极光推送的AliasId
	 * 
	 * @return
	 */
	public String getAliasId() {
		// Null before login; otherwise the client id from the login reply, which may itself be
		// null.
		return getLoginResp() != null ? loginResp.getClientId() : null;
	}

	public LoginInfo getLoginInfo() {
		List<LoginInfo> list = dataHelper.getList(LoginInfo.class, null,
				" order by Ts desc", null);
		// The query sorts by Ts descending, so the first row is the login saved most recently.
		return (list != null && !list.isEmpty()) ? list.get(0) : null;
	}

	/**
	 * 准备极光推送。
	 */
	public void prepareJPush() {
		// Requires a completed login: loginResp is read without a null check.
		JPushInterface.resumePush(this);
		// 设置极光推送
		String aliasId = loginResp.getClientId();
		// Falls back to "A_" followed by the numeric Uid when the server gave no client id, e.g.
		// Uid 1024 gives "A_1024".
		if (aliasId == null) {
			aliasId = "A_" + loginResp.Uid;
		}
		JPushInterface.setAliasAndTags(this, aliasId, null, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> params) {
				Log.info("JPushInterface.setAliasAndTags end, code:" + code
						+ ", alias:" + alias + ", params:" + params);
			}
		});
	}

	/**
	 * Clears the local unread count at once and tells the server afterwards; headlines the cache
	 * does not know are ignored.
	 */
	public void clearUnread(final int type, final int id) {
		if (getHeadlines() != null) {
			final Headline h = getHeadlines().getHeadline(type, id);
			if (h == null) {
				return;
			}

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before the request, so the badge drops without waiting
					// for the network.
					headlines.clearCount(type, id);
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					Map<String, String> clearparams = createApiParams("ClearUnread");
					clearparams.put("Type", String.valueOf(type));
					clearparams.put("Id", String.valueOf(id));
					callApi(clearparams);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Listeners are notified whether or not the server call succeeded; the local
					// count is already cleared.
					notifyDataUpdate(Constants.TYPE_HEADLINE);
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	public void removeLoginHistory(final String mobile) {
		// Deletes the saved LoginInfo rows whose User column equals the mobile number.
		dataHelper.delete("LoginInfo", "User", mobile);
	}

	// 清除数据库里面对应手机号保存的密码
	public void removerLoginPass(String mobile) {
		dataHelper.deleteUserPass("LoginInfo", mobile, "");
	}

	public void updataLoginPass(String mobile, String pass) {
		// Passes the new password to DataHelper.deleteUserPass for the stored row of that mobile
		// number.
		dataHelper.deleteUserPass("LoginInfo", mobile, pass);
	}

	public Teacher getTeacher() {
		return teacher;
	}

	public List<School> getSchool() {
		return schools;
	}

	/**
	 * Linear search of the cached schools by Id; null when no school matches or before login.
	 */
	public School getSchool(int schoolId) {
		for (School s : schools) {
			if (s.Id == schoolId) {
				return s;
			}
		}
		return null;
	}

	public List<SchoolClass> getSchoolClass() {
		return schoolClassList;
	}

	/**
	 * 取得通知信息。
	 * 
	 * @return
	 */
	public Headlines getHeadlines() {
		// headlines is set at construction and is null only if a caller assigned null to the
		// public field; isLoadData has no body, so nothing is reloaded here.
		if (headlines == null) {
			isLoadData(null);
		}
		return headlines;
	}

	/**
	 * Returns null on any transport error or non-200 status, and callApi turns that null into an
	 * ERR_OTHER response.
	 */
	private HttpResp callUrl(String url, Map<String, String> params,
			byte[] postData, Map<String, String> postParms) {
		HttpResp resp = null;
		try {
			// The query string is added straight onto the URL with no separator, so the base URL
			// supplies the "?".
			url += toQueryStr(params);
			Map<String, String> headers = new HashMap<String, String>();
			if (getLoginResp() != null) {
				// Signs only the text after the first "?"; with no "?", pos is -1 and the whole
				// URL is signed. The signature is md5 of that text with the access token added to
				// its end.
				int pos = url.indexOf("?");
				String queryStr = url.substring(pos + 1);
				headers.put("Sign",
						Util.md5(queryStr + loginResp.AccessToken));
				headers.put("Uid", String.valueOf(loginResp.Uid));
				headers.put("ClientId",
						String.valueOf(loginResp.getClientId()));
			}
			// The request type follows which argument is given: form parameters first, then raw
			// bytes, otherwise a GET; if both are given, postData is ignored.
			if (postParms != null) {
				resp = HttpHelper.post(url, headers, postParms);
			} else if (postData != null) {
				resp = HttpHelper.post(url, headers, postData);
			} else {
				resp = HttpHelper.get(url, headers);
			}
			if (resp.code != 200) {
				Log.warn("getApi error! act:" + params.get("Act")
						+ ", code:" + resp.code);
				resp = null;
			}
		} catch (Exception e) {
			Log.warn("getApi error! act:" + params.get("Act"), e);
			resp = null;
		}
		return resp;
	}

	/**
	 * Fire-and-forget: runs callApi in an AsyncTask and drops the result.
	 */
	public void callApiSync(final Map<String, String> params,
			final byte[] postData, final Map<String, String> postParms) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				callApi(params, postData, postParms);
				return null;
			}
		}.execute();
	}

	/**
	 * 执行服务端的Api调用。
	 * 
	 * @param params
	 *            参数集合。
	 * @return 返回内容集合，首项为响应结果；失败时仅含一个错误响应。
	 */
	public List<BaseBean> callApi(Map<String, String> params) {
		// Blocks on the network, so it must not run on the UI thread.
		return callApi(params, null);
	}

	private List<BaseBean> callApi(Map<String, String> params,
			Map<String, String> postParms) {
		return callApi(params, null, postParms);
	}

	private List<BaseBean> callApi(Map<String, String> params,
			byte[] postData, Map<String, String> postParms) {
		// Every request reports whether push is running, "0" when it is stopped and "1" otherwise.
		params.put("PushOk", JPushInterface.isPushStopped(this) ? "0" : "1");
		if (!pushIds.isEmpty()) {
			// The ids are copied before sending, so an id added by onRecvPush while this call runs
			// stays in the list for the next call. The value is List.toString, e.g. "[id1, id2]".
			List<String> sent = new ArrayList<String>(pushIds);
			params.put("PushIds", sent.toString());
			pushIds.removeAll(sent);
		}
		List<BaseBean> list = new ArrayList<BaseBean>();
		HttpResp resp = callUrl(Constants.API_URL, params, postData, postParms);
		if (resp != null && resp.data != null) {
			try {
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(resp.data));
				byte[] flag = new byte[2];
				// The reply is a sequence of records: a 2-byte field that is read but not used, a
				// name read by Util.readSafeUtf8, a 16-bit length and that many bytes of payload.
				// The loop ends when no more flag bytes can be read.
				while (in.read(flag) > 0) {
					String name = Util.readSafeUtf8(in);
					int len = in.readShort();
					byte[] data = new byte[len];
					in.read(data);

					// The record name is the simple class name in the bean package, e.g. "Teacher"
					// loads cn.zalnotix.yxon.bean.Teacher, which must have a public no-argument
					// constructor and parse its own bytes.
					Class<?> c = Class.forName("cn.zalnotix.yxon.bean." + name);
					BaseBean bean = (BaseBean) c.newInstance();
					bean.parseFrom(data);
					list.add(bean);
				}
			} catch (Exception e) {
				// A decode failure keeps the beans parsed so far; if none were parsed, the
				// ERR_OTHER response below is used.
				Log.warn("getApi error! act:" + params.get("Act"), e);
			}
		}
		// Makes sure callers can always read item 0 as a Response, even after a network failure.
		if (list.isEmpty()) {
			Response r = new Response();
			r.setCode(Constants.ERR_OTHER);
			list.add(r);
		}
		Log.debug("callApi end, act:" + params.get("Act") + ", list:" + list);
		Response r= (Response) list.get(0);
		// On ERR_403 the stored credentials are used to log in again in the background with
		// login_type false, so the cached school data is kept. If that fails, or no login was
		// stored, every activity is closed, the session is cleared and the login screen opens. The
		// current call still returns the 403 list.
		if (r.Code==Constants.ERR_403) {
			new AsyncTask<Void, Void, Response>() {
				@Override
				protected Response doInBackground(Void... params) {
					LoginInfo loginInfo = App.get().getLoginInfo();
					return loginInfo!=null ? App.get().login(loginInfo.getUser(), loginInfo.getPwd(), null, Util.widthPixels,Util.heightPixels,false):null;
				}

				@Override
				protected void onPostExecute(Response result) {
					if (result == null || result.Code != Constants.SUCCESS) {
						ActivityList.getInstance().exit();
						App.get().logout();
						gotoLoginActivity();
					}
				}
			}.execute();
		}
		return list;
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The context here is the Application, so FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TOP
		// drops any activities above an existing login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Joins the pairs as key=value with "&" and URL-encodes only the values; order follows HashMap
	 * iteration.
	 */
	private String toQueryStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(Util.urlEncode(entry.getValue()));
		}
		return sb.toString();
	}

	public Response login(String mobile, String password, int screenX,
			int screenY) {
		// A full login that clears and reloads all cached data.
		return login(mobile, password, null, screenX, screenY, true);
	}

	/**
	 * 登陆操作。
	 * 
	 * @param login_type
	 *            为true时清空并重新载入学校、班级、通知等数据。
	 */
	public Response login(String mobile, String password, LoginInfo info,
			int screenX, int screenY, boolean login_type) {
		// Blocking call. When info is given, its stored user, already hashed password and access
		// token are used, and the mobile and password arguments are ignored.
		Map<String, String> params = createApiParams("Login");
		params.put("User", info != null ? info.User : mobile);
		String pwd;
		if (info != null) {
			pwd = info.Pwd;
		} else {
			// A 32-character password is taken as an md5 hash already; any other length is hashed,
			// e.g. "abc123" is sent as its md5, while a stored 32-character hash is sent
			// unchanged.
			pwd = password.length() != 32 ? Util.md5(password) : password;
		}
		params.put("Pwd", pwd);
		params.put("UserType", String.valueOf(Constants.USERTYPE_TCH));
		if (info != null) {
			params.put("AccessToken", info.AccessToken);
		}

		params.put("Model", android.os.Build.MODEL);
		params.put("OS", "Android");
		params.put("OSVer", android.os.Build.VERSION.RELEASE);
		params.put("ScreenX", String.valueOf(screenX));
		params.put("ScreenY", String.valueOf(screenY));
		// A failure to read the version name only leaves ClientVer out of the request.
		try {
			params.put("ClientVer", getApplicationContext()
					.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}

		// Start time for the LoginTime value sent in the "Report" call below.
		long beginTime = System.currentTimeMillis();
		List<BaseBean> beans = callApi(params);

		Response resp = (Response) beans.get(0);
		// Success also needs the expected reply shape: at least five beans, with the login reply
		// at index 1, the teacher at 2 and the first school at 3. Any other shape returns the
		// response without changing the session.
		if (resp.getCode() == Constants.SUCCESS && beans.size() >= 5 && beans.get(1) instanceof LoginResponse && beans.get(2) instanceof Teacher && beans.get(3) instanceof School) {
			if (login_type) {
				clearData();

				// Starts at index 3 because indexes 0 to 2 are the response, the login reply and
				// the teacher. Team and StartImage beans are accepted but not used.
				for (int i = 3; i < beans.size(); i++) {
					BaseBean bean = beans.get(i);
					if (bean instanceof School) {
						schools.add((School) bean);
					} else if (bean instanceof SchoolClass) {
						schoolClassList.add((SchoolClass) bean);
					} else if (bean instanceof Team) {
					} else if (bean instanceof Headline) {
						headlines.addHeadline((Headline) bean);
					} else if (bean instanceof cn.zalnotix.yxon.bean.Settings) {
						// Only the three known setting names are applied; a value of "1" means on,
						// anything else means off.
						for (cn.zalnotix.yxon.bean.Settings.Item item : ((cn.zalnotix.yxon.bean.Settings) bean).Items) {
					
							if ("OpenGuarderInfo".equals(item.Name)) {
								settings.isOpenGuarderInfo = "1".equals(item.Value);
							}
							if ("PromptVoice".equals(item.Name)) {
								settings.isPromptVoice = "1".equals(item.Value);
							}
							if ("PromptVibrate".equals(item.Name)) {
								settings.isPromptVibrate = "1".equals(item.Value);
							}
						}
					} else if (bean instanceof StartImage) {
					}
				}
			}

			// Set after the reload so callUrl signs later calls with the new token; a re-login
			// with login_type false updates only these and the stored record.
			loginResp = (LoginResponse) beans.get(1);
			teacher = (Teacher) beans.get(2);

			// A first login creates the stored record from the arguments; a re-login refreshes the
			// record it was given.
			if (info == null) {
				info = new LoginInfo();
				info.User = mobile;
				info.Pwd = password;
			}
			info.AccessToken = loginResp.AccessToken;
			info.ClientId = loginResp.ClientId;
			info.HearbeatInterval = loginResp.HearbeatInterval;
			info.Uid = loginResp.Uid;
			// Ts holds seconds since the epoch and decides which record getLoginInfo returns.
			info.Ts = (int) (System.currentTimeMillis() / 1000);
			dataHelper.replace(info);

			Map<String, String> values = createApiParams("Report");
			values.put("LoginTime",
					String.valueOf(System.currentTimeMillis() - beginTime));
			callApiSync(values, null, null);

            // The heartbeat interval is in seconds, e.g. 60 gives a first run after 60000 ms and
            // then one every 60000 ms. With 0 or less, no timer is started and the old one keeps
            // its schedule.
            if (loginResp.HearbeatInterval > 0) {
                Util.timer.cancel();
                Util.timer = new Timer();
                Util.myTimerTask = new MyTimerTask();
                Util.timer.scheduleAtFixedRate(Util.myTimerTask, loginResp.HearbeatInterval*1000L, loginResp.HearbeatInterval*1000L);
            }
            // Both start background loads whose results arrive later through the
            // MsgSetClassActivity and MsgSetSchoolActicity update hooks.
            getStudentSum();
            getDepartments();
        }
		return resp;
	}

	/** 最近一次拉取信息时间 */
	private long lastLoadHeadline = System.currentTimeMillis();

	/**
	 * Sets the time first, so the heartbeat will not start a second load while this one is
	 * running.
	 */
	public void LoadHeadline() {
		lastLoadHeadline = System.currentTimeMillis();
		new AsyncTask<Void, Void, List<Headline>>() {
			@Override
			protected List<Headline> doInBackground(Void... params) {
				Map<String, String> headlinesparams = createApiParams("Headline");
				List<BaseBean> beans = App.this.callApi(headlinesparams);
				if (isApiRetSuccess(beans)) {
					List<Headline> list = new ArrayList<Headline>();
					for (BaseBean baseBean : beans) {
						if (baseBean instanceof Headline) {
							list.add((Headline) baseBean);
						}
					}
					return list;
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Headline> result) {
				if (result != null) {
					Headlines hNew = new Headlines();
					hNew.headlines = result;
					// Only a list that differs by Headlines.equals replaces the current one.
					// hasNewUnread is given the new set before the swap, so it can compare it with
					// the old list.
					if (!headlines.equals(hNew)) {
                        headlines.hasNewUnread(hNew);
                        headlines.headlines = result;
						notifyDataUpdate(Constants.TYPE_HEADLINE);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Creates and caches a Members holder for a class the first time it is asked for; later calls
	 * return the same object.
	 */
	public Members getClassMember(int classId) {
		if (allMembers == null) {
			allMembers = new HashMap<Integer, Members>();
		}
		Members c = allMembers.get(classId);
		if (c == null) {
			c = new Members(classId, "ClassMember");
			allMembers.put(classId, c);
		}
		return c;
	}

	/**
	 * True only when item 0 is a Response whose Code is Constants.SUCCESS; null or empty lists
	 * give false.
	 */
	public boolean isApiRetSuccess(List<BaseBean> resps) {
		if (resps != null && !resps.isEmpty()
				&& resps.get(0) instanceof Response) {
			Response r = (Response) resps.get(0);
			return r.Code == Constants.SUCCESS;
		}
		return false;
	}

	/**
	 * The Msg of the leading Response, or null when there is none.
	 */
	public String getRespText(List<BaseBean> resps) {
		if (resps != null && !resps.isEmpty()
				&& resps.get(0) instanceof Response) {
			Response r = (Response) resps.get(0);
				return r.Msg;
		}
		return null;
	}

	/**
	 * Returns the number parsed from the response message with Util.str2int on success, and -1 on
	 * any failure.
	 */
	public int getSmsCode(String mobile) {
		Map<String, String> params = createApiParams("SmsCode");
		params.put("Mobile", mobile);
		params.put("Type", "PwdRecover");
		List<BaseBean> resps = callApi(params);
		if (resps != null && !resps.isEmpty()
				&& resps.get(0) instanceof Response) {
			Response r = (Response) resps.get(0);
			if (r.Code == Constants.SUCCESS) {
				return Util.str2int(r.getMsg());
			}
		}
		return -1;
	}

	/**
	 * Blocking; true when the server accepts the SMS code for this mobile number.
	 */
	public boolean pwdRecover(String mobile, String smsCode) {
		Map<String, String> params = createApiParams("PwdRecover");
		params.put("Mobile", mobile);
		params.put("SmsCode", smsCode);
		return isApiRetSuccess(callApi(params));
	}

	/**
	 * 错误日志提交。
	 * 
	 * @param errorLog
	 *            错误日志信息。
	 */
	public void errorLog(final String errorLog) {
		// Throttles reports: a log within 10 s of the last report is dropped. When the gap is over
		// 5 s, the report time is moved to now, so a steady stream of errors stays suppressed.
		// E.g. last report at 0 s: an error at 7 s is dropped and the time becomes 7 s; one at 12
		// s is dropped (gap 5000 ms, not over 5000); one at 17.5 s is sent.
		long t = sys.getLong(Sys.Field.ExceptionReportTime);
		long n = System.currentTimeMillis() - t;
		if (n < 10000L) { // 10秒
			Log.info("Ignore errorLog!");
			if (n > 5000L) { // 5秒
				sys.setLong(Sys.Field.ExceptionReportTime, System.currentTimeMillis());
			}
		}else {
			sys.setLong(Sys.Field.ExceptionReportTime, System.currentTimeMillis());
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... p) {
					Map<String, String> infos = new HashMap<String, String>();
					try {
						PackageManager pm = getPackageManager();
						PackageInfo pi = pm.getPackageInfo(getPackageName(),
								PackageManager.GET_ACTIVITIES);
						if (pi != null) {
							String versionName = pi.versionName == null ? "null"
									: pi.versionName;
							String versionCode = pi.versionCode + "";
							infos.put("versionName", versionName);
							infos.put("versionCode", versionCode);
						}
					} catch (PackageManager.NameNotFoundException e) {
						Log.error("an error occured when collect package info",
								e);
					}
					// Copies every static field of Build by reflection; a field that cannot be
					// read is logged and skipped.
					Field[] fields = Build.class.getDeclaredFields();
					for (Field field : fields) {
						try {
							field.setAccessible(true);
							infos.put(field.getName(), field.get(null).toString());
						} catch (Exception e) {
							Log.error(
									"an error occured when collect crash info",
									e);
						}
					}
					Map<String, String> params = createApiParams("ExceptionLog");
					if (loginResp != null) {
						params.put("uid", String.valueOf(loginResp.Uid));
						params.put("Tgt", loginResp.AccessToken);
						params.put("ClientId", loginResp.ClientId);
					}
					// The log text and device data go in the POST body rather than the signed
					// query string.
					Map<String, String> postValues = new HashMap<String, String>();
					postValues.put("Content", errorLog);
					postValues.put("Infos", infos.toString());

					callApi(params, postValues);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Sets a new password with an SMS code; blocking, true on success.
	 */
	public boolean pwdModify(String mobile, String smsCode, String pwdNew) {
		Map<String, String> params = createApiParams("SetPwd");
		params.put("Mobile", mobile);
		params.put("SmsCode", smsCode);
		params.put("UserType", String.valueOf(Constants.USERTYPE_TCH));
		params.put("New", pwdNew);
		return isApiRetSuccess(callApi(params));
	}

	/**
	 * Changes the password given the old one; returns the raw response code so the caller can tell
	 * which error happened.
	 */
	public int pwdModify(String pwdOld, String pwdNew) {
		Map<String, String> params = createApiParams("SetPwd");
		params.put("Old", pwdOld);
		params.put("New", pwdNew);
		params.put("UserType", String.valueOf(Constants.USERTYPE_TCH));
		Response response = (Response) callApi(params).get(0);
		return response.Code;
	}

	/**
	 * Each request starts as a new mutable map holding only Act; callers add their own parameters.
	 */
	public Map<String, String> createApiParams(String act) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Act", act);
		return params;
	}

	/**
	 * Listeners are notified at once, before the server call finishes, and the result of that call
	 * is ignored.
	 */
	public void setReadFlag(final int type, final int id, final int stuId) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... p) {
				Map<String, String> params = createApiParams("Read");
				params.put("Type", String.valueOf(type));
				params.put("Id", String.valueOf(id));
				params.put("StuId", String.valueOf(stuId));
				App.this.callApi(params);
				return null;
			}
		}.execute();
		notifyDataUpdate(type);
	}

	/**
	 * Posts the image bytes as the request body and returns the message of the leading Response.
	 */
	public String uploadAvatar(int uid, Drawable avatar, boolean isStu) {
		byte[] data = Util.drawableToByte(avatar);
		Map<String, String> params = createApiParams("Avatar");
		params.put("Uid", String.valueOf(uid));

		Response resp = (Response) callApi(params, data, null).get(0);
		return resp.getMsg();
	}

	/**
	 * 通知头像更新。
	 * 
	 * @param uid
	 * @param avatarUrl
	 */
	public void notifyAvatarUpdate(int uid, String avatarUrl) {
		// Only the logged-in teacher's own avatar changes the cached teacher and their copies in
		// the member lists; listeners are notified for any uid. Requires a completed login, since
		// teacher is read without a null check.
		if (uid == teacher.Id) {
			teacher.setAvatarUrl(avatarUrl);
			for (Members m : allMembers.values()) {
				for (Teacher tch : m.getTchs()) {
					if (tch.Id == uid) {
						tch.setAvatarUrl(avatarUrl);
					}
				}
			}
		}
		for (DataListener listener : dataListeners) {
			listener.onAvatarUpdate();
		}
	}

	/**
	 * 通知数据错误。
	 * 
	 * @param type
	 * @param code
	 */
	public void notifyDataError(int type, int code) {
		for (DataListener listener : dataListeners) {
			listener.onDataError(type, code);
		}
	}

	/**
	 * 取得本地设置。
	 * 
	 * @return 本地设置信息。
	 */
	public Settings getSettings() {
		// Never returns null; creates default settings when none exist.
		if (settings == null) {
			settings = new Settings();
		}
		return settings;
	}

	/**
	 * 修改设置。
	 * 
	 * @param settings
	 *            系统设置信息。
	 * @return 成功为true，失败为false。
	 */
	public boolean updateSettings(Settings settings) {
		// Replaces the held settings before the request, so the local change stays even if the
		// server rejects it. Only the vibrate and voice flags are sent.
		if (this.settings != settings) {
			this.settings = settings;
		}

		Map<String, String> params = createApiParams("Settings");
		params.put("Type", "Set");
		params.put("PromptVibrate",
				settings.isPromptVibrate ? "1" : "0");
		params.put("PromptVoice",
				settings.isPromptVoice ? "1" : "0");

		List<BaseBean> resps = callApi(params);
		return isApiRetSuccess(resps);
	}

	public VerInfo getVerInfo() {
		return verInfo;
	}

	/**
	 * 取得本地(当前应用)版本信息。
	 * 
	 * @return 版本信息。
	 */
	public VerInfo getLocalVer() {
		// Fills in the installed version code and name; if the package lookup fails, the VerInfo
		// is returned without them.
		VerInfo v = new VerInfo();
		try {
			PackageInfo p = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			v.setVerLocal(p.versionCode);
			v.setVerLocalName(p.versionName);
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * 检测新版本。
	 * 
	 * @param cb
	 *            检测执行结果回调。
	 */
	public void checkVer(final CallBackForUI cb) {
		// A check within 3000 ms of the last successful one reuses the cached result, e.g. a check
		// 2 s after the last returns verInfo at once.
		if (System.currentTimeMillis() - verInfo.getLastCheckTime() < 3000L) {
			if (cb != null) {
				cb.onResult(verInfo);
			}
			return;
		}

		new AsyncTask<Void, Void, VerInfo>() {
			@Override
			protected VerInfo doInBackground(Void... p) {
				VerInfo v = null;
				try {
					Map<String, String> params = createApiParams("Ver");
					params.put("OS", "Android");
					params.put("UserType", String.valueOf(Constants.USERTYPE_TCH));
					List<BaseBean> resps = callApi(params);
					if (resps != null && !resps.isEmpty()
							&& resps.get(0) instanceof Response) {
						Response resp = (Response) resps.get(0);
						if (resp.Code == Constants.SUCCESS) {
							// The response message is a JSON object; missing "ver" becomes 0 and
							// missing strings become empty.
							JSONObject json = new JSONObject(resp.getMsg());
							v = getLocalVer();
							v.setVerLatest(json.optInt("ver", 0));
							v.setUrl(json.optString("url"));
							v.setDate(json.optString("date"));
							v.setLastCheckTime(System.currentTimeMillis());
							verInfo = v;
						}
					}
				} catch (Exception e) {
					Log.warn("getVer error!", e);
				}
				return v;
			}

			@Override
			protected void onPostExecute(VerInfo vi) {
				super.onPostExecute(vi);
				// On failure verInfo keeps its last value, but the callback still gets null.
				if (vi != null) {
					verInfo = vi;

					notifyDataUpdate(Constants.TYPE_VER);
				}
				if (cb != null) {
					cb.onResult(vi);
				}
			}

		}.execute();
	}

	public void loadLeaveWordData() {
		// Loads the leave-word list through LeaveWordList.load(true, null).
		getLeaveWordList().load(true, null);
	}

	/**
	 * Creates the list on first use and again after logout, which sets the field to null.
	 */
	public LeaveWordList getLeaveWordList() {
		if (leaveWordList == null) {
			leaveWordList = new LeaveWordList();
		}
		return leaveWordList;
	}

	/**
	 * Sends the message in the background; the callback gets the server's text (empty string if
	 * none) on success and null on failure. Returned LeaveWord beans are added to the local list.
	 */
	public void addLeaveWord(final String content, final CallBackForUI cb) {
		new AsyncTask<Void, Void, List<BaseBean>>() {
			@Override
			protected List<BaseBean> doInBackground(Void... p) {
				Map<String, String> params = createApiParams("LeaveWordAdd");
				params.put("Content", content);
				return App.this.callApi(params);
			}

			@Override
			protected void onPostExecute(List<BaseBean> list) {
				super.onPostExecute(list);
				App app = App.get();
				if (app.isApiRetSuccess(list)) {
					String tip = app.getRespText(list);
					if (tip == null) {
						tip = "";
					}
					for (BaseBean bean : list) {
						if (bean instanceof LeaveWord) {
							App.get().getLeaveWordList().add(
									(LeaveWord) bean);
						}
					}
					notifyDataUpdate(Constants.TYPE_HEADLINE);
					if (cb != null) {
						cb.onResult(tip);
					}
				} else {
					if (cb != null) {
						cb.onResult(null);
					}
				}
			}
		}.execute();
	}

	/**
	 * The id is sent with the next API call of any kind.
	 */
	public void onRecvPush(String pushId) {
		pushIds.add(pushId);
	}

	public void addDataListener(DataListener listener) {
		// Ignores a listener that is already registered, so each listener gets a given event only
		// once.
		if (!dataListeners.contains(listener)) {
			dataListeners.add(listener);
		}
	}

	public void removeDataListener(DataListener listener) {
		dataListeners.remove(listener);
	}

	/**
	 * Calls every listener on the caller's thread; the AsyncTask users in this class call it from
	 * onPostExecute, which runs on the UI thread.
	 */
	public void notifyDataUpdate(int type) {
		for (DataListener listener : dataListeners) {
			listener.onDataUpdate(type);
		}
	}

	/**
	 * Uses the same placeholder for an empty URL and for a failed load, and caches in memory and
	 * on disk.
	 */
	public DisplayImageOptions getDisplayImageOption() {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.food_icon).showImageOnFail(R.drawable.food_icon).cacheInMemory(true).cacheOnDisc(true).build();
	}
    /**
     * Also shows the placeholder while the image is loading.
     */
    public DisplayImageOptions getDisplayImageOptionImageView() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tupain_huancun)
                .showImageForEmptyUri(R.drawable.tupain_huancun)
                .showImageOnFail(R.drawable.tupain_huancun)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

	/**
	 * Lazily creates the per-type topic list; the same instance is returned afterwards.
	 */
	public TopicInfoList getTopicInfoList(int type) {
		if (msgMap == null) {
			msgMap = new HashMap<Integer, TopicInfoList>();
		}
		TopicInfoList n = msgMap.get(type);
		if (n == null) {
			n = new TopicInfoList(type);
			msgMap.put(type, n);
		}
		return n;
	}

	/**
	 * 发送短评。
	 * 
	 * @param type
	 *            类型。
	 * @param id
	 *            消息Id。
	 * @return 成功为true，失败为false。
	 */
	public boolean sendShortComment(int type, long id) {
		// Blocking; true when the server accepts the short comment for that message.
		Map<String, String> params =  createApiParams("ShortComment");
		params.put("Type", String.valueOf(type));
		params.put("Id", String.valueOf(id));
		List<BaseBean> resps = callApi(params);
		return isApiRetSuccess(resps);
	}

	/**
	 * 回复评论。
	 * 
	 * @param id
	 *            消息Id。
	 * @param str
	 *            评论内容。
	 * @param touid
	 *            回复者Uid，0为发评论。
	 * @param type
	 *            消息类型。
	 * @param studentId
	 *            学生Id。
	 * @return 成功为true，失败为false。
	 */
	public boolean sendComment(long id, String str, long touid, int type, long studentId) {
		// Blocking. A touid of 0 sends a new comment without ToUid. A Comment bean in the reply is
		// put first in the matching cached topic, and true is returned even when no cached topic
		// has that id.
		Map<String, String> params = createApiParams("Comment");
        TopicInfoList list = getTopicInfoList(type);
        if (touid != 0L) {
            params.put("ToUid", String.valueOf(touid));
        }
		params.put("Id", String.valueOf(id));
		params.put("Content", str);
		params.put("StuId", String.valueOf(studentId));

		List<BaseBean> resps = callApi(params);
		for(BaseBean baseBean:resps){
			if (baseBean instanceof TopicInfo.Comment) {
                for (TopicInfo topic:list.get()) {
                    if (id == topic.getId()) {
                        topic.getComments().add(0, (TopicInfo.Comment) baseBean);
                        break;
                    }
                }
				return true;
			}
		}

		return false;
	}

	public LoginResponse getLoginResp() {
		return loginResp;
	}

    /**
     * Has no body.
     */
    public void isLoadData(Context context) {

    }
    /**
     * Returns the cached list right away; on the first call for a school it is empty and is filled
     * later by Loaderdepartment, so callers should keep the reference and refresh on
     * ContactListSchoolActivity.updata.
     */
    public List<Department> getdepartment(int schoolId) {
        if (schoolMap==null) {
            schoolMap=new HashMap<Integer, List<Department>>();
        }
        List<Department> departments = schoolMap.get(schoolId);
        if (departments==null) {
            departments = new ArrayList<Department>();
            schoolMap.put(schoolId,departments);
            Loaderdepartment(schoolId);
        }
        return departments;
    }

    /**
     * Adds into the list already in schoolMap on the UI thread, so every holder of that list sees
     * the result.
     */
    public void Loaderdepartment(final int schoolId) {
        final List<Department> departmentlist = schoolMap.get(schoolId);
        new AsyncTask<Void, Void, List<Department>>() {
            @Override
            protected List<Department> doInBackground(Void... arg0) {
                Map<String, String> params = createApiParams("Staffs");
                params.put("SchoolId", String.valueOf(schoolId));
                List<BaseBean> resps = callApi(params);
                List<Department> loaded = new ArrayList<Department>();
                for (BaseBean bean : resps) {
                    if (bean instanceof Department) {
                        loaded.add((Department) bean);
                    }
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(List<Department> result) {
                departmentlist.addAll(result);
                ContactListSchoolActivity.updata();
            }
        }.execute();
    }
    /**
     * Same lazy pattern as getdepartment: an empty StudentInfo is cached and returned, then filled
     * by loaderstudentInfo.
     */
    public StudentInfo getStudentList(int stuid) {
        if (studentInfoMap ==null) {
            studentInfoMap=new HashMap<Integer, StudentInfo>();
        }
        StudentInfo studentInfo = studentInfoMap.get(stuid);
        if (studentInfo==null) {
            studentInfo = new StudentInfo();
            studentInfoMap.put(stuid, studentInfo);
            loaderstudentInfo(stuid);
        }
        return studentInfo;
    }

    public void loaderstudentInfo(final int stuid) {
        // The holder is filled from the background thread, and ParentInfoActivity.updata is called
        // when that work finishes.
        final StudentInfo studentInfo = studentInfoMap.get(stuid);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                Map<String, String> params = createApiParams("StudentInfo");
                params.put("Id", String.valueOf(stuid));
                List<BaseBean> resps = callApi(params);
                for (BaseBean bean : resps) {
                    if (bean instanceof Guarder) {
                        studentInfo.add((Guarder) bean);
                    }else if (bean instanceof Student) {
                        studentInfo.setStudent((Student)bean);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ParentInfoActivity.updata();
            }
        }.execute();

    }
    /**
     * Blocking upload of the image bytes; returns the message of the leading Response.
     */
    public String getImageUrl(Drawable avatar) {
        byte[] data = Util.drawableToByte(avatar);
        Map<String, String> params = createApiParams("ImageUpload");
        Response resp = (Response) callApi(params, data, null).get(0);
        return resp.getMsg();
    }

    /**
     * Background version that sends the server's message to SendMsgActivity.image_upload on the UI
     * thread.
     */
    public void getImageUrl(final byte[] data) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                Map<String, String> params = createApiParams("ImageUpload");
                Response resp = (Response) callApi(params, data, null).get(0);
                return resp.getMsg();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                SendMsgActivity.image_upload(result);
            }
        }.execute();
    }
	/**
	 * The type, receivers, SMS time and sender name go in the signed query; the title, content and
	 * image URLs go in the POST form. Returns the first TopicInfo in the reply, or null.
	 */
	public TopicInfo sendMsg(int type, String reciver, int SmsTime, String title, String content, String imageUrl, String sendername) {
		Map<String, String> params =  createApiParams("TopicAdd");
		params.put("Type", String.valueOf(type));
		params.put("Reciver", reciver);
		params.put("SmsTime", String.valueOf(SmsTime));
		params.put("SenderName", sendername);
        Map<String, String> postParms = new HashMap<String, String>();
        postParms.put("Title", title);
        postParms.put("Content", content);
        postParms.put("ImageUrls", imageUrl);
        System.out.println(params.toString()+ "_____" + postParms.toString());
		List<BaseBean> beans = callApi(params, postParms);
		for (BaseBean baseBean: beans){
			if (baseBean instanceof TopicInfo) {
				return (TopicInfo) baseBean;
			}
		}
		return null;
	}

    /**
     * Returns the cached list only when it is non-empty. Otherwise it starts a load and returns
     * the current value, which may be null or empty; the field is replaced in the background and
     * MsgSetSchoolActicity.updata is called afterwards.
     */
    public List<Department> getDepartments() {
        if (departments!=null&&departments.size()>0) {
            return departments;
        } else {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    Map<String, String> params = createApiParams("Staffs");
                    List<BaseBean> beans = callApi(params);
                    List<Department> loaded = new ArrayList<Department>();
                    for (BaseBean bean : beans) {
                        if (bean instanceof Department) {
                            loaded.add((Department) bean);
                        }
                    }
                    departments = loaded;
                    // A role of 30 or more also asks for the count-only reply and keeps the first
                    // School bean from it.
                    if (getTeacher().getRole()>=30) {
                        Map<String, String> Countparams = createApiParams("Staffs");
                        Countparams.put("CountOnly", "1");
                        List<BaseBean> Countbeans = callApi(Countparams);
                        for (BaseBean bean : Countbeans) {
                            if (bean instanceof School) {
                                schoolcount = (School) bean;
                                break;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    MsgSetSchoolActicity.updata();
                }
            }).execute();
        }
        return departments;
    }

    /**
     * Same pattern as getDepartments: a load starts whenever the cached list is null or empty, and
     * MsgSetClassActivity.updata is called after it.
     */
    public List<SchoolClass> getStudentSum() {
        if (schoolClasses!=null&&schoolClasses.size()>0) {
            return schoolClasses;
        }else {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    Map<String, String> params = createApiParams("SchoolClass");
                    List<BaseBean> beans = callApi(params);
                    // The field is set to a new list before it is filled, so a reader on the UI
                    // thread may briefly see it empty.
                    schoolClasses = new ArrayList<SchoolClass>();
                    for (BaseBean bean : beans) {
                        if (bean instanceof SchoolClass) {
                            schoolClasses.add((SchoolClass) bean);

                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    MsgSetClassActivity.updata();
                }

            }).execute();
        }
        return schoolClasses;
    }

    /**
     * Blocking; returns the first TopicTemplet of a successful reply, or null.
     */
    public TopicTemplet getTopicTemplet(int type) {
        Map<String, String> params =  createApiParams("TopicTemplet");
        params.put("Type", String.valueOf(type));
        List<BaseBean> beans = callApi(params);
        if(isApiRetSuccess(beans)){
            for (BaseBean bean: beans){
                if(bean instanceof TopicTemplet){
                    return  ((TopicTemplet)bean);
                }
            }
        }
        return null;
    }

    /**
     * Plays the default notification sound and vibrates according to the current settings.
     */
    public void playNotification() {
        Settings settings = getSettings();
        if (settings.isPromptVoice) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }
        if (settings.isPromptVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern means no delay, then 400 ms of vibration; a repeat index of -1 plays it
            // once.
            vibrator.vibrate(new long[]{0L,400L}, -1);
        }
    }

    //判断应用是否在前台运行
    public boolean isAppRunBackground() {
        // Returns true when the top activity of the most recent task belongs to this package.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            ComponentName topConponent = tasksInfo.get(0).topActivity;
            if (getPackageName().equals(topConponent.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断应用在前台还是后台
     * @param context
     * @return
     */
    public boolean isRunningForeground(Context context) {
        // Same test as isAppRunBackground, but through the given context and with an empty package
        // name treated as false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName topComponent = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = topComponent.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }

        return false;
    }



    /**
     * Scheduled by login at the heartbeat interval. It reloads headlines only when nothing has
     * loaded them for longer than one interval, so a recent manual LoadHeadline skips a tick.
     */
    public class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // 超过一个心跳间隔未拉取时，重新拉取通知
            if (loginResp!=null&&System.currentTimeMillis()-lastLoadHeadline>loginResp.HearbeatInterval*1000L) {
                LoadHeadline();
            }
        }
    }
}
