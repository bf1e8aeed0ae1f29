/*
 * Asks the user to update, then downloads the package on a background thread while a progress
 * dialog shows the percentage, and finally opens the file with the system package installer. The
 * download URL comes from VerInfo and is completed by Util.Httpurl; failures are logged and
 * reported with a short toast.
 */
package cn.zalnotix.yxon.teacher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.zalnotix.util.Log;
import cn.zalnotix.util.Util;
import cn.zalnotix.yxon.data.VerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示有新版本，下载安装包并启动安装。
 */
public class UpdateManager {
	private Context context;
	private VerInfo verInfo;

	public UpdateManager(Context context, VerInfo verInfo) {
		this.context = context;
		this.verInfo = verInfo;
	}

	/**
	 * This method does not compare versions; it always shows the prompt.
	 */
	public void checkUpdate() {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("有新版本可以更新，是否下载？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download() {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("正在下载");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Util.Httpurl(verInfo.getUrl())).openConnection();
					// getContentLength is -1 when the server sends no length, so the progress then
					// stays at 0.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					// The file goes to the app's external cache directory under a fixed name,
					// replacing any earlier download.
					File file = new File(context.getExternalCacheDir(), "teacher.apk");
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int len, count = 0;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						count += len;
						// The percentage is bytes read times 100 divided by the total: 512 KB of
						// 2048 KB gives 25.
						publishProgress(total > 0 ? count * 100 / total : 0);
					}
					out.close();
					in.close();
					return file;
				} catch (Exception e) {
					Log.warn("download error! url:" + verInfo.getUrl(), e);
					// Returning null makes onPostExecute show the failure toast instead of
					// installing.
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				progress.dismiss();
				if (file == null) {
					Toast.makeText(context, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK lets the activity start even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute();
	}
}
