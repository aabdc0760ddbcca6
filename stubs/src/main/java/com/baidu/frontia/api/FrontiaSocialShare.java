// Stand-in for Baidu Frontia's FrontiaSocialShare. There is no share server: a share is handed on the
// device to the app of its media type (ACTION_SEND to that package) and the listener hears at once:
// onFailure when Frontia was not initialised, the media type has no client id, or its app is not
// installed; onSuccess once the app has been given the share.
package com.baidu.frontia.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {
	public static final int ERROR_NOT_INIT = 1;
	public static final int ERROR_NO_CLIENT_ID = 2;
	public static final int ERROR_APP_NOT_INSTALLED = 3;

	private final boolean initialised;
	private final Map<String, String> clientIds = new HashMap<String, String>();
	private Context context;
	private View parentView;

	public FrontiaSocialShare(boolean initialised) {
		this.initialised = initialised;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** The view a share menu would show over; its context serves when setContext was not called. */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public void setClientId(String mediaType, String clientId) {
		clientIds.put(FrontiaAuthorization.MediaType.valueOf(mediaType).packageName, clientId);
	}

	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener,
			boolean silent) {
		Context ctx = context != null ? context : parentView != null ? parentView.getContext() : null;
		String pkg = FrontiaAuthorization.MediaType.valueOf(mediaType).packageName;
		if (!initialised || ctx == null) {
			listener.onFailure(ERROR_NOT_INIT, "Frontia not initialised");
			return;
		}
		if (TextUtils.isEmpty(clientIds.get(pkg))) {
			listener.onFailure(ERROR_NO_CLIENT_ID, "no client id for " + mediaType);
			return;
		}
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onFailure(ERROR_APP_NOT_INSTALLED, pkg + " not installed");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg);
		intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content.linkUrl) ? content.content
				: content.content + "\n" + content.linkUrl);
		if (content.wxMediaObjectType == FrontiaSocialShareContent.TYPE_IMAGE && content.imageUri != null) {
			intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, content.imageUri);
		} else {
			intent.setType("text/plain");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onFailure(ERROR_APP_NOT_INSTALLED, pkg + " takes no share");
			return;
		}
		listener.onSuccess();
	}
}
