/*
 * Handles a tap in the device list. It stops the running LE scan, returns the chosen device's
 * address to the caller as a RESULT_OK extra keyed by BluetoothDevice.EXTRA_DEVICE, and closes the
 * picker.
 */
package com.drasarix.uc.tagconfig;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	final DeviceListActivity activity;

	DeviceItemClickListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BluetoothDevice device = activity.deviceList.get(position);
		// Stopping the scan before finishing keeps the callback from adding devices to a closing
		// activity.
		activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
		Bundle b = new Bundle();
		// Only the address string is returned, not the BluetoothDevice itself.
		b.putString(BluetoothDevice.EXTRA_DEVICE, activity.deviceList.get(position)
				.getAddress());

		Intent result = new Intent();
		result.putExtras(b);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
