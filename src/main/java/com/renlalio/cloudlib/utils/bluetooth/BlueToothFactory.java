/*
 * Keeps one scanner and one controller as static state, with two flags recording whether the
 * controller's service is bound and its receiver registered. scanBlueTooth creates the scanner
 * when isBluetoothAvailable allows it and installs a callback for device selection. That callback
 * reuses or creates the controller, unbinds a different earlier device and binds the chosen one.
 * disconnectBlueTooth stops scanning and undoes binding and registration as the flags say.
 * stopBlueTooth also drops the scanner.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.content.Context;
import android.os.Handler;

/**
 * 
 * @ClassName: BlueToothFactory 
 * @Description: 蓝牙管理工厂类
 */
public class BlueToothFactory {
	private static BlueToothScan blueToothScan; //用来扫描蓝牙
	private static BlueToothControl blueToothControl;//用来控制已连接的蓝牙设备
	
	/**
	 * Binding and registering again, or undoing either twice, depends on these flags staying in
	 * step with the controller.
	 */
	private static boolean isBindService, isRegisterReceiver;
	
	/**
	 * 断开蓝牙
	 */
	public static void disconnectBlueTooth(){
		if(blueToothScan != null)
			blueToothScan.stopScanLeDevice();
		
		if(blueToothControl != null){
			blueToothControl.saveLastDeviceInfo();
			// Unbinding may throw; the flag is cleared either way.
			if(isBindService){
				try{
					blueToothControl.unBindBlueTeethService();
				}
				catch(Exception e){
					System.out.println(e.getMessage());
				}
				isBindService = false;
			}
			if(isRegisterReceiver){
				blueToothControl.unRegisterBludeTeethReceiver();
				isRegisterReceiver = false;
			}
			blueToothControl = null;
		}
	}
	
	/**
	 * 返回当前蓝牙状态
	 */
	public static boolean isBluetoothConnected(){
		boolean isBluetoothConnected = false;
		if(blueToothControl != null){
			isBluetoothConnected = blueToothControl.isConnected();
		}
		
		return isBluetoothConnected;
	}
	
	/**
	 * 停止scan
	 */
	public static void pauseScanLeDevice(){
		if(blueToothScan != null)
			blueToothScan.stopScanLeDevice();
	}
	
	/**
	 * 清除蓝牙控制器的Handler
	 */
	public static void removeBlueToothControlHandler(){
		if(blueToothControl != null)
			blueToothControl.setHandler(null);
	}
	
	public static void scanBlueTooth(final Context context , final Handler handler, boolean enable) {
		
		if(blueToothScan != null){
			blueToothScan.setContext(context);
			blueToothScan.setHandler(handler);
			blueToothScan.scanLeDevice(enable);
		}
		else
		{

			// The second argument is true when scanning is being disabled; if the check fails
			// nothing is created and a later call tries again.
			if(BlueToothScan.isBluetoothAvailable(context, enable ? false : true)){
		        blueToothScan = new BlueToothScan(context, handler);
		        blueToothScan.setOnDeviceSelectCallback(new BlueToothScan.OnDeviceSelectCallback() {
					
					@Override
					public void onDeviceSelect(BlueTeethDevice device) {
						if(blueToothControl != null){
							blueToothControl.setContext(context);
							blueToothControl.setHandler(handler);
							// A different device unbinds the previous service before binding; the
							// same address, or no earlier address, binds again without unbinding.
							if(blueToothControl.getCurrentDeviceAddress() != null &&
									!device.getDeviceAddress().equals(blueToothControl.getCurrentDeviceAddress())){
								if(isBindService){
									blueToothControl.unBindBlueTeethService();
									isBindService = false;
								}
							}
						}
						else{
							// A new controller takes the scanner's context and Handler, and
							// registers its receiver once.
							blueToothControl = new BlueToothControl(blueToothScan.getContext(), blueToothScan.getHandler());
							isRegisterReceiver = blueToothControl.registerBludeTeethReceiver(context);
						}
						// Both paths record the result of bindService in the flag.
						isBindService = blueToothControl.bindBlueTeethService(device);
					}
				});
		        
		        blueToothScan.scanLeDevice(enable);
			}
		}
	}
	
	public static void startBlueTooth(Context context, Handler handler){
		if(blueToothControl != null){
			blueToothControl.setContext(context);
			blueToothControl.setHandler(handler);
			// A controller is created only inside the scanner's callback, so the scanner exists
			// here; scanning restarts only when the device is not connected.
			if(!blueToothControl.isConnected()){
				blueToothScan.scanLeDevice(true);
			}
		}
		else
		{
			scanBlueTooth(context, handler, true);
		}
	}
	
	public static void stopBlueTooth(){
		disconnectBlueTooth();
		// disconnectBlueTooth already drops the controller; dropping the scanner as well makes the
		// next scan check availability and build a new one.
		blueToothScan = null;
		blueToothControl = null;
	}
}
