/*
 * Runs a whole session against one StandInTag. pick() plays the Connect click and hands back the
 * chosen address as DeviceListActivity would. idle() then runs the posted connection, discovery
 * and reads on the main looper. Tests check the main screen's texts and enabled controls, and read
 * the tag's stored values to see what a save wrote. pick is static so that MenuAndDialogsTest can
 * reuse it.
 */
package com.drasarix.uc.tagconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasarix.uc.tagconfig.stubs.AndroidHost;
import com.drasarix.uc.tagconfig.stubs.StandInTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tw.com.uconnect.tagconfig.R;

/** Connect, read, save, reload and disconnect a stand-in tag from the app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class TagSessionTest {
	private StandInTag tag;
	private ActivityController<?> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		tag = new StandInTag("Tag-01", "00:11:22:33:44:55");
		controller = AndroidHost.launchApp();
		activity = (MainActivity) controller.get();
	}

	@After
	public void quit() {
		controller.pause().stop().destroy();
	}

	/** Connect, then the pick that DeviceListActivity returns for request 1. */
	static void pick(MainActivity activity, StandInTag picked) {
		activity.findViewById(R.id.btn_select).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The extra carries the address string, not the BluetoothDevice.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, picked.device.getAddress()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Spinner spinner() {
		return (Spinner) activity.findViewById(R.id.spinnerTxStrength);
	}

	private void assertControlsEnabled(boolean enabled) {
		for (int id : new int[] { R.id.edAdvInterval, R.id.spinnerTxStrength, R.id.saveButton, R.id.reloadButton }) {
			assertEquals(enabled, activity.findViewById(id).isEnabled());
		}
	}

	@Test
	public void connectReadsSettingsAndFirmwareRevision() {
		pick(activity, tag);
		// Before idling, the posted connection has not run yet, so the name still reads
		// connecting.
		assertEquals("Tag-01 - connecting", text(R.id.deviceName));
		idle();
		assertEquals("Disconnect", text(R.id.btn_select));
		assertTrue(text(R.id.deviceName).startsWith("Tag-01 - ready"));
		assertControlsEnabled(true);
		// 100 and 0 dBm are the values a StandInTag stores when it is built.
		assertEquals("100", text(R.id.edAdvInterval));
		assertEquals("0 dBm", spinner().getSelectedItem());
		assertEquals("FW Rev: " + StandInTag.FIRMWARE_REVISION, text(R.id.fwRev));
	}

	@Test
	public void saveWritesIntervalAndTxStrengthToTheTag() {
		pick(activity, tag);
		idle();
		((EditText) activity.findViewById(R.id.edAdvInterval)).setText("200");
		// Spinner position 3 is the -8 dBm entry, which the asserts below expect to be written as
		// the single byte -8.
		spinner().setSelection(3);
		activity.findViewById(R.id.saveButton).performClick();
		idle();
		// An interval of 200 is written as one byte: (byte) 200, which is -56 signed.
		assertArrayEquals(new byte[] { (byte) 200 }, tag.value(TagConfigService.advIntervalUuid));
		assertArrayEquals(new byte[] { -8 }, tag.value(TagConfigService.txStrengthUuid));
		// The TX strength is the latest write, so it is written after the interval.
		assertArrayEquals(new byte[] { -8 }, shadowOf(activity.tagConfigService.bluetoothGatt).getLatestWrittenBytes());
	}

	@Test
	public void saveWithAnIntervalThatIsNotANumberWritesNothingAndSaysSo() {
		pick(activity, tag);
		idle();
		((EditText) activity.findViewById(R.id.edAdvInterval)).setText("");
		activity.findViewById(R.id.saveButton).performClick();
		// Checked without idling, so the toast is raised straight from the click.
		assertEquals("Settings not saved", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[] { 100 }, tag.value(TagConfigService.advIntervalUuid));
	}

	@Test
	public void reloadShowsWhatTheTagHoldsNowWithTheIntervalUnsigned() {
		pick(activity, tag);
		idle();
		// The byte for 200 is -56 signed. The screen must still show 200, so the interval is read
		// as unsigned.
		tag.setValue(TagConfigService.advIntervalUuid, new byte[] { (byte) 200 });
		tag.setValue(TagConfigService.txStrengthUuid, new byte[] { -4 });
		activity.findViewById(R.id.reloadButton).performClick();
		idle();
		assertEquals("200", text(R.id.edAdvInterval));
		assertEquals("-4 dBm", spinner().getSelectedItem());
	}

	@Test
	public void disconnectEndsTheLinkAndConnectingAgainWorks() {
		pick(activity, tag);
		idle();
		// The GATT is kept here because a reconnect can replace the field, and closing must be
		// checked on this one.
		BluetoothGatt gatt = activity.tagConfigService.bluetoothGatt;
		activity.findViewById(R.id.btn_select).performClick();
		idle();
		assertEquals("Not Connected", text(R.id.deviceName));
		assertEquals("Connect", text(R.id.btn_select));
		assertControlsEnabled(false);
		assertTrue(shadowOf(gatt).isClosed());

		pick(activity, tag);
		idle();
		assertEquals("Disconnect", text(R.id.btn_select));
		assertEquals("100", text(R.id.edAdvInterval));
	}

	@Test
	public void tagWithoutSettingsServiceIsDisconnected() {
		// This tag advertises the settings service but does not serve it, so after discovery the
		// app toasts and disconnects.
		StandInTag other = new StandInTag("Other", "00:11:22:33:44:66", TagConfigService.settingsServiceUuid, false);
		pick(activity, other);
		idle();
		assertEquals("Device doesn't support UART. Disconnecting", ShadowToast.getTextOfLatestToast());
		assertEquals("Not Connected", text(R.id.deviceName));
		assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
	}
}
