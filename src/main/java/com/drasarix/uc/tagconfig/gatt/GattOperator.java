/*
 * Queues characteristic reads and writes and issues each one to the GATT only after the previous
 * one has ended, all through startNext. The callback methods all clear running and pull the next
 * operation. The queue, running and starting are shared state, and every public method is
 * synchronized on the operator to guard them. The GATT's callbacks must be forwarded to the
 * matching methods here; if they are not, running stays true and nothing after the first operation
 * is issued.
 */
package com.drasarix.uc.tagconfig.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs characteristic reads and writes on one GATT one at a time, in call order, since a GATT
 * takes one operation at a time. Each result callback ends the running operation and starts the
 * next; an operation the GATT refuses is dropped so the rest still run.
 */
public class GattOperator {

	private final BluetoothGatt gatt;
	private final Queue<Operation> queue = new ArrayDeque<Operation>();
	/**
	 * True from just before an operation is issued until its callback arrives or the GATT refuses
	 * it.
	 */
	private boolean running;
	/**
	 * Set while startNext's loop runs, so that a nested call returns at once instead of starting a
	 * second loop.
	 */
	private boolean starting;

	public GattOperator(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public synchronized void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		queue.add(new Operation(characteristic, false));
		startNext();
	}

	public synchronized void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		queue.add(new Operation(characteristic, true));
		startNext();
	}

	public synchronized void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// The status is not checked: a failed read ends the operation and advances the queue just
		// as a success does.
		finished();
	}

	public synchronized void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		finished();
	}

	public synchronized void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		finished();
	}

	private void finished() {
		running = false;
		startNext();
	}

	/**
	 * A GATT may call back inside the call that starts an operation; the loop, not the callback,
	 * then starts the next one.
	 */
	private void startNext() {
		// Synchronized methods are reentrant, so a callback fired on the same thread during
		// gatt.readCharacteristic reaches here with starting still true. The outer loop then sees
		// running cleared and goes on.
		if (starting) {
			return;
		}
		starting = true;
		while (!running && !queue.isEmpty()) {
			Operation operation = queue.poll();
			// Set before the GATT call, so that a callback arriving inside the call clears it and
			// the loop sees the change.
			running = true;
			boolean started = operation.write ? gatt.writeCharacteristic(operation.characteristic)
					: gatt.readCharacteristic(operation.characteristic);
			// A refused operation is dropped, not retried. Clearing running lets the loop poll the
			// next operation right away.
			if (!started) {
				running = false;
			}
		}
		starting = false;
	}

	private static final class Operation {
		final BluetoothGattCharacteristic characteristic;
		final boolean write;

		Operation(BluetoothGattCharacteristic characteristic, boolean write) {
			this.characteristic = characteristic;
			this.write = write;
		}
	}
}
