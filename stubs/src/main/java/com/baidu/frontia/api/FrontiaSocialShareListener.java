// Stand-in for Baidu Frontia's FrontiaSocialShareListener: how a share reports back.
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {
	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
