/*
 * Offers an app update in a dialog and, once the user confirms, downloads the APK through the
 * system DownloadManager and opens the installer when that download finishes. upDataApp stores the
 * URL and shows CustomDialog with the handler. A handler message with what 100 calls download,
 * which enqueues the request and registers a one-shot completion receiver. downloadId links the
 * completion broadcast back to this download.
 */
package com.bradavia.yh.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bradavia.yh.view.CustomDialog;

/**
 * 版本更新：提示新版本，确定后下载安装包，下载完成后打开安装
 */
public class VersionUpdate {

	private Activity activity;
	private String url;
	private long downloadId;

	public VersionUpdate(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 提示更新，message 为更新说明
	 */
	public void upDataApp(String url, String message) {
		this.url = url;
		new CustomDialog(activity, "发现新版本", message, "以后再说", "立即更新", handler, 7000).showDialog();
	}

	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * constructs the object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message code 100 starts the download; any other code is ignored.
			if (msg.what == 100) {
				download();
			}
		}
	};

	private void download() {
		try {
			Context context = activity.getApplicationContext();
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle("正在下载新版本");
			request.setMimeType("application/vnd.android.package-archive");
			// The file is saved as update.apk under the app-specific external Downloads folder.
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// The id returned by enqueue is kept so the receiver can ignore completion broadcasts
			// for other downloads.
			downloadId = dm.enqueue(request);
			BroadcastReceiver receiver = new BroadcastReceiver() {
				public void onReceive(Context c, Intent intent) {
					if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
						return;
					}
					// The receiver unregisters itself after the matching broadcast, so it acts
					// once per download.
					c.unregisterReceiver(this);
					// A null URI means the download did not succeed, and this is reported as a
					// failed download.
					Uri apk = dm.getUriForDownloadedFile(downloadId);
					if (apk == null) {
						Tools.showNewToast(c, "下载失败");
						return;
					}
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(apk, "application/vnd.android.package-archive");
					// NEW_TASK is required because c is not an activity, and the read grant lets
					// the installer open the content URI.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					c.startActivity(install);
				}
			};
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// From Android 13 (TIRAMISU), a receiver registered at runtime must declare whether it
			// is exported; exported lets the DownloadManager broadcast from the system reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
			Tools.showNewToast(activity, "正在后台下载新版本");
		} catch (Exception e) {
			Tools.showNewToast(activity, "下载失败");
		}
	}
}
