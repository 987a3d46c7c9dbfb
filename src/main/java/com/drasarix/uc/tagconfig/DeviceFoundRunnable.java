/*
 * The scan callback posts this so that addDevice, with the found device and its RSSI, runs on the
 * UI thread rather than the thread that delivers scan results.
 */
package com.drasarix.uc.tagconfig;

import android.bluetooth.BluetoothDevice;

class DeviceFoundRunnable implements Runnable {

	final DeviceScanCallback callback;
	final BluetoothDevice device;
	final int rssi;

	DeviceFoundRunnable(DeviceScanCallback callback, BluetoothDevice device,
			int rssi) {
		this.callback = callback;
		this.device = device;
		this.rssi = rssi;
	}

	@Override
	public void run() {
		callback.activity.addDevice(device, rssi);
	}
}
