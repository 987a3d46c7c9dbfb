package com.drasarix.uc.tagconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.drasarix.uc.tagconfig.stubs.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		assertNotNull(activity.tagConfigService);
		controller.destroy();
	}
}
