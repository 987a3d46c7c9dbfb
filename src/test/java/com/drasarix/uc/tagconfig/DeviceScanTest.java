package com.drasarix.uc.tagconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarix.uc.tagconfig.stubs.AndroidHost;
import com.drasarix.uc.tagconfig.stubs.StandInTag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tw.com.uconnect.tagconfig.R;

/** Scanning for tags in DeviceListActivity, opened by Connect, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {
	private ActivityController<?> main;
	private Intent request;
	private ActivityController<DeviceListActivity> list;

	@Before
	public void openList() throws Exception {
		main = AndroidHost.launchApp();
		main.get().findViewById(R.id.btn_select).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		request = started.intent;
		assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
		// setup() runs create, start and resume, so the scan is already running when the tests
		// advertise.
		list = Robolectric.buildActivity(DeviceListActivity.class, request).setup();
	}

	@After
	public void quit() {
		// The list is torn down before the main screen that opened it.
		list.pause().stop().destroy();
		main.pause().stop().destroy();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean scanRunning() {
		// A scan counts as running while the shadow adapter holds any LeScanCallback.
		return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
	}

	@Test
	public void listsTagsThatAdvertiseTheSettingsServiceAndReturnsThePick() {
		StandInTag first = new StandInTag("Tag-01", "00:11:22:33:44:55");
		StandInTag bonded = new StandInTag("Tag-02", "00:11:22:33:44:66");
		shadowOf(bonded.device).setBondState(BluetoothDevice.BOND_BONDED);
		// Advertises a different 16-bit service UUID, so the list must leave this device out.
		new StandInTag("Heart", "00:11:22:33:44:77", UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), false).advertise(-40);
		// Tag-01 advertises twice, first at -60 and then at -50. It keeps one row, in first-seen
		// position, and the row shows the latest RSSI.
		first.advertise(-60);
		bonded.advertise(-70);
		first.advertise(-50);

		DeviceListActivity activity = list.get();
		ListView listView = (ListView) activity.findViewById(R.id.new_devices);
		// Two rows: Tag-01 once and Tag-02. The tag with the other service is excluded.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Tag-01", text(row, R.id.name));
		assertEquals("00:11:22:33:44:55", text(row, R.id.address));
		assertEquals("Rssi = -50", text(row, R.id.rssi));
		// An unpaired row has a white name and a hidden paired label. A bonded row shows "paired"
		// in gray.
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(View.GONE, row.findViewById(R.id.paired).getVisibility());
		View bondedRow = listView.getAdapter().getView(1, null, listView);
		assertEquals(View.VISIBLE, bondedRow.findViewById(R.id.paired).getVisibility());
		assertEquals("paired", text(bondedRow, R.id.paired));
		assertEquals(Color.GRAY, ((TextView) bondedRow.findViewById(R.id.paired)).getCurrentTextColor());

		// Clicking a row must stop the scan and finish the list with RESULT_OK.
		listView.performItemClick(row, 0, 0);
		assertFalse(scanRunning());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The result is handed to the main screen by hand, because both activities were built
		// separately by the test.
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, result);
		// The main screen starts connecting to the picked tag and shows its name.
		assertEquals("Tag-01 - connecting", ((TextView) main.get().findViewById(R.id.deviceName)).getText().toString());
	}

	@Test
	public void scanStopsAfterTenSecondsAndTheButtonScansAgainOrCloses() {
		TextView button = (TextView) list.get().findViewById(R.id.btn_cancel);
		assertTrue(scanRunning());
		assertEquals("Cancel", button.getText().toString());
		// Advancing the main looper by 10 seconds fires the scan timeout.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertFalse(scanRunning());
		assertEquals("Scan", button.getText().toString());
		// After the timeout the button reads Scan and starts a new scan. While a scan runs it
		// reads Cancel and closes the list.
		button.performClick();
		assertTrue(scanRunning());
		assertEquals("Cancel", button.getText().toString());
		button.performClick();
		assertTrue(list.get().isFinishing());
	}

	/**
	 * Each int is cast to a byte, so values such as 0xAA fit as negative signed bytes.
	 */
	private static byte[] bytes(int... values) {
		byte[] record = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			record[i] = (byte) values[i];
		}
		return record;
	}

	@Test
	public void parseServiceUuidsReadsUuidListsAndSkipsOtherStructures() {
		DeviceListActivity activity = list.get();
		// Flags (skipped), a 16-bit list of 0x180A and 0xFEAA, then a zero length: the name after
		// it is not read.
		assertEquals(Arrays.asList(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
				UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb")),
				activity.parseServiceUuids(bytes(2, 0x01, 0x06, 5, 0x03, 0x0A, 0x18, 0xAA, 0xFE, 0, 0, 3, 0x03, 0x0D, 0x18)));
		// A 128-bit list, little endian.
		byte[] record = new byte[24];
		// The length 17 counts the type byte plus 16 UUID bytes. Type 0x07 marks a 128-bit UUID
		// list.
		record[0] = 17;
		record[1] = 0x07;
		// Writing the low half first, then the high half, both little endian, gives the whole UUID
		// in little-endian byte order. The 6 bytes left after it are zero, so parsing stops there.
		ByteBuffer.wrap(record, 2, 16).order(ByteOrder.LITTLE_ENDIAN)
				.putLong(TagConfigService.settingsServiceUuid.getLeastSignificantBits())
				.putLong(TagConfigService.settingsServiceUuid.getMostSignificantBits());
		assertEquals(Arrays.asList(TagConfigService.settingsServiceUuid), activity.parseServiceUuids(record));
	}
}
