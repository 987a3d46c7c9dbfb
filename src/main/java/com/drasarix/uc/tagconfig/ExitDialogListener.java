/*
 * Dialog button handler that closes MainActivity whichever button is pressed, since the which
 * argument is never examined.
 */
package com.drasarix.uc.tagconfig;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
