package com.drasarix.uc.tagconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.drasarix.uc.tagconfig.stubs.AndroidHost;
import com.drasarix.uc.tagconfig.stubs.StandInTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.uconnect.tagconfig.R;

/** Settings and About from the menu, the exit dialog and the Bluetooth prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndDialogsTest {
	private ActivityController<?> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		controller = AndroidHost.launchApp();
		activity = (MainActivity) controller.get();
	}

	@After
	public void quit() {
		controller.pause().stop().destroy();
	}

	private String deviceName() {
		return ((TextView) activity.findViewById(R.id.deviceName)).getText().toString();
	}

	private ShadowActivity.IntentForResult connectAndOpenSettings() {
		TagSessionTest.pick(activity, new StandInTag("Tag-01", "00:11:22:33:44:55"));
		// Runs the posted connection, service discovery and reads, so the screen reaches ready.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(deviceName().startsWith("Tag-01 - ready"));
		shadowOf(activity).clickMenuItem(R.id.settings);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		return started;
	}

	@Test
	public void settingsShowChosenEntriesAndSubmitDisconnectsTheTag() {
		ShadowActivity.IntentForResult started = connectAndOpenSettings();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
		SettingsActivity screen = settings.get();
		// Each list preference's summary shows the entry of its current value.
		assertEquals("9600", screen.findPreference("baud").getSummary().toString());
		assertEquals("None", screen.findPreference("flow_control").getSummary().toString());
		Preference parity = screen.findPreference("parity");
		assertEquals("None", parity.getSummary().toString());
		ListView list = screen.getListView();
		// Row 1 of the settings list is parity. Clicking it opens its choices dialog.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 2 sets parity to the entry "Even".
		choices.getListView().performItemClick(null, 2, 2);
		// The preference posts its dismiss to the dialog's window, which Robolectric never attaches.
		choices.dismiss();
		// Runs work posted by the dialog and preference before the summary is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Even", parity.getSummary().toString());

		// The last row of the list is the submit control. Clicking it finishes settings with
		// RESULT_OK.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// An OK result from request 3 makes the main screen disconnect the tag.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Not Connected", deviceName());
		// Torn down here because @After only handles the main screen.
		settings.pause().stop().destroy();
	}

	@Test
	public void cancelledSettingsKeepTheLinkAndUnknownValuesClearTheSummary() {
		ShadowActivity.IntentForResult started = connectAndOpenSettings();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(deviceName().startsWith("Tag-01 - ready"));

		// A standalone preference, not attached to any screen, so the summary listener can be
		// called directly.
		ListPreference baud = new ListPreference(activity);
		baud.setEntries(new CharSequence[] { "9600" });
		baud.setEntryValues(new CharSequence[] { "9600" });
		baud.setSummary("9600");
		// "1234" is not among the entry values, so the listener clears the summary to null.
		new PreferenceSummaryListener().onPreferenceChange(baud, "1234");
		assertNull(baud.getSummary());
	}

	@Test
	public void aboutShowsTheAppRevision() {
		shadowOf(activity).clickMenuItem(R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App Revision: 1.0", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backAsksBeforeQuitting() {
		// Back opens a dialog. The negative button keeps the app open and the positive one
		// finishes it.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndDecliningCloses() {
		// With the adapter off, pausing and resuming makes the activity start
		// ACTION_REQUEST_ENABLE as request 2.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		controller.pause().resume();
		ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
		assertEquals(2, prompt.requestCode);
		// An OK result only brings up a toast. The shadow adapter stays disabled, because nothing
		// here enables it.
		shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
		assertEquals("Bluetooth has turned on", ShadowToast.getTextOfLatestToast().trim());

		// Because the adapter is still off, Connect asks to enable Bluetooth again instead of
		// opening the device list.
		activity.findViewById(R.id.btn_select).performClick();
		prompt = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, prompt.requestCode);
		// Declining the prompt finishes the main screen.
		shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
