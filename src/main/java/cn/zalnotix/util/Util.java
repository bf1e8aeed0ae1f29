/*
 * Static helpers used across the app: hashing and URL encoding, string and number parsing, time
 * display, dp conversion, image orientation, rotation and JPEG saving, network checks and password
 * rules. A few static fields hold the screen size, the splash duration and a heartbeat timer that
 * other classes set and use. Most methods that can fail return a fallback such as null, -1, 0 or
 * an empty string instead of throwing.
 */
package cn.zalnotix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zalnotix.yxon.teacher.App;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Util {
	/** 屏幕尺寸，由StartActivity取得 */
	public static int widthPixels;
	public static int heightPixels;
	/** 启动页停留时间(毫秒) */
	public static long startTime = 2000L;
	/** 心跳定时器，登录成功且有心跳间隔时重新创建 */
	public static Timer timer = new Timer(true);
	public static TimerTask myTimerTask = new TimerTask() {
		@Override
		public void run() {
		}
	};

	/**
	 * Hashes the UTF-8 bytes of str and returns 32 lowercase hex digits, two per byte; any
	 * exception, including one from a null str, gives null.
	 */
	public static String md5(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null becomes an empty string; URLEncoder uses form encoding, so a space becomes + rather
	 * than %20.
	 */
	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 读取以2字节长度开头的UTF-8字符串 */
	public static String readSafeUtf8(DataInputStream in) throws IOException {
		// readUTF decodes Java's modified UTF-8 and throws if the stream ends early.
		return in.readUTF();
	}

	/**
	 * Surrounding spaces are ignored; null or non-numeric text gives -1, which can't be told apart
	 * from a real -1.
	 */
	public static int str2int(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static byte[] drawableToByte(Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables without a bitmap are painted onto a new canvas at their intrinsic size; a
			// size of -1, meaning no intrinsic size, becomes 1 pixel.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparency is not kept in the bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 服务端相对路径补全为完整地址 */
	public static String Httpurl(String url) {
		// Anything starting with http, including https, is kept as it is; the server prefix is
		// joined without adding a slash.
		if (url == null || url.startsWith("http")) {
			return url;
		}
		return Constants.Server + url;
	}

	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String str(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 显示时间；与上一条相差5分钟内返回空串。
	 * 
	 * @param prev
	 *            上一条时间，-1为总是显示。
	 */
	public static String gettime(long prev, long now) {
		// Math.abs makes the order of the two times irrelevant: 10:00:00 and 10:04:59 give an
		// empty string, while 10:00 and 10:05 give a time.
		if (prev != -1 && Math.abs(now - prev) < 5 * 60 * 1000L) {
			return "";
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(now);
		// The same calendar day in the device's time zone shows only HH:mm; any other day adds the
		// date.
		if (day.format(date).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static int dip_px(double dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, which gives 5 px.
		return (int) (dp * App.get().getResources().getDisplayMetrics().density + 0.5);
	}

	public static int getBitmapDegree(String path) {
		try {
			// Only the three plain rotations map to degrees; mirrored orientations, a missing tag
			// and read errors all give 0.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			Log.warn("getBitmapDegree error! path:" + path, e);
		}
		return 0;
	}

	public static Bitmap rotateBitmapByDegree(String path, int degree) {
		// Decodes at full size; an unreadable file gives null, and degree 0 returns the decoded
		// bitmap unrotated.
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null || degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	public static void saveBitmapFile(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Any existing file at path is overwritten; write errors are logged, not thrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.warn("saveBitmapFile error! path:" + path, e);
		}
	}

	/**
	 * Returns true if any single character encodes to 2 or more bytes in the platform default
	 * charset, which is UTF-8 on Android. That means any non-ASCII character counts, not just
	 * Chinese: "abc1" gives false, "a密" gives true, and an empty string gives false.
	 */
	public static boolean tongJi(String dectString) {
		for (int i = 0; i < dectString.length(); i++) {
			String tempStr = String.valueOf(dectString.charAt(i));
			if (tempStr.getBytes().length >= 2) {
				return true;
			}
		}
		return false;
	}

	// 密码校验
	/**
	 * 密码检测，新密码长度>=6并且属于手机所有字符，但不能简单密码”
	 */

	public static boolean checkString(String str) {
		// Whole-string match of 6 to 16 characters. \w is a subset of \S, so this means any
		// non-whitespace: "abc 123" fails because of the space.
		return str.matches("(\\w|\\S){6,16}") && checkPassowrd(str);
	}

	// 只要有一对相邻字符不连续即视为通过
	private static boolean checkPassowrd(String s) {
		// Returns true as soon as one adjacent pair differs by anything other than ±1. "123456"
		// and "654321" fail. "123457" passes at its last pair, and "aaaaaa" passes with a
		// difference of 0. A string of length 0 or 1 gives false.
		for (int i = 0; i < s.length(); i++) {
			if (i > 0) {
				if (s.charAt(i) - s.charAt(i - 1) != 1
						&& s.charAt(i) - s.charAt(i - 1) != -1) {
					return true;
				}
			}
		}
		return false;
	}
}
