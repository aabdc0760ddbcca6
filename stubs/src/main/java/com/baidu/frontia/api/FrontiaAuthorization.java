// Stand-in for Baidu Frontia's FrontiaAuthorization: only its MediaType, the share targets the app
// names, each with the package of the app that takes the share.
package com.baidu.frontia.api;

public class FrontiaAuthorization {
	/**
	 * Frontia's MediaType also names other platforms, such as Sina Weibo; only the two WeChat
	 * targets exist here.
	 */
	public enum MediaType {
		WEIXIN("com.tencent.mm"), WEIXIN_FRIEND("com.tencent.mm");

		final String packageName;

		private MediaType(String packageName) {
			this.packageName = packageName;
		}
	}
}
