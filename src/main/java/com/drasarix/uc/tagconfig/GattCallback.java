/*
 * Works as the link from BluetoothGatt to the rest of the app. Connection changes update the
 * service's connectionState and start service discovery. Notifications and successful reads are
 * broadcast as ACTION_DATA_AVAILABLE. Every read, characteristic write and descriptor write result
 * is also passed to gattOperator with its status, whatever that status is. Failures are only
 * logged here, so anything beyond logging depends on gattOperator.
 */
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
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Notifications carry no status, so every change is broadcast with the same action used
		// for successful reads.
		service.broadcastCharacteristicValue(
				"com.drasarix.demo.uart.ACTION_DATA_AVAILABLE",
				characteristic);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// A failed read is not broadcast, but gattOperator still receives it below with its
		// status.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastCharacteristicValue(
					"com.drasarix.demo.uart.ACTION_DATA_AVAILABLE",
					characteristic);
		}
		service.gattOperator.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// gattOperator is told first, before any logging, whatever the status.
		service.gattOperator.onCharacteristicWrite(gatt, characteristic, status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d(TagConfigService.TAG, "Characteristic writing successful");
		} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
			// Any other bond state means the device is bonding or bonded.
			if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
				Log.e(TagConfigService.TAG, "Bonding required!!!");
			} else {
				Log.e(
						TagConfigService.TAG,
						"The phone is trying to read from paired device "
								+ "without encryption. Android Bug?");
			}
		} else {
			Log.e(TagConfigService.TAG,
					"Error writing characteristic, status: " + status);
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		// Connecting and disconnecting states are ignored.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// The state is stored before the broadcast, so a receiver that checks the service
			// right away already sees it as connected.
			service.connectionState = BluetoothProfile.STATE_CONNECTED;
			service.broadcastAction(
					"com.drasarix.demo.uart.ACTION_GATT_CONNECTED");
			Log.i(TagConfigService.TAG, "Connected to GATT server.");
			// discoverServices is called inside the log message, so discovery starts as a side
			// effect of this line and its boolean result is what gets logged. Removing the log
			// call would stop service discovery.
			Log.i(TagConfigService.TAG,
					"Attempting to start service discovery:" + service.bluetoothGatt.discoverServices());
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			Log.i(TagConfigService.TAG, "Disconnected from GATT server.");
			// Here the state is stored and logged before the broadcast, the same order as in the
			// connected branch.
			service.broadcastAction(
					"com.drasarix.demo.uart.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d(TagConfigService.TAG, "Discriptor writing successful");
		} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
			// The same check as for characteristic writes.
			if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
				Log.e(TagConfigService.TAG, "Bonding required!!!");
			} else {
				Log.e(
						TagConfigService.TAG,
						"The phone is trying to read from paired device "
								+ "without encryption. Android Bug?");
			}
		} else {
			Log.e(TagConfigService.TAG,
					"Error writing descriptor, status: " + status);
		}
		// Unlike onCharacteristicWrite, the descriptor result reaches gattOperator after the
		// logging. Both paths pass along every status.
		service.gattOperator.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Only a successful discovery is broadcast; on failure the activity hears nothing and only
		// a warning is logged.
		if (status == BluetoothGatt.GATT_SUCCESS) {

			Log.w(TagConfigService.TAG, "mBluetoothGatt = " + service.bluetoothGatt);

			service.broadcastAction(
					"com.drasarix.demo.uart.ACTION_GATT_SERVICES_DISCOVERED");
		} else {
			Log.w(TagConfigService.TAG, "onServicesDiscovered received: " + status);
		}
	}
}
