/*
 * Lets the broadcast receiver run the activity's onConnected on the UI thread through
 * runOnUiThread.
 */
package com.drasarix.uc.tagconfig;

class GattConnectedRunnable implements Runnable {

	final GattBroadcastReceiver receiver;

	GattConnectedRunnable(GattBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.onConnected();
	}
}
