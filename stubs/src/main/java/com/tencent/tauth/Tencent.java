// Stand-in for Tencent QQ's Tencent entry class. There is no QQ server: sendToMyComputer hands the
// files to the QQ app on the device (ACTION_SEND_MULTIPLE to its package) and the listener hears at
// once: onError without an app id, with a missing file or without the QQ app, else onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int ERROR_NO_APP_ID = -1;
	public static final int ERROR_FILE = -2;
	public static final int ERROR_QQ_NOT_INSTALLED = -3;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context argument is ignored in this stub, unlike the QQ SDK, whose createInstance keeps
	 * the context for its later requests.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void sendToMyComputer(Activity activity, Bundle params, IUiListener listener) {
		if (TextUtils.isEmpty(appId)) {
			listener.onError(new UiError(ERROR_NO_APP_ID, "no app id", null));
			return;
		}
		ArrayList<Uri> files = new ArrayList<Uri>();
		ArrayList<String> paths = params.getStringArrayList("file_data");
		if (paths == null || paths.isEmpty()) {
			listener.onError(new UiError(ERROR_FILE, "no file", null));
			return;
		}
		for (String path : paths) {
			File file = new File(path);
			if (!file.isFile()) {
				listener.onError(new UiError(ERROR_FILE, "no such file", path));
				return;
			}
			files.add(Uri.fromFile(file));
		}
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", null));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(QQ_PACKAGE).setType("*/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, params.getString("description"));
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ takes no files", null));
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			// not thrown for these values
		}
		listener.onComplete(response);
	}

	/** Nothing is held between requests, so there is nothing to release. */
	public void releaseResource() {
	}
}
