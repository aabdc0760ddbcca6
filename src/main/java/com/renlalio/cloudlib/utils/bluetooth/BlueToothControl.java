/*
 * Binds to a Bluetooth LE service for a chosen device and connects to the device's address once
 * the binding arrives. It turns the service's broadcasts into state, toasts, speech, saved
 * settings and Handler messages. bindBlueTeethService picks the service class and binds, and
 * onServiceConnected keeps the service and calls connect. The receiver installed by
 * registerBludeTeethReceiver handles four actions. On discovery it saves the device and enables
 * notifications on the data characteristic, and data broadcasts pass through displayData, which
 * sends numeric readings to the Handler. A disconnect broadcast hands teardown to
 * BlueToothFactory.
 */
package com.renlalio.cloudlib.utils.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.ildm30.ILDM30BluetoothLeService;
import com.renlalio.cloudlib.utils.bluetooth.mileseey.MileseeyBluetoothLeService;
import com.renlalio.common.YFConfig;

import java.util.List;

/**
 * 
 * @ClassName: BlueToothControl 
 * @Description: 用来控制已连接的蓝牙设备
 */
public class BlueToothControl {
	private final static String TAG = BlueToothControl.class.getSimpleName();
	
	/**
	 * Values put in Message.what for the Handler: a reading in obj, a disconnection with no
	 * payload, and a prompt string in obj.
	 */
	public final static int BLUETEETH_DATA_SEND = 0x07; //返回数据
	public final static int BLUETEETH_CONNECT_OFF = 0x08; //断开连接
	public final static int BLUETEETH_CONNECT_TOAST = 0x0A; //连接提示
	
	private Context context;
	private Handler handler;
	/**
	 * Null until onServiceConnected delivers it, and null again after the service disconnects.
	 */
	private BluetoothLeService mBluetoothLeService;
	
	/**
	 * Set by bindBlueTeethService and cleared by saveLastDeviceInfo; the factory compares it with
	 * a newly selected device to decide whether to unbind first.
	 */
	private String currentDeviceAddress; // 当前连接的蓝牙设备地址
	/**
	 * Changed only by the connected and disconnected broadcasts.
	 */
	private boolean mConnected = false; // 判断该蓝牙设备是否已连接
	private String mDeviceName;
	
	/**
	 * Readings equal to this text, or containing "error", are treated as a measurement error.
	 */
	private String blueErrorStr = "Over Range";
    private YfbdTTS yfbdtts;

	
	public BlueToothControl(){
		
	}
	
	public BlueToothControl(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
        // The no-argument constructor leaves context, handler and this speech helper null.
        yfbdtts = new YfbdTTS(context);

	}
	
	/**
	 * 连接蓝牙设备
	 */
	private void connectDivce(String address){
        // No address has been stored yet, so there is nothing to connect to.
        if (address == null) {
            return;
        }
        // The service must initialize before connect; on failure a toast is shown and no
        // connection is tried.
        if (!mBluetoothLeService.initialize()) {
            Log.e(TAG, "无法初始化蓝牙");
            Toast.makeText(context, context.getString(R.string.BlueToothControl_2), Toast.LENGTH_LONG).show();
            return;
        }
		else
		{
			Log.e(TAG, "初始化蓝牙成功");
		}

        mBluetoothLeService.connect(address);
	}
	
	/**
	 * Ignores null or empty data and a null Handler. Error text produces a toast and a
	 * BLUETEETH_CONNECT_TOAST message. Text accepted by DrawUtil.stringIsNumeric is counted as an
	 * event and sent unchanged as BLUETEETH_DATA_SEND. Any other text without "-" produces a
	 * toast, and text with "-" is dropped silently.
	 */
	private void displayData(String data) {   //返回数据处理
    
        if (handler != null && !DrawUtil.stringIsEmpty(data)) {    	
        	if(data.equals(blueErrorStr) || data.contains("error")){
        		Toast.makeText(context, context.getString(R.string.BlueToothControl_7), 3000).show();
        		
        		Message msg = new Message();
        		msg.what = BLUETEETH_CONNECT_TOAST;
        		msg.obj = context.getString(R.string.BlueToothControl_8);
        		handler.sendMessage(msg);
        	}
        	else{
        		if(DrawUtil.stringIsNumeric(data)){
            		StatService.onEvent(context, "3_bluedata", mDeviceName , 1);
                    Message msg = new Message();
                    msg.what = BLUETEETH_DATA_SEND;
                    msg.obj = data;
                    if(!handler.sendMessage(msg))
                    	Log.i("send", "send error");
            	}
            	else if(!data.contains("-"))
            		Toast.makeText(context, context.getString(R.string.BlueToothControl_9), 3000).show();
        	}
        }
    }
	
    /**
     * 打开读取功能
     */
	@SuppressLint("NewApi") private void displayGattServices(List<BluetoothGattService> gattServices) {
		// Enables notification on each characteristic, across all services, whose UUID matches the
		// service's data UUID regardless of letter case.
		if (gattServices == null)
			return;

		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				// 框定数据接收的服务组
				if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(mBluetoothLeService.getGetDataUUID())) {
					// 接口设置为可用状态
					mBluetoothLeService.setCharacteristicNotification(
							gattCharacteristic, true);
				}
			}
		}
	}
    
	
	/**
	 * 绑定蓝牙 服务
	 */
	public boolean bindBlueTeethService(BlueTeethDevice device){
		// Stored before binding because onServiceConnected reads the address later, when the
		// binding arrives.
		currentDeviceAddress = device.getDeviceAddress();
		mDeviceName = device.getDeviceName();
		Intent gattServiceIntent;
		// The service class is chosen by testing the device name, with BluetoothLeService as the
		// fallback. Each choice must return a BluetoothLeService.LocalBinder, because
		// onServiceConnected casts to it.
		if(DrawUtil.stringIsiLDM(device.getDeviceName()))//艾勒地美蓝牙服务
			gattServiceIntent = new Intent(context.getApplicationContext(), ILDM30BluetoothLeService.class);
		else if(DrawUtil.stringIsMileseeyD8(device.getDeviceName()))//迈瑞视D8蓝牙服务
			gattServiceIntent = new Intent(context.getApplicationContext(), MileseeyBluetoothLeService.class);
		else
			gattServiceIntent = new Intent(context.getApplicationContext(), BluetoothLeService.class);
		
		// Binding and unbinding both use the application context, so the same connection object
		// matches even after setContext swaps the context.
		boolean isBindService = context.getApplicationContext().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);// 连接服务
		
		if(isBindService)
			Toast.makeText(context, context.getString(R.string.BlueToothControl_0), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, context.getString(R.string.BlueToothControl_1), Toast.LENGTH_LONG).show();
		
		return isBindService;
	}
	
	//蓝牙 管理服务
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// Connects as soon as the service is available, using the address saved in
			// bindBlueTeethService.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			connectDivce(currentDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	/**
	 * Registered on the application context, matching unRegisterBludeTeethReceiver; it always
	 * returns true, and the factory stores that as its registration flag.
	 */
	public boolean registerBludeTeethReceiver(Context context){
		IntentFilter gattUpdateIntentFilter = new IntentFilter();
		gattUpdateIntentFilter.addAction("com.yf.bluetooth.le.ACTION_GATT_CONNECTED");// 连接GATT
		gattUpdateIntentFilter.addAction("com.yf.bluetooth.le.ACTION_GATT_DISCONNECTED");// 断开GATT
		gattUpdateIntentFilter.addAction("com.yf.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");// 搜索到GATT服务
		gattUpdateIntentFilter.addAction("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE");// 数据有效性
		//信息传输至此函数
		context.getApplicationContext().registerReceiver(mGattUpdateReceiver, gattUpdateIntentFilter);
		return true;
	}
	
	public void unBindBlueTeethService(){
		// Android throws IllegalArgumentException when the connection is not bound, so the factory
		// tracks binding with a flag.
		context.getApplicationContext().unbindService(mServiceConnection);
	}
	
	public void unRegisterBludeTeethReceiver(){
		// Unregistering a receiver that is not registered throws, so the factory calls this only
		// while its registration flag is set.
		context.getApplicationContext().unregisterReceiver(mGattUpdateReceiver);
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println("action = "+action);
			if ("com.yf.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("com.yf.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				StatService.onEvent(context, "3_blueoff", mDeviceName , 1);
				mConnected = false;
                yfbdtts.speak(context.getString(R.string.BlueToothControl_3));
				
				// Clears the saved device, unbinds, unregisters this receiver and drops the
				// factory's controller; the Handler below is still read from this instance.
				BlueToothFactory.disconnectBlueTooth();
				Toast.makeText(context, context.getString(R.string.BlueToothControl_4), Toast.LENGTH_LONG).show();
				
				if(handler != null)
					handler.sendEmptyMessage(BLUETEETH_CONNECT_OFF);
			} else if ("com.yf.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				StatService.onEvent(context, "3_blueon", mDeviceName , 1);
                yfbdtts.speak(context.getString(R.string.BlueToothControl_5));
				Toast.makeText(context, context.getString(R.string.BlueToothControl_6), Toast.LENGTH_LONG).show();
				
				// Runs before notifications are enabled; mBluetoothLeService must already be set,
				// which connection through onServiceConnected ensures.
				saveCurrentDeviceInfo();
				// 为数据特征开启通知
				displayGattServices(mBluetoothLeService.getSupportedGattServices());
			} else if ("com.yf.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// 取回返回数据并处理
				displayData(intent.getStringExtra("com.yf.bluetooth.le.EXTRA_DATA"));
			}
		}
	};
	
	/**
	 * 记录当前连接的蓝牙信息
	 */
	public void saveCurrentDeviceInfo(){
		// The previous device string moves to KEY_SAVE_LINK before the current one is written as
		// "<address>/<name>"; saving the same device twice leaves both keys equal.
		YFConfig.instance().put("KEY_SAVE_LINK", YFConfig.instance().get("KEY_SAVE_DEVICE", ""));		
		YFConfig.instance().put("KEY_SAVE_DEVICE", currentDeviceAddress + "/" + mDeviceName);
	}
	
	/**
	 * 断开连接时删除该蓝牙地址信息
	 */
	public void saveLastDeviceInfo(){
		// Keeps the last device in KEY_SAVE_LINK, empties KEY_SAVE_DEVICE and forgets the address,
		// so a later connectDivce call does nothing.
		YFConfig.instance().put("KEY_SAVE_LINK", YFConfig.instance().get("KEY_SAVE_DEVICE", ""));
		YFConfig.instance().put("KEY_SAVE_DEVICE", "");
		currentDeviceAddress = null;
		mDeviceName = null;
	}
	
	public boolean isConnected(){
		return mConnected;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}

	public String getCurrentDeviceAddress() {
		return currentDeviceAddress;
	}
}
