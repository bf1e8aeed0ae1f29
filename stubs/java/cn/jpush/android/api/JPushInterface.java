/*
 * Stand-in for the JPush push SDK's JPushInterface (the push service can't be had here). It keeps the
 * calls' state in the process; a push reaches the app as a broadcast of ACTION_MESSAGE_RECEIVED with
 * EXTRA_EXTRA (the message JSON) and EXTRA_MSG_ID, sent to the receiver that the manifest registers.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static boolean stopped;
	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/** Registers the alias; the callback gets code 0 as the service answers on success. */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> tags, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	/** The alias last registered, which a push for this device is addressed to. */
	public static String getAlias() {
		return alias;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
