/*
 * Scans for Bluetooth LE devices and lists each one by address, for up to 10 seconds per scan.
 * setScanning starts and stops the scan with the single scanCallback object, and the cancel
 * button's label follows the scan state. addDevice keeps deviceList free of repeated addresses
 * while deviceRssi always holds the latest signal strength for each address. onCreate must set
 * handler and bluetoothAdapter before populateList, because populateList starts a scan right away.
 * parseServiceUuids turns a raw advertising record into the service UUIDs it carries.
 */
package com.drasarix.uc.tagconfig;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tw.com.uconnect.tagconfig.R;

public class DeviceListActivity extends Activity {
	BluetoothAdapter bluetoothAdapter;
	List<BluetoothDevice> deviceList;
	private TextView emptyView;
	private DeviceListAdapter listAdapter;
	boolean scanning;
	private Handler handler;
	Map<String, Integer> deviceRssi;
	/**
	 * The same callback instance is passed to both startLeScan and stopLeScan; stopping needs the
	 * object that started the scan.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);
	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

	private ServiceConnection serviceConnection = null;
	
	// Extracts the advertised service UUIDs from a scan record
	List<UUID> parseServiceUuids(byte[] scanRecord) {
		ArrayList<UUID> uuids = new ArrayList<UUID>();
		int offset = 0;
		int pos;
		int length;
		
        // A structure needs at least its length and type bytes, so the walk stops when fewer than
        // three bytes remain.
        while (offset < scanRecord.length - 2) {
        	int typeOffset = offset + 1;
        	// Example: bytes 05 03 0F 18 0A 18 give length 5 and type 3. The loop yields 0x180F
        	// and then 0x180A, and length drops 5 to 3 to 1. offset then moves to 6, the start of
        	// the next structure.
        	length = scanRecord[offset];
        	if (length == 0)
        		break;
        	pos = typeOffset + 1;
        	switch (scanRecord[typeOffset]) {
        		case 2:
        		case 3:
        			// 16-bit UUIDs, little endian
        			while (length > 1) {
        				int highPos = pos + 1;
        				int low = scanRecord[pos] & 0xFF;
        				pos = highPos + 1;
        				UUID uuid = UUID
        						.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb",
        								new Object[] { Integer.valueOf(low + ((scanRecord[highPos] & 0xFF) << 8)) }));
        				uuids.add(uuid);
        				length -= 2;
        			}
        			offset = pos;
        			break;
        		case 6:
        		case 7:
        			// 128-bit UUIDs, little endian
        			while (length >= 16) {
        				try {
        					// The field is little endian, so the first eight bytes form the least
        					// significant half. If the record is too short, the error is logged
        					// and the finally block still advances pos and length, which lets the
        					// loop end.
        					ByteBuffer buffer = ByteBuffer.wrap(scanRecord, pos, 16).order(
        							ByteOrder.LITTLE_ENDIAN);
        					long leastSignificant = buffer.getLong();
        					long mostSignificant = buffer.getLong();
        					UUID uuid = new UUID(mostSignificant, leastSignificant);
        					uuids.add(uuid);
        				} catch (IndexOutOfBoundsException e) {
        					Log.e("DeviceListActivity", e.toString());
        				} finally {
        					pos += 16;
        					length -= 16;
        				}
        			}
        			offset = pos;
        			break;
        		default:
        			// This takes the type byte out of the count so offset lands just past the
        			// data. For example, length 2 becomes 1, and offset becomes pos + 1.
        			length--;
        			offset = pos + length;
        			break;
        	}
        }
        
		return uuids;
	}
	
    /**
     * Each call replaces the list, adapter and RSSI map, so the rows from an earlier scan are
     * dropped before the new scan starts.
     */
    private void populateList() {
        Log.d("DeviceListActivity", "populateList");
        deviceList = new ArrayList<BluetoothDevice>();
        listAdapter = new DeviceListAdapter(this, this, deviceList);
        deviceRssi = new HashMap<String, Integer>();
        ListView listView = (ListView)findViewById(R.id.new_devices);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        setScanning(true);
    }
    
    /**
     * Devices are matched by address string. A repeat report only refreshes deviceRssi, and the
     * adapter is notified only when a new row is added.
     */
    final void addDevice(BluetoothDevice device, int rssi) {
        Iterator iterator = deviceList.iterator();
        boolean known = false;
        while (iterator.hasNext()) {
            BluetoothDevice existing = (BluetoothDevice)iterator.next();
            if (!existing.getAddress().equals(device.getAddress()))
              continue;
            known = true;
            break;
        }
        deviceRssi.put(device.getAddress(), Integer.valueOf(rssi));
        if (!known) {
            deviceList.add(device);
            // Hides the empty-list text once a device appears.
            emptyView.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
        }
    }
    
    void setScanning(boolean enable) {
        Button btn = (Button) findViewById(R.id.btn_cancel);
        if (enable) {
          // The runnable is posted with a 10000 ms delay whenever a scan starts. The button reads
          // Cancel while scanning and Scan otherwise.
          handler.postDelayed(new ScanStopRunnable(this, btn), 10000L);
          scanning=true;
          bluetoothAdapter.startLeScan(scanCallback);
          btn.setText(R.string.cancel);
        }else{
          scanning = false;
          bluetoothAdapter.stopLeScan(scanCallback);
          btn.setText(R.string.scan);
        }
      }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DeviceListActivity", "onCreate");
        
        // Uses title_bar as the window title.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        setContentView(R.layout.device_list);
        
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is shifted 200 pixels down from the top.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = 200;

        handler = new Handler();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        	Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        	finish();
        }
        
        bluetoothAdapter = ((BluetoothManager)getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter == null) {
        	Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        	finish();
        } else {
	        // The empty view and the button listener are set only after this call, so the scan is
	        // already running when they are wired.
	        populateList();
	        emptyView = (TextView)findViewById(R.id.empty);
	        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
	        cancelButton.setOnClickListener(new ScanToggleListener(this));
        }
      }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null)
            bluetoothAdapter.stopLeScan(scanCallback);
 
      }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The scan stops when the activity leaves the foreground, and the button goes back to
        // Scan.
        setScanning(false);
      }
    
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      }
    
    @Override
    public void onStop() {
        super.onStop();
        // The scan is stopped again here with the same callback, in case it was restarted after
        // onPause.
        bluetoothAdapter.stopLeScan(scanCallback);
      }

}
