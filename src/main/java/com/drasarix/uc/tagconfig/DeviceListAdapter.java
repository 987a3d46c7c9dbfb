/*
 * Feeds the picker's list view from the list given at construction. Each row shows a device's
 * name, address, signal strength and bond state, in a recycled row or a newly inflated one. The
 * RSSI comes from the activity's deviceRssi map, keyed by address. Item ids are simply positions.
 */
package com.drasarix.uc.tagconfig;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.com.uconnect.tagconfig.R;

class DeviceListAdapter extends BaseAdapter {

	final DeviceListActivity activity;

	Context context;
	List<BluetoothDevice> devices;
	LayoutInflater inflater;

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup vg;

		// Reuses the row the list view offers when there is one; otherwise inflates a fresh row
		// with no parent.
		if (convertView != null) {
			vg = (ViewGroup) convertView;
		} else {
			vg = (ViewGroup) inflater.inflate(R.layout.device_element, null);
		}

		BluetoothDevice device = devices.get(position);
		final TextView tvadd = ((TextView) vg.findViewById(R.id.address));
		final TextView tvname = ((TextView) vg.findViewById(R.id.name));
		final TextView tvpaired = (TextView) vg.findViewById(R.id.paired);
		final TextView tvrssi = (TextView) vg.findViewById(R.id.rssi);

		tvrssi.setVisibility(View.VISIBLE);

		// Every listed device needs an entry in deviceRssi, because the stored Integer is unboxed
		// here. The value is narrowed to a byte, so -60 stays -60 while 200 becomes -56.
		byte rssival = (byte) activity.deviceRssi.get(device.getAddress()).intValue();
		// A reading of zero leaves the RSSI text unchanged.
		if (rssival != 0) {
			tvrssi.setText("Rssi = " + String.valueOf(rssival));
		}

		tvname.setText(device.getName());
		tvadd.setText(device.getAddress());
		// Bonded devices show the paired label in gray. Name, address and RSSI are white.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			Log.i("DeviceListActivity", "device::" + device.getName());
			tvname.setTextColor(Color.WHITE);
			tvadd.setTextColor(Color.WHITE);
			tvpaired.setTextColor(Color.GRAY);
			tvpaired.setVisibility(View.VISIBLE);
			tvpaired.setText(R.string.paired);
			tvrssi.setVisibility(View.VISIBLE);
			tvrssi.setTextColor(Color.WHITE);
		} else {
			tvname.setTextColor(Color.WHITE);
			tvadd.setTextColor(Color.WHITE);
			// Hiding the paired label matters for a reused row that last showed a bonded device.
			tvpaired.setVisibility(View.GONE);
			tvrssi.setVisibility(View.VISIBLE);
			tvrssi.setTextColor(Color.WHITE);
		}
		return vg;
	}

	/**
	 * The list is kept by reference, so later changes to it are seen by getCount and getView.
	 */
	public DeviceListAdapter(DeviceListActivity activity, Context context,
			List<BluetoothDevice> list) {
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		devices = list;
	}
}
