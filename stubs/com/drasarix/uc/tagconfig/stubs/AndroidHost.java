/*
 * Stand-in for the host's part of launching the app, which Android does and Robolectric does not:
 * the LE feature and the adapter on, TagConfigService created and its binder handed to bindService,
 * then the launcher activity that the manifest names started from its launcher intent.
 */
package com.drasarix.uc.tagconfig.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drasarix.uc.tagconfig.TagConfigService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class AndroidHost {
	private AndroidHost() {
	}

	public static ActivityController<? extends Activity> launchApp() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		TagConfigService service = Robolectric.buildService(TagConfigService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, TagConfigService.class), service.onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
