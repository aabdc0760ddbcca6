/*
 * Receives Weixin share callbacks and leaves their handling entirely to
 * FrontiaWeixinShareActivity's handleIntent.
 */
package com.renlalio.cloudlib.activity;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		if (super.handleIntent()) {
			return true;
		}
		
		return false;
	}

}
