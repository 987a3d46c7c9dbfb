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
			byte interval = Integer.valueOf(activity.advIntervalEdit.getText().toString())
					.byteValue();
			byte[] intervalValue = new byte[] { interval };

			// The string array is indexed by the spinner position, so its order must match the spinner
			// entries.
			String txStrength = activity.getResources().getStringArray(
					R.array.TxStrengthValues)[activity.txStrengthSpinner
					.getSelectedItemPosition()];
			Log.d("TagConfig", "tx opt: " + txStrength);
			byte[] txStrengthValue = new byte[] { Integer.valueOf(txStrength).byteValue() };
			// The interval is written before the strength. A value that is not a number, or an exception in
			// either write, is printed and shown in a toast.
			activity.tagConfigService.writeAdvInterval(intervalValue);
			activity.tagConfigService.writeTxStrength(txStrengthValue);
		} catch (Exception e) {
			e.printStackTrace();
			activity.showToast("Settings not saved");
		}
	}
}
