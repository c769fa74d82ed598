/*
 * Holds a Bluetooth device's name, address and major device class, built either from two strings
 * or from a platform BluetoothDevice. Devices are ordered by name followed by address, and two are
 * equal when their toString() text matches.
 */
package unnamed;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

/**
 * Model class for a bluetooth device. Also implements Comparator for
 * consistent comparison of devices.
 */

public class BluetoothDeviceInfo implements Comparator {

	@SuppressWarnings("unused")
	private static final String TAG = BluetoothDeviceInfo.class.getSimpleName();

	public String name; // Human readable name of device
	public String address; // MAC address
	/**
	 * Stays 0 when built from name and address alone, and is set to 0 when the device reports no
	 * Bluetooth class.
	 */
	private int deviceClass; // android.bluetooth major device class

	/**
	 * Compares objects by their name and address.
	 */
	@Override
	public int compare(Object o1, Object o2) {

		BluetoothDeviceInfo lhs = (BluetoothDeviceInfo) o1;
		BluetoothDeviceInfo rhs = (BluetoothDeviceInfo) o2;
		String s = new StringBuilder("Compare: o1=").append(lhs)
				.append(", o2=").append(rhs).toString();

		// Name is compared before address: "Ann"+"00:11" sorts before "Bob"+"00:01" whatever the
		// addresses are.
		return (lhs.name + lhs.address).compareTo((rhs.name + rhs.address));
	}

	public BluetoothDeviceInfo(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public BluetoothDeviceInfo(BluetoothDevice device) {
		this.name = device.getName();
		this.address = device.getAddress();
		this.deviceClass = device.getBluetoothClass() != null ? device
				.getBluetoothClass().getMajorDeviceClass() : 0;
	}

	public final boolean hasAddress() {
		// An empty address gives false; DeviceListAdapter shows such an item as a close row.
		return address.length() > 0;
	}

	@Override
	public String toString() {
		return String.format("{name=%s, address=%s, isPhoneOrPc=%s", name,
				address, isPhoneOrPc());
	}

	@Override
	public boolean equals(Object o) {
		// Equal means the same name, address and phone-or-PC flag; DeviceListAdapter.addItem
		// relies on this through List.contains to skip duplicates.
		return this.toString().equals(o.toString());
	}

	public final boolean isPhoneOrPc() {
		return deviceClass == BluetoothClass.Device.Major.PHONE
				|| deviceClass == BluetoothClass.Device.Major.COMPUTER;
	}
}
