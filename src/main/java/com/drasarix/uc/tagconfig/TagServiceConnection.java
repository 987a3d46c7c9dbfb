/*
 * Connects MainActivity to TagConfigService. On connect it stores the service in the activity and
 * initializes Bluetooth, closing the activity if that fails. On disconnect it clears the
 * reference.
 */
package com.drasarix.uc.tagconfig;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class TagServiceConnection implements ServiceConnection {

	final MainActivity activity;

	TagServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds only when the bound service hands back a ServiceBinder from within the
		// same process.
		activity.tagConfigService = ((ServiceBinder) binder).getService();
		Log.d("TagConfig", "onServiceConnected mService= " + activity.tagConfigService);
		if (!activity.tagConfigService.initialize()) {
			Log.e("TagConfig", "Unable to initialize Bluetooth");
			activity.finish();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// After this, any activity code that uses tagConfigService meets null.
		activity.tagConfigService = null;
	}
}
