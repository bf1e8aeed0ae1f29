/*
 * Static logging wrappers that forward to android.util.Log under the fixed tag "YXON_TCH" and
 * prefix each message with the current time as HH:mm:ss. String.valueOf turns a null message into
 * the text "null".
 */
package cn.zalnotix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    /**
     * SimpleDateFormat is not thread-safe, so every method is static synchronized. This serializes
     * all callers on the class and keeps them from using the shared formatter at the same time.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.SIMPLIFIED_CHINESE);

    public static synchronized void debug(Object msg) {
        android.util.Log.d("YXON_TCH", df.format(new Date()) + " " + String.valueOf(msg));
	}
	public static synchronized void info(Object msg) {
        android.util.Log.i("YXON_TCH", df.format(new Date()) + " " + String.valueOf(msg));
	}
	public static synchronized void warn(Object msg) {
        android.util.Log.w("YXON_TCH", df.format(new Date()) + " " + String.valueOf(msg));
    }
    public static synchronized void warn(Object msg, Throwable e) {
        android.util.Log.w("YXON_TCH", df.format(new Date()) + " " + String.valueOf(msg), e);
    }

    public static synchronized void error(Object msg) {
        android.util.Log.e("YXON_TCH", df.format(new Date()) + " " + String.valueOf(msg));
    }
    public static synchronized void error(Object msg, Throwable e) {
        android.util.Log.e("YXON_TCH", df.format(new Date()) + " " + String.valueOf(msg), e);
    }
}
