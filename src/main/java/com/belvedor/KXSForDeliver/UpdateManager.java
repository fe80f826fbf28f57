/*
 * Asks the user whether to download a new app package, downloads it on a worker thread into the
 * app's external files directory, and opens the installer when done. The worker reports progress,
 * completion and failure through mHandler, which runs on the main looper and is the only code that
 * touches progressDialog after the download starts. checkUpdateInfo is the entry point.
 */
package com.belvedor.KXSForDeliver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.belvedor.util.HJAppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载新版本并安装
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILD = 3;

	private Context mContext;
	private ProgressDialog progressDialog;
	private File apkFile;

	/**
	 * Bound to the main looper, so messages posted by the download thread update the dialog on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_FAILD:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有最新的软件包，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("软件版本更新");
		progressDialog.setMessage("正在下载，请稍后...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The file name is the same every time, so a new download overwrites the previous package.
		apkFile = new File(mContext.getExternalFilesDir(null), HJAppConfig.APKNAME);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HJAppConfig.APKURL + "/" + HJAppConfig.APKNAME).openConnection();
					// getContentLength gives -1 when the server sends no length; then no progress
					// is posted and the bar stays at 0 until the download ends.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// Percent read, for example 2048 of 8192 bytes gives 2048*100/8192 =
							// 25; multiplying in long keeps count*100 from overflowing int on
							// files over about 21 MB.
							mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// Sent only after the stream has ended and the file is closed, so installApk
					// opens the complete file.
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAILD);
				}
			}
		}).start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
