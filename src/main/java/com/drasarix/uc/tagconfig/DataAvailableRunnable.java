/*
 * Carries a data-available broadcast onto the UI thread and passes the whole intent to the
 * activity it reaches through the receiver.
 */
package com.drasarix.uc.tagconfig;

import android.content.Intent;

class DataAvailableRunnable implements Runnable {

	final GattBroadcastReceiver receiver;
	final Intent intent;

	DataAvailableRunnable(GattBroadcastReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void run() {
		receiver.activity.handleGattBroadcast(intent);
	}
}
