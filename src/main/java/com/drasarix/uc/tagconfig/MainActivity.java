/*
 * Main screen that connects to one tag through TagConfigService and shows its advertising
 * interval, transmit strength and firmware revision for editing. onCreate binds the service and
 * registers gattUpdateReceiver for the local GATT action strings. onConnected and onDisconnected
 * toggle the controls and connectionState, onServicesDiscovered starts the reads, and
 * handleGattBroadcast places each returned value in its widget. The device address comes back from
 * the picker through onActivityResult request 1, and a confirmed settings change (request 3)
 * disconnects the current device.
 */
package com.drasarix.uc.tagconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import tw.com.uconnect.tagconfig.R;

public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * 21 marks not connected and 20 marks connected. These are the only two values this activity
	 * stores, and each change is followed by invalidateOptionsMenu.
	 */
	int connectionState = 21;

	private Button saveButton;


	private final BroadcastReceiver gattUpdateReceiver = new GattBroadcastReceiver(this);


	/**
	 * These strings must match the actions TagConfigService broadcasts.
	 * DEVICE_DOES_NOT_SUPPORT_UART, for example, is sent when a lookup finds no service.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.drasarix.demo.uart.ACTION_GATT_CONNECTED");
	    filter.addAction("com.drasarix.demo.uart.ACTION_GATT_DISCONNECTED");
	    filter.addAction("com.drasarix.demo.uart.ACTION_GATT_SERVICES_DISCOVERED");
	    filter.addAction("com.drasarix.demo.uart.ACTION_DATA_AVAILABLE");
	    filter.addAction("com.drasarix.demo.uart.DEVICE_DOES_NOT_SUPPORT_UART");
	    return filter;
	}
	
	/**
	 * Remains null until something assigns it. Every connect, read and write from this screen goes
	 * through it.
	 */
	TagConfigService tagConfigService = null;
	private ServiceConnection serviceConnection = new TagServiceConnection(this);
	BluetoothDevice remoteDevice = null;
	BluetoothAdapter bluetoothAdapter = null;
	private Button selectButton;
	private Button reloadButton;
	EditText advIntervalEdit; 
	Spinner txStrengthSpinner;
	
	/**
	 * Reads are started only here, because the service's characteristic lookups need the
	 * discovered service list.
	 */
	void onServicesDiscovered(Context context) {
		readDeviceSettings();
		((TextView)findViewById(R.id.deviceName)).setText(remoteDevice.getName() +" - ready - ");
	}
	
	/**
	 * Each intent carries raw bytes and the characteristic UUID. The UUID is compared as a string
	 * against the three known characteristics. Each branch catches its own exceptions, so a
	 * malformed value is only logged.
	 */
	void handleGattBroadcast(Intent intent) {
		byte[] value = intent.getByteArrayExtra("com.drasarix.demo.uart.EXTRA_DATA");
		String text;
		ParcelUuid charUuid = intent.getParcelableExtra("com.drasarix.demo.uart.EXTRA_CHARACTERISTIC");
		Log.d("TagConfig", "uuid: "+charUuid.toString() + " getuuid: " + charUuid.getUuid());
		if (TagConfigService.firmwareRevisionUuid.toString().equals(charUuid.toString())) {
			try {
				text = new String(value, "UTF-8");
				Log.d("TagConfig", "charValue:" + text);
				((TextView)findViewById(R.id.fwRev)).setText("FW Rev: "+text);
			} catch (Exception e) {
				Log.e("TagConfig", e.toString());
			}
		}
		if (TagConfigService.advIntervalUuid.toString().equals(charUuid.toString())) {
			try {
				// Only the first byte is used, read unsigned as the save writes it, so device values
				// run 0 to 255. An empty value throws and is only logged.
				Integer interval = new Integer(value[0] & 0xFF);
				Log.d("TagConfig", "adv charValue:" + interval);
				advIntervalEdit.setText(interval.toString());
			} catch (Exception e) {
				Log.e("TagConfig", e.toString());
			}
		}
		if (TagConfigService.txStrengthUuid.toString().equals(charUuid.toString())) {
			try {
				// The first byte is read signed, so 0xFC gives -4. Its decimal text is looked up
				// in TxStrengthValues, and a value not in the list gives index -1.
				Integer txStrength = new Integer(value[0]);
				Log.d("TagConfig", "tx charValue:" + txStrength );
				int index = Arrays.asList(getResources().getStringArray(R.array.TxStrengthValues)).indexOf(txStrength.toString());
				txStrengthSpinner.setSelection(index);
			} catch (Exception e) {
				Log.e("TagConfig", e.toString());
			}
		}
			
	}
	
	void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Three reads are issued back to back, in the order interval, strength, firmware. Their
	 * results arrive later as broadcasts.
	 */
	final void readDeviceSettings() {
		tagConfigService.readAdvInterval();
		tagConfigService.readTxStrength();
		tagConfigService.readFirmwareRevision();
	}
	
	/**
	 * Disables every editing control and closes the service's GATT. Closing clears the service's
	 * stored address, so the next connect creates a fresh connection instead of reusing the old
	 * one.
	 */
	final void onDisconnected() {
		Log.d("TagConfig", "UART_DISCONNECT_MSG");
		selectButton.setText("Connect");
		saveButton.setEnabled(false);
		reloadButton.setEnabled(false);
		advIntervalEdit.setEnabled(false);
		txStrengthSpinner.setEnabled(false);
		((TextView)findViewById(R.id.deviceName)).setText("Not Connected");
		connectionState=21;
	    invalidateOptionsMenu();
	    tagConfigService.close();
	}
	
	final void onConnected() {
		Log.d("TagConfig", "UART_CONNECT_MSG");
		selectButton.setText("Disconnect");
		saveButton.setEnabled(true);
		reloadButton.setEnabled(true);
		advIntervalEdit.setEnabled(true);
		txStrengthSpinner.setEnabled(true);
		((TextView)findViewById(R.id.deviceName)).setText(remoteDevice.getName() + " - ready");
		connectionState=20;
	    invalidateOptionsMenu();
	}
	

	private void showAboutDialog(){
		Log.d("TagConfig", "show about dialog");
		String version = "";
		try {
			// If the lookup fails, version stays empty and the dialog shows no revision number.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.d("TagConfig", "Exception: " + e);
		}
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.about_title)
		.setMessage("App Revision: " + version)
		.setNeutralButton(R.string.about_confirm, null).show();
	}
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. LocalBroadcastManager delivers
	 * only broadcasts sent within this app.
	 */
	private void bindServiceAndReceiver() {
		bindService(new Intent(this, TagConfigService.class), serviceConnection, BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(gattUpdateReceiver,
                makeGattUpdateIntentFilter());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// Request 1 returns the chosen device address, request 2 is the Bluetooth
		// enable prompt from onResume, and request 3 is settings.
		switch (requestCode) {
		case 1:
			if (resultCode != RESULT_OK || intent == null) {
				break;
			}
			// The picker returns the address as a string under the EXTRA_DEVICE key, and the
			// service connects by that address.
			String deviceAddress = intent.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
			remoteDevice = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(deviceAddress);
			((TextView)findViewById(R.id.deviceName))
					.setText(remoteDevice.getName() + " - connecting");
			tagConfigService.connect(deviceAddress);
			break;
		case 2:
			// If the user refuses to turn Bluetooth on, the activity closes.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
			} else {
				Log.d("TagConfig", "BT not enabled");
				Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			break;
		case 3:
			Log.d("TagConfig", "REQUEST SETTING: " + resultCode);
			// A settings change disconnects only when settings returned OK and a device has been
			// chosen.
			if ((resultCode != RESULT_OK) || (remoteDevice == null)){
				break;
			}
			tagConfigService.disconnect();
			break;
		default:
			Log.e("TagConfig", "wrong request code");
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly. ExitDialogListener handles the Yes choice, and
		// No just dismisses the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title).setMessage(R.string.popup_message)
				.setPositiveButton(R.string.popup_yes, new ExitDialogListener(this))
				.setNegativeButton(R.string.popup_no, null).show();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_config);
		
		// A null default adapter means the device has no Bluetooth, so the activity closes.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
		} else {
			selectButton = (Button)findViewById(R.id.btn_select);
			saveButton = (Button)findViewById(R.id.saveButton);
			reloadButton = (Button)findViewById(R.id.reloadButton);
			
			advIntervalEdit = (EditText)findViewById(R.id.edAdvInterval);
			txStrengthSpinner = (Spinner)findViewById(R.id.spinnerTxStrength);
			// The spinner shows TxStrengthTitle, but handleGattBroadcast picks positions from
			// TxStrengthValues, so both arrays must list entries in the same order.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.TxStrengthTitle,
					android.R.layout.simple_spinner_dropdown_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			txStrengthSpinner.setAdapter(adapter);
			
			bindServiceAndReceiver();

			selectButton.setOnClickListener(new ConnectButtonListener(this));
			saveButton.setOnClickListener(new TxStrengthListener(this));
			reloadButton.setOnClickListener(new ActionClickListener(this));
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("TagConfig", "onDestroy()");
		try {
			// The unregister is wrapped in try so a failure is only logged and the rest of
			// teardown still runs.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(this.gattUpdateReceiver);
		} catch (Exception e) {
			Log.e("TagConfig", e.toString());
		}
		// Without an adapter onCreate bound nothing, and the service may not have connected yet.
		if (bluetoothAdapter != null)
			unbindService(serviceConnection);
		if (tagConfigService != null)
			tagConfigService.stopSelf();
		tagConfigService = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			showAboutDialog();
			break;
		case R.id.settings:
			// Request code 3 is the one onActivityResult treats as the settings result.
			startActivityForResult(new Intent(this, SettingsActivity.class), 3);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		Log.d("TagConfig", "onPause");
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("TagConfig", "onRestart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("TagConfig", "onResume");
		// This check runs on every resume, so the enable prompt returns each time Bluetooth is
		// off. Its result arrives as request 2.
		if (!bluetoothAdapter.isEnabled()) {
			Log.i("TagConfig", "onResume - BT not enabled yet");
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 2);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.d("TagConfig", "onStop");
		super.onStop();
	}


}
