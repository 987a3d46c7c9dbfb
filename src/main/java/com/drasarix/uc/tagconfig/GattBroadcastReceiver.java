/*
 * Routes the app's GATT broadcasts by action string. Connected, disconnected, services-discovered
 * and data-available events each post a matching runnable to the activity's UI thread. The
 * unsupported-device action is handled on the spot with a toast and a disconnect. Each check is
 * its own if, so every intent is compared against every action.
 */
package com.drasarix.uc.tagconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GattBroadcastReceiver extends BroadcastReceiver {

	final MainActivity activity;

	GattBroadcastReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.drasarix.demo.uart.ACTION_GATT_CONNECTED"))
			activity.runOnUiThread(new GattConnectedRunnable(this));

		if (action.equals("com.drasarix.demo.uart.ACTION_GATT_DISCONNECTED"))
			activity.runOnUiThread(new GattDisconnectedRunnable(this));

		if (action.equals("com.drasarix.demo.uart.ACTION_GATT_SERVICES_DISCOVERED"))
			activity.runOnUiThread(new ServicesDiscoveredRunnable(this, context));

		if (action.equals("com.drasarix.demo.uart.ACTION_DATA_AVAILABLE"))
			activity.runOnUiThread(new DataAvailableRunnable(this, intent));

		if (action.equals("com.drasarix.demo.uart.DEVICE_DOES_NOT_SUPPORT_UART")) {
			activity.showToast(
					"Device doesn't support UART. Disconnecting");
			activity.tagConfigService.disconnect();
		}
	}
}
