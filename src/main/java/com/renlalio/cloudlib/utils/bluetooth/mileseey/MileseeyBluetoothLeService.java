package com.renlalio.cloudlib.utils.bluetooth.mileseey;

import com.renlalio.cloudlib.utils.bluetooth.BluetoothLeService;

/**
 * GATT client of the Mileseey D8 laser meter: the same client, reading the notifications of the
 * meter's own data characteristic.
 */
public class MileseeyBluetoothLeService extends BluetoothLeService {

	@Override
	public String getGetDataUUID() {
		return "0000fff4-0000-1000-8000-00805f9b34fb";
	}
}
