/*
 * LE scan callback for the device picker. For each result it asks the activity to parse the
 * advertisement's service UUIDs, and it passes matching devices with their RSSI to the UI thread
 * through DeviceFoundRunnable.
 */
package com.drasarix.uc.tagconfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.List;
import java.util.UUID;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

	final DeviceListActivity activity;

	DeviceScanCallback(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi,
			byte[] scanRecord) {
		// Only devices whose advertisement lists TagConfigService.settingsServiceUuid are added.
		// Everything else is logged and dropped.
		List<UUID> scanUuids = activity.parseServiceUuids(scanRecord);
		Log.d("DeviceListActivity", "found UUID:" + scanUuids);
		if (scanUuids.contains(TagConfigService.settingsServiceUuid)) {
			// runOnUiThread makes addDevice run on the UI thread instead of the thread that
			// delivers scan results.
			activity.runOnUiThread(new DeviceFoundRunnable(this, device, rssi));
		}
	}
}
