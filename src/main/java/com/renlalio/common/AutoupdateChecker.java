/*
 * Fetches the update XML asynchronously and compares its version with this app's versionCode,
 * sending a newer version to offer, which builds the download dialog. Any exception from parsing,
 * the server-result check or reading the version is routed to onFailure. onFailure, like the
 * up-to-date case, shows a toast only when setShowToast(true) was called.
 */
package com.renlalio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudappyf.R;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.ByteArrayInputStream;

/**
 * 检查更新：取更新地址的 XML(根元素带 version=版本号、name=版本名、url=安装包地址，出错时有 error 子元素)，
 * 版本号比本机新时提示下载，否则按 setShowToast 提示已是最新版本。
 */
public class AutoupdateChecker {
	private Activity activity;
	private boolean showToast = false;

	public AutoupdateChecker(Activity activity) {
		this.activity = activity;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	/**
	 * @param force 为 true 时不能取消更新提示
	 */
	public void start(String url, final boolean force) {
		new AsyncHttpClient().get(url, new StringMessageHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					// The response text is re-encoded as UTF-8 bytes for the XML parser.
					IDataContext dc = DataContextBuilder.newXmlDomDC(new ByteArrayInputStream(content.getBytes("UTF-8")));
					YfUtil.checkServerResult(dc);
					int local = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					// Compares as integers; a missing or non-numeric version throws and ends in
					// onFailure.
					if (Integer.parseInt(dc.getValue("version")) > local) {
						offer(dc.getValue("name"), dc.getValue("url"), force);
					} else if (showToast) {
						Toast.makeText(activity, R.string.au_current, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					onFailure(e, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (showToast) {
					Toast.makeText(activity, R.string.au_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void offer(String name, final String apkUrl, boolean force) {
		// A result that arrives after the Activity started finishing shows nothing, since the
		// dialog needs a live window.
		if (activity.isFinishing()) {
			return;
		}
		TextView message = (TextView) activity.getLayoutInflater().inflate(R.layout.activity_au_c1, null);
		message.setText(activity.getString(R.string.au_new, name));
		// With force, the dialog cannot be closed by back or by a touch outside, and no cancel
		// button is added.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(message).setCancelable(!force)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the package URL with ACTION_VIEW, leaving the download to whatever
						// app handles it.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				});
		if (!force) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}
}
