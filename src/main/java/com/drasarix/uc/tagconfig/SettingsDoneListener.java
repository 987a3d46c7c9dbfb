/*
 * Done button handler for the settings screen. It reports RESULT_OK, with no data intent, to the
 * activity that started the screen and then closes it.
 */
package com.drasarix.uc.tagconfig;

import android.app.Activity;
import android.view.View;

class SettingsDoneListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsDoneListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
