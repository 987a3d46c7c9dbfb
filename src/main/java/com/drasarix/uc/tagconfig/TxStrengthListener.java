package com.drasarix.uc.tagconfig;

import android.util.Log;
import android.view.View;

import tw.com.uconnect.tagconfig.R;

class TxStrengthListener implements View.OnClickListener {

	final MainActivity activity;

	TxStrengthListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// byteValue keeps only the low 8 bits, so 300 would be sent as 44.
			byte lvl = Integer.valueOf(activity.advIntervalEdit.getText().toString())
					.byteValue();
			byte[] writelevel = new byte[] { lvl };

			// The string array is indexed by the spinner position, so its order must match the spinner
			// entries.
			String opt = activity.getResources().getStringArray(
					R.array.TxStrengthValues)[activity.txStrengthSpinner
					.getSelectedItemPosition()];
			Log.d("TagConfig", "tx opt: " + opt);
			byte writeopt[] = new byte[] { Integer.valueOf(opt).byteValue() };
			// The level is written before the strength. A value that is not a number, or an exception in
			// either write, is printed and shown in a toast.
			activity.tagConfigService.writeAdvInterval(writelevel);
			activity.tagConfigService.writeTxStrength(writeopt);
		} catch (Exception e) {
			e.printStackTrace();
			activity.showToast("Settings not saved");
		}
	}
}
