// Stand-in for Tencent QQ's IUiListener: how a QQ request reports back.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
