/*
 * Tests GattOperator with a Robolectric GATT whose callback only logs which operation was issued,
 * labelled by the low bits of the characteristic's UUID. The operator is never registered as that
 * callback, so each test calls its finishing methods by hand. That lets the test choose exactly
 * when each operation ends and check that the next one waits until then.
 */
package com.drasarix.uc.tagconfig.gatt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The GATT here records each operation it takes and keeps its answer: the test hands the answer
 * to the operator later, as a real GATT does.
 */
@RunWith(RobolectricTestRunner.class)
public class GattOperatorTest {
	/**
	 * The log of issued operations, in order, such as "read 1" or "write 2".
	 */
	private final List<String> started = new ArrayList<String>();
	private final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private BluetoothGatt gatt;
	private GattOperator operator;

	@Before
	public void setUp() {
		gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				started.add("read " + c.getUuid().getLeastSignificantBits());
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				started.add("write " + c.getUuid().getLeastSignificantBits());
			}
		});
		operator = new GattOperator(gatt);
	}

	private BluetoothGattCharacteristic characteristic(long id, int properties) {
		// new UUID(0, id) makes the low bits equal id, so characteristic 1 is logged as "read 1"
		// or "write 1".
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(new UUID(0, id), properties, 0);
		c.setValue(new byte[] { 1 });
		service.addCharacteristic(c);
		return c;
	}

	@Test
	public void runsOperationsInCallOrderOneAtATime() {
		int readWrite = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
		BluetoothGattCharacteristic first = characteristic(1, readWrite);
		BluetoothGattCharacteristic second = characteristic(2, readWrite);
		operator.readCharacteristic(first);
		operator.writeCharacteristic(second);
		operator.readCharacteristic(second);
		// Only the first operation has been issued. The write and the second read wait in the
		// queue.
		assertEquals(Arrays.asList("read 1"), started);
		operator.onCharacteristicRead(gatt, first, BluetoothGatt.GATT_SUCCESS);
		assertEquals(Arrays.asList("read 1", "write 2"), started);
		// A failed write still ends the operation, so the queued read of 2 starts.
		operator.onCharacteristicWrite(gatt, second, BluetoothGatt.GATT_FAILURE);
		assertEquals(Arrays.asList("read 1", "write 2", "read 2"), started);
	}

	@Test
	public void refusedOperationDoesNotStallTheNext() {
		BluetoothGattCharacteristic writeOnly = characteristic(1, BluetoothGattCharacteristic.PROPERTY_WRITE);
		BluetoothGattCharacteristic readable = characteristic(2, BluetoothGattCharacteristic.PROPERTY_READ);
		// The write-only characteristic is refused, since it lacks PROPERTY_READ. The operator
		// drops it, and "read 2" starts with no callback in between.
		operator.readCharacteristic(writeOnly);
		operator.readCharacteristic(readable);
		assertEquals(Arrays.asList("read 2"), started);
	}
}
