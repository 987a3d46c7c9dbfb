/*
 * Handles the scan button. With no scan running, a click starts one through setScanning(true);
 * while scanning, a click closes the picker instead.
 */
package com.drasarix.uc.tagconfig;

import android.view.View;

class ScanToggleListener implements View.OnClickListener {

	final DeviceListActivity activity;

	ScanToggleListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (!activity.scanning) {
			activity.setScanning(true);
		} else {
			activity.finish();
		}
	}
}
