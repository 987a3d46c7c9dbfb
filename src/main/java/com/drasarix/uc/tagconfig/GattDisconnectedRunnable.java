/*
 * Lets the broadcast receiver run the activity's onDisconnected on the UI thread through
 * runOnUiThread.
 */
package com.drasarix.uc.tagconfig;

class GattDisconnectedRunnable implements Runnable {

	final GattBroadcastReceiver receiver;

	GattDisconnectedRunnable(GattBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.onDisconnected();
	}
}
