/*
 * Covers the first screen. Launched through AndroidHost, MainActivity shows the disconnected state
 * with save and reload disabled and holds the bound service. With Bluetooth unsupported,
 * MainActivity and DeviceListActivity each finish during create, and both must still survive
 * destroy.
 */
package com.drasarix.uc.tagconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.drasarix.uc.tagconfig.stubs.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import tw.com.uconnect.tagconfig.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsDisconnectedScreenWithServiceBound() throws Exception {
		ActivityController<?> controller = AndroidHost.launchApp();
		MainActivity activity = (MainActivity) controller.get();
		assertEquals("Not Connected", ((TextView) activity.findViewById(R.id.deviceName)).getText().toString());
		assertEquals("Connect", ((TextView) activity.findViewById(R.id.btn_select)).getText().toString());
		assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
		assertFalse(activity.findViewById(R.id.reloadButton).isEnabled());
		// The service field is only set once the bind has completed, which the idle in launchApp
		// allows for.
		assertNotNull(activity.tagConfigService);
		controller.destroy();
	}

	@Test
	public void withoutBluetoothBothScreensCloseAndAreDestroyedCleanly() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// As on Android, unbinding a connection that was never bound throws.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		// Built with create() alone, without AndroidHost, so no binder is registered. destroy must
		// then not try to unbind a connection that was never bound, or it would throw.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(main.get().isFinishing());
		main.destroy();
		// DeviceListActivity makes the same check on its own and finishes too.
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).create();
		assertTrue(list.get().isFinishing());
		list.destroy();
	}
}
