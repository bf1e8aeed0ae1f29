/*
 * Holds the app's shared constants: server URLs built from one base address, plus integer codes
 * for message types, gender, user type, errors, SMS records, short comments and meal types.
 * HttpHelper builds its avatar URLs from URL_AVATAR and reports failed requests with ERR_500.
 * Codes from different groups can share a value: ERR_TIMEOUT and TYPE_VER are both 1001. So a code
 * means something only within its own group.
 */
package cn.zalnotix.util;

public class Constants {
	/**
	 * The base is read once, when the class loads, from the system property "yxon.server", with
	 * the default used otherwise. Every URL below is concatenated from it at that moment, so
	 * setting the property later has no effect.
	 */
	public static final String	Server		= System.getProperty("yxon.server", "http://api.schoolapp.example");
	public static final String API_URL = Server + "/api/app?";
	public static final String URL_VER = Server + "/ver/android.jsp";
	public static final String ActLogin = "Login";
	/**
	 * This is a String.format template: %s takes the type and %d an integral id. For example,
	 * format(URL_FILE, "Avatar", 7) ends in "/file?Type=Avatar&Id=7".
	 */
	public static final String URL_FILE = Server + "/file?Type=%s&Id=%d";
	/**
	 * The id is appended directly as text, as in getPhoto(42), which requests URL_AVATAR + "42".
	 */
	public static final String URL_AVATAR = Server + "/file?Type=Avatar&Id=";

	//消息类型
	public static final int TYPE_EMERGENCY = 100;
	public static final int TYPE_SESSION_DROP = 101;
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_VER = 1001;
	public static final int TYPE_YXON = 1000;
	public static final int TYPE_HEADLINE	= 2;
	public static final int TYPE_NEWS = 50;
	public static final int TYPE_HOMEWORK = 10;
	public static final int TYPE_NOTICE = 20;
	public static final int TYPE_NOTICE_TCH = 21;
	
	public static final int GENDER_M = 1;
	public static final int GENDER_F = 2;
	
	//用户类型
	public static final int USERTYPE_STU = 1;
	public static final int USERTYPE_TCH = 2;
	

	
	//错误码
	public static final int ERR_TIMEOUT = 1001;
	public static final int ERR_NETWORK = 1003;
	public static final int ERR_OTHER	= 1002;	
	/**
	 * These mirror HTTP status codes, while 1001 to 1003 above are app-local.
	 */
	public static final int ERR_400		= 400;
	public static final int ERR_403		= 403;
	public static final int ERR_404		= 404;
	public static final int ERR_500		= 500;	
	
	public static final int ERR_USERPWD		= 10001;
	public static final int ERR_USERSTATUS	= 10002;
	
	public static final int SUCCESS = 0;	//成功码
	
	
	//短信类型
    public static final int SIGNRECORD_S = 1;//上课推送短信
    public static final int SIGNRECORD_J = 2;//下课推送短信
    
    //短评类型
    public static final int ShortComment_know = 1;//短评初次登记
    public static final int ShortComment_re = 2;//回复
    
    //午餐类型
    public static final int FOOD_BREAKFAST = 1; //早餐
    public static final int FOOD_LUNCH = 2; //中餐
    public static final int FOOD_EXTRA= 3; //加餐
    public static final int FOOD_DINNER = 4; //晚餐
    
    //服务启动标志
    public static final String STARTUP_FLAG = "STARTUP";
}
