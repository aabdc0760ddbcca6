/*
 * Handler message codes, a bundle key and a debug flag shared by the custom dialogs.
 */
package com.renlalio.cloudlib.drawing;

public class CustomDialogMsg {
	public static boolean DEBUG = false;
	
	public static final int ADAPTER_ITEM_CLICK_MSG = 0x0001; 

	public static final int ADAPTER_ITEM_CLICK_EXIT = 0x0002;

	public static final String BUNDLE_CLICK_POSITION = "bundle_click_position";
}
