/*
 * A single shared handler for uncaught exceptions. init installs it as the process default, and
 * each crash is logged, sent through App's error log, and then passed to the handler that was
 * installed before.
 */
package cn.zalnotix.yxon.teacher;

import android.content.Context;

import cn.zalnotix.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：通过App.errorLog提交错误日志，再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Calling init twice must not record this object as its own previous handler, or
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.error("uncaughtException", ex);
		// Errors while reporting are caught, so the previous handler still runs.
		try {
			App.get().errorLog(sw.toString());
		} catch (Exception e) {
			Log.error("errorLog error", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
