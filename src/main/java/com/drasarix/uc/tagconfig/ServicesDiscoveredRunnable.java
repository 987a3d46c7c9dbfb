/*
 * Carries the receiver's Context onto the UI thread and calls the activity's onServicesDiscovered
 * with it after a successful discovery broadcast.
 */
package com.drasarix.uc.tagconfig;

import android.content.Context;

class ServicesDiscoveredRunnable implements Runnable {

	final GattBroadcastReceiver receiver;
	final Context context;

	ServicesDiscoveredRunnable(GattBroadcastReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		receiver.activity.onServicesDiscovered(context);
	}
}
