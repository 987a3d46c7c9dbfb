/*
 * Stand-in for the BLE tag, a device that can't be had here. It runs on Robolectric's Bluetooth
 * shadows: it advertises a service UUID to every running LE scan and, on connect, serves a GATT
 * whose characteristics store what is written and return what they store.
 */
package com.drasarix.uc.tagconfig.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.drasarix.uc.tagconfig.TagConfigService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StandInTag {
	public static final String FIRMWARE_REVISION = "1.0.2";

	public final BluetoothDevice device;
	private final String name;
	private final UUID advertisedService;
	private final BluetoothGattService settingsService;
	private final BluetoothGattService deviceInfoService;

	/**
	 * A tag that advertises the settings service and serves it, with an interval of 100 and a TX
	 * strength of 0 dBm stored.
	 */
	public StandInTag(String name, String address) {
		this(name, address, TagConfigService.settingsServiceUuid, true);
	}

	public StandInTag(String name, String address, UUID advertisedService,
			boolean hasSettingsService) {
		this.name = name;
		this.advertisedService = advertisedService;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		if (hasSettingsService) {
			settingsService = service(TagConfigService.settingsServiceUuid);
			settingsService.addCharacteristic(characteristic(TagConfigService.advIntervalUuid, new byte[] { 100 }));
			settingsService.addCharacteristic(characteristic(TagConfigService.txStrengthUuid, new byte[] { 0 }));
		} else {
			settingsService = null;
		}
		deviceInfoService = service(TagConfigService.deviceInfoServiceUuid);
		deviceInfoService.addCharacteristic(characteristic(TagConfigService.firmwareRevisionUuid,
				FIRMWARE_REVISION.getBytes(StandardCharsets.UTF_8)));
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			if (settingsService != null) {
				shadowOf(gatt).addDiscoverableService(settingsService);
			}
			shadowOf(gatt).addDiscoverableService(deviceInfoService);
			// The app keeps the GATT only once connectGatt returns: the link comes up after that.
			new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
		});
	}

	/** Sends one advertisement, heard with the given RSSI, to every running LE scan. */
	public void advertise(int rssi) {
		byte[] record = scanRecord();
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, record);
		}
	}

	/** What the tag stores under a characteristic of its settings service. */
	public byte[] value(UUID characteristic) {
		return settingsService.getCharacteristic(characteristic).getValue();
	}

	public void setValue(UUID characteristic, byte[] value) {
		settingsService.getCharacteristic(characteristic).setValue(value);
	}

	/**
	 * Flags, the advertised service UUID (a 16-bit list for a Bluetooth base UUID, else a 128-bit
	 * list, little endian) and the complete local name, padded with zeros to 62 bytes.
	 */
	private byte[] scanRecord() {
		ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
		record.put(new byte[] { 2, 0x01, 0x06 });
		long msb = advertisedService.getMostSignificantBits();
		if (advertisedService.getLeastSignificantBits() == 0x800000805f9b34fbL
				&& (msb & 0xffff0000ffffffffL) == 0x1000L) {
			record.put((byte) 3).put((byte) 0x03).putShort((short) (msb >>> 32));
		} else {
			record.put((byte) 17).put((byte) 0x07);
			record.putLong(advertisedService.getLeastSignificantBits()).putLong(msb);
		}
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
		return record.array();
	}

	private static BluetoothGattService service(UUID uuid) {
		return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.setValue(value);
		return characteristic;
	}
}
