package com.drasarix.uc.tagconfig;

import android.view.View;

class SettingsDoneListener implements View.OnClickListener {

	final SettingsActivity activity;

	SettingsDoneListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// -1 is Activity.RESULT_OK.
		activity.setResult(-1);
		activity.finish();
	}
}
