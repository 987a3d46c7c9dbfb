package com.drasarix.uc.tagconfig;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * Turns GATT events into broadcasts and passes read, write and descriptor results on to
 * the service's gattOperator.
 */
class GattCallback extends BluetoothGattCallback {

	final TagConfigService service;

	GattCallback(TagConfigService service) {
		this.service = service;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic) {
		service.broadcastCharacteristicValue(
				"com.drasarix.demo.uart.ACTION_DATA_AVAILABLE",
				bluetoothgattcharacteristic);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
		// Data is broadcast only after a successful read. The listener below sees every status.
		if (i == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastCharacteristicValue(
					"com.drasarix.demo.uart.ACTION_DATA_AVAILABLE",
					bluetoothgattcharacteristic);
		}
		service.gattOperator.onCharacteristicRead(bluetoothgatt, bluetoothgattcharacteristic, i);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt bluetoothgatt,
			BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
		// The listener is notified before the status is logged, whatever the outcome.
		service.gattOperator.onCharacteristicWrite(bluetoothgatt, bluetoothgattcharacteristic, i);
		if (i == BluetoothGatt.GATT_SUCCESS) {
			Log.d(TagConfigService.TAG, "Characteristic writing successful");
		} else if (i == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
			// Any other bond state means the device is bonding or bonded.
			if (bluetoothgatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
				Log.e(TagConfigService.TAG, "Bonding required!!!");
			} else {
				Log.e(
						TagConfigService.TAG,
						"The phone is trying to read from paired device "
								+ "without encryption. Android Bug?");
			}
		} else {
			Log.e(TagConfigService.TAG,
					(new StringBuilder("Error writing characteristic, status: "))
							.append(i).toString());
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt bluetoothgatt, int i,
			int j) {
		// Connecting and disconnecting states are ignored.
		if (j == BluetoothProfile.STATE_CONNECTED) {
			// The state is updated before the broadcast, so receivers see the new value.
			service.connectionState = BluetoothProfile.STATE_CONNECTED;
			service.broadcastAction(
					"com.drasarix.demo.uart.ACTION_GATT_CONNECTED");
			Log.i(TagConfigService.TAG, "Connected to GATT server.");
			// Service discovery starts only after the connected broadcast. Its boolean result is
			// only logged, and the discovery outcome arrives in onServicesDiscovered.
			Log.i(TagConfigService.TAG,
					(new StringBuilder(
							"Attempting to start service discovery:"))
							.append(service.bluetoothGatt.discoverServices()).toString());
		} else if (j == BluetoothProfile.STATE_DISCONNECTED) {
			service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			Log.i(TagConfigService.TAG, "Disconnected from GATT server.");
			service.broadcastAction(
					"com.drasarix.demo.uart.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt bluetoothgatt,
			BluetoothGattDescriptor bluetoothgattdescriptor, int i) {
		if (i == BluetoothGatt.GATT_SUCCESS) {
			Log.d(TagConfigService.TAG, "Discriptor writing successful");
		} else if (i == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
			// The same check as for characteristic writes.
			if (bluetoothgatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
				Log.e(TagConfigService.TAG, "Bonding required!!!");
			} else {
				Log.e(
						TagConfigService.TAG,
						"The phone is trying to read from paired device "
								+ "without encryption. Android Bug?");
			}
		} else {
			Log.e(TagConfigService.TAG,
					(new StringBuilder("Error writing descriptor, status: "))
							.append(i).toString());
		}
		// Unlike characteristic writes, the listener here is notified after the logging.
		service.gattOperator.onDescriptorWrite(bluetoothgatt, bluetoothgattdescriptor, i);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt bluetoothgatt, int i) {
		// The discovered broadcast goes out only on success. Failures are only logged with their
		// status.
		if (i == BluetoothGatt.GATT_SUCCESS) {

			Log.w(TagConfigService.TAG, (new StringBuilder("mBluetoothGatt = "))
					.append(service.bluetoothGatt).toString());

			service.broadcastAction(
					"com.drasarix.demo.uart.ACTION_GATT_SERVICES_DISCOVERED");
		} else {
			Log.w(TagConfigService.TAG, (new StringBuilder(
					"onServicesDiscovered received: "))
					.append(i).toString());
		}
	}
}
