/*
 * Holds the name, address and connection flag of one Bluetooth device; two instances count as
 * equal when their addresses match.
 */
package com.renlalio.cloudlib.utils.bluetooth;

/**
 * 
 * @ClassName: BlueTeethDevice 
 * @Description: 用来存储蓝牙设备信息
 */

public class BlueTeethDevice {
	private String deviceName;
	private String deviceAddress;
	private boolean isConnect;
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceAddress() {
		return deviceAddress;
	}
	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
	public boolean isConnect() {
		return isConnect;
	}
	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}
	
	@Override
	public boolean equals(Object o) {
		// Name and connection flag are ignored; a null address on this object throws
		// NullPointerException once o is another device.
		if(this==o)
			return true;
		else if(o instanceof BlueTeethDevice){
			BlueTeethDevice device = (BlueTeethDevice)o;
			if(!this.deviceAddress.equals(device.deviceAddress))
				return false;
		}
		else{
			return false;
		}
		return true;
	}
	
	

}
