/*
 * Handles the connect button, which either asks the user to turn Bluetooth on, opens the device
 * picker, or disconnects the current device.
 */
package com.drasarix.uc.tagconfig;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class ConnectButtonListener implements View.OnClickListener {

	final MainActivity activity;

	ConnectButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (!activity.bluetoothAdapter.isEnabled()) {
			Log.i("TagConfig", "onClick - BT not enabled yet");
			Intent intent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 tells this result apart from the device picker, which is started with
			// code 1.
			activity.startActivityForResult(intent, 2);
		} else {
			// The device list opens only when connectionState equals 21; any other value goes to
			// the disconnect branch.
			if (activity.connectionState == 21) {
				Intent intent = new Intent(activity, DeviceListActivity.class);
				activity.startActivityForResult(intent, 1);
			} else {
				// With no remote device there is nothing to disconnect, so the click does nothing.
				if (activity.remoteDevice != null) {
					activity.tagConfigService.disconnect();
				}
			}
		}
	}
}
