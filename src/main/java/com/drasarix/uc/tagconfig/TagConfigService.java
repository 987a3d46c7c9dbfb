/*
 * Bound service that owns a single GATT connection to a tag. initialize must succeed before
 * connect, because connect refuses to run while bluetoothAdapter is null. connect opens a new
 * connection or reuses the one for the same address, and the read and write methods look up a
 * characteristic and pass it to gattOperator. broadcastCharacteristicValue and broadcastAction
 * report results as local broadcasts. bluetoothGatt, gattOperator and deviceAddress are shared
 * state; close clears the connection and address, and onUnbind calls close.
 */
package com.drasarix.uc.tagconfig;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.drasarix.uc.tagconfig.gatt.GattOperator;

import java.util.UUID;

public class TagConfigService extends Service {
	public static final UUID advIntervalUuid;
	
	public static final UUID clientConfigUuid;
	public static final byte[] commandE;

	public static final byte[] commandF;
	public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID firmwareRevisionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"); // Firmware revision string

	static final String TAG = TagConfigService.class.getSimpleName();
	
	public static final UUID settingsServiceUuid; 
	public static final UUID settingsUuid4;
	public static final UUID settingsUuid5;
	public static final UUID settingsUuid6;
	public static final UUID txStrengthUuid;
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * This binder is returned to every client from onBind.
	 */
	private final IBinder binder;
	
	BluetoothGatt bluetoothGatt;
	private BluetoothManager bluetoothManager;
	
	GattOperator gattOperator;
	
	private final BluetoothGattCallback gattCallback;
	
	public static final UUID vendorServiceUuid;
	public static final UUID vendorUuid2;
	public static final UUID vendorUuid3;
	public static final UUID vendorUuid4;
	int connectionState;
	private String deviceAddress;
	
	/**
	 * Returns null when the service or the characteristic is missing. A missing service also
	 * broadcasts DEVICE_DOES_NOT_SUPPORT_UART. bluetoothGatt must be set before this is called.
	 */
	private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID charUuid) {
		BluetoothGattCharacteristic characteristic = null;
		BluetoothGattService service = bluetoothGatt
				.getService(serviceUuid);
		if (service == null) {
			logError("service not found!");
			broadcastAction("com.drasarix.demo.uart.DEVICE_DOES_NOT_SUPPORT_UART");
		} else {
			characteristic = service
					.getCharacteristic(charUuid);
		}
		return characteristic;
	}

	/**
	 * The extra keys must match the ones MainActivity reads: the raw value bytes and the
	 * characteristic UUID wrapped as a ParcelUuid.
	 */
	void broadcastCharacteristicValue(String action,
			BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		intent.putExtra("com.drasarix.demo.uart.EXTRA_DATA",
				characteristic.getValue());
		intent.putExtra("com.drasarix.demo.uart.EXTRA_CHARACTERISTIC",
				new ParcelUuid(characteristic.getUuid()));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	void broadcastAction(final String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void logError(String message) {
		Log.e(TAG, message);
	}
	
	static {
		settingsServiceUuid = UUID.fromString("81520001-f6af-4af9-84a4-4c9bc07aeb81");
		advIntervalUuid = UUID.fromString("81520002-f6af-4af9-84a4-4c9bc07aeb81");
		txStrengthUuid = UUID.fromString("81520003-f6af-4af9-84a4-4c9bc07aeb81");
		settingsUuid4 = UUID.fromString("81520004-f6af-4af9-84a4-4c9bc07aeb81");
		settingsUuid5 = UUID.fromString("81520005-f6af-4af9-84a4-4c9bc07aeb81");
		settingsUuid6 = UUID.fromString("81520006-f6af-4af9-84a4-4c9bc07aeb81");
		commandE = new byte[] { 69 };
		commandF = new byte[] { 70 };
		vendorServiceUuid = UUID.fromString("ba920001-d666-4d59-b141-05960b3a4ff7");
		vendorUuid2 = UUID.fromString("ba920002-d666-4d59-b141-05960b3a4ff7");
		vendorUuid3 = UUID.fromString("ba920003-d666-4d59-b141-05960b3a4ff7");
		vendorUuid4 = UUID.fromString("ba920004-d666-4d59-b141-05960b3a4ff7");
		clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	}
	
	public TagConfigService() {
		super();
		// Disconnected before any connect, and connecting once a connection attempt starts.
		connectionState = BluetoothProfile.STATE_DISCONNECTED;
		binder = new ServiceBinder(this);
		gattCallback = new GattCallback(this);
	}
	
	/**
	 * The bytes are written exactly as given. MainActivity reads back only the first byte of this
	 * characteristic.
	 */
	public void writeAdvInterval(byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(
				settingsServiceUuid, advIntervalUuid);
		if (characteristic == null)
			logError("Adv Interval char not found!");
		else {
			characteristic.setValue(value);
			gattOperator.writeCharacteristic(characteristic);
		}
	}
	
	 /**
	  * The manager is fetched once and kept, but the adapter is looked up again on every call. A
	  * false result means connect will refuse to run.
	  */
	 public boolean initialize()
	  {
	    if (this.bluetoothManager == null)
	    {
	      this.bluetoothManager = ((BluetoothManager)getSystemService(BLUETOOTH_SERVICE));
	      if (this.bluetoothManager == null)
	      {
	        Log.e(TAG, "Unable to initialize BluetoothManager.");
	        return false;
	      }
	    }
	    this.bluetoothAdapter = this.bluetoothManager.getAdapter();
	    if (this.bluetoothAdapter == null)
	    {
	      Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
	      return false;
	    }
	    return true;
	  }
	 
	 /**
	  * Returns false if the adapter or address is missing, or if reconnecting fails. The same
	  * address with an open GATT reuses that GATT; for example, connect("A") twice with no close
	  * in between reconnects rather than creating a second connection. Any other address opens a
	  * new connection.
	  */
	 public boolean connect(String address)
	  {
	    boolean result = true;
	    if ((this.bluetoothAdapter == null) || (address == null))
	    {
	      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
	      result = false;
	    }
	    else if ((this.deviceAddress != null) && (address.equals(this.deviceAddress)) && (this.bluetoothGatt != null))
	    {
	      Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
	      boolean reconnected = this.bluetoothGatt.connect();
	      if (reconnected)
	        this.connectionState = BluetoothProfile.STATE_CONNECTING;
	      else
	        result = false;
	    }
	    else
	    {
	      BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
	      if (device == null)
	      {
	        Log.w(TAG, "Device not found.  Unable to connect.");
	        return false;
	      }
	      // Passing false for autoConnect asks for a direct connection attempt instead of waiting
	      // in the background.
	      this.bluetoothGatt = device.connectGatt(this, false, this.gattCallback);
	      Log.d(TAG, "Trying to create a new connection.");
	      // A new operator is built for each new connection, wrapping the GATT just created.
	      gattOperator = new GattOperator(bluetoothGatt);
	      this.deviceAddress = address;
	      this.connectionState = BluetoothProfile.STATE_CONNECTING;
	    }
	    return result;
	  }
	 
	 public void disconnect()
	  {
	    // This only drops the link. The GATT object and address are kept, so connect can reuse
	    // them until close releases them.
	    if ((this.bluetoothAdapter == null) || (this.bluetoothGatt == null))
      {
        Log.w(TAG, "BluetoothAdapter not initialized");
        return;
      }
	    this.bluetoothGatt.disconnect();
	  }

	 public void writeTxStrength(byte[] value) {
		    BluetoothGattCharacteristic characteristic = getCharacteristic(settingsServiceUuid, txStrengthUuid);
		    if (characteristic == null){
		      logError("Adv Interval char not found!");
		    }else{
		      characteristic.setValue(value);
		      gattOperator.writeCharacteristic(characteristic);
		    }
	  }

	 public void close(){
		    if (this.bluetoothGatt != null)
		    {
		      Log.w(TAG, "mBluetoothGatt closed");
		      // Clearing the address makes the next connect take the new-connection branch.
		      this.deviceAddress = null;
		      this.bluetoothGatt.close();
		      this.bluetoothGatt = null;
		    }
	  }
	 
	 public void readAdvInterval(){
		    BluetoothGattCharacteristic characteristic = getCharacteristic(settingsServiceUuid, advIntervalUuid);
		    if (characteristic == null) {
		      logError("Adv Interval char not found!");
		    }else {
		      this.gattOperator.readCharacteristic(characteristic);
		    }
	  }

	 public void readFirmwareRevision(){
		    BluetoothGattCharacteristic characteristic = getCharacteristic(deviceInfoServiceUuid, firmwareRevisionUuid);
		    if (characteristic == null) {
		      logError("Firmware revision char not found!");
		    }else {
		      this.gattOperator.readCharacteristic(characteristic);
		    }
	  }

	 public void readTxStrength(){
		    BluetoothGattCharacteristic characteristic = getCharacteristic(settingsServiceUuid, txStrengthUuid);
		    if (characteristic == null){
		      logError("Adv Interval char not found!");
		    }else{
		      this.gattOperator.readCharacteristic(characteristic);
		    }
	  }
	 
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// The connection is released when clients unbind, so a later bind must connect again.
		close();
		return super.onUnbind(intent);
	}
}
