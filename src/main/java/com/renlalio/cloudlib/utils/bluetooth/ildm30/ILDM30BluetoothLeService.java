package com.renlalio.cloudlib.utils.bluetooth.ildm30;

import com.renlalio.cloudlib.utils.bluetooth.BluetoothLeService;

/**
 * GATT client of the iLDM-30 laser meter: the same client, reading the notifications of the
 * meter's own data characteristic.
 */
public class ILDM30BluetoothLeService extends BluetoothLeService {

	@Override
	public String getGetDataUUID() {
		return "0000fff1-0000-1000-8000-00805f9b34fb";
	}
}
