/*
 * Ends an LE scan: it clears the activity's scanning flag, stops the scan that uses the activity's
 * scanCallback, and sets the button label back to the scan string.
 */
package com.drasarix.uc.tagconfig;

import android.widget.Button;

import tw.com.uconnect.tagconfig.R;

class ScanStopRunnable implements Runnable {

	final DeviceListActivity activity;
	final Button button;

	ScanStopRunnable(DeviceListActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void run() {
		// Clearing the flag lets ScanToggleListener treat the next click as a request to start a
		// scan.
		activity.scanning = false;
		activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
		button.setText(R.string.scan);
	}
}
