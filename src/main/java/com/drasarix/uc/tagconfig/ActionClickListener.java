/*
 * Holds the MainActivity passed in when built; the clicked view is ignored, so every view this is
 * attached to triggers the same settings read.
 */
package com.drasarix.uc.tagconfig;

import android.view.View;

/**
 * Delegates every click to MainActivity.readDeviceSettings.
 */
class ActionClickListener implements View.OnClickListener {

	final MainActivity activity;

	ActionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.readDeviceSettings();
	}
}
