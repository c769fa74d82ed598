/*
 * Drives the Bluetooth device picker activity BTA under Robolectric with shadow adapters and
 * devices. Each test gives devices a name and a major class, marks some as bonded, starts the
 * picker and reads the rows of its two RecyclerViews: paired devices and devices found by a scan.
 * The checks cover which bonded devices are listed, the found and discovery-finished broadcasts,
 * the result carrying the chosen address, and the close row shown when a list is empty. idle
 * advances the main looper a second, so posted list updates are laid out before rows are counted.
 */
package com.application.common.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.game.briscola.BTA;
import com.application.game.briscola.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.PrefKeys;

/** The device picker on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Gets the adapter's device for an address, then gives its shadow a name and a BluetoothClass
     * built from a major class constant, which decides whether the picker lists it.
     */
    private static BluetoothDevice device(BluetoothAdapter adapter, String mac, String name, int major) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        shadowOf(d).setBluetoothClass(new BluetoothClass(major));
        return d;
    }

    private static void idle() {
        // One second of looper time runs delayed and posted work, including RecyclerView layout,
        // so getChildCount reflects the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsPairedPhonesAndFoundDevicesAndReturnsTheChosenAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice phone = device(adapter, "00:11:22:33:44:01", "Phone", BluetoothClass.Device.Major.PHONE);
        BluetoothDevice headset = device(adapter, "00:11:22:33:44:02", "Headset", BluetoothClass.Device.Major.AUDIO_VIDEO);
        // Two bonded devices, but the paired list must show only the phone, so the audio/video
        // headset is left out.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(phone, headset)));
        // Not bonded, so it reaches the picker only through the ACTION_FOUND broadcast below.
        BluetoothDevice found = device(adapter, "00:11:22:33:44:03", "Laptop", BluetoothClass.Device.Major.COMPUTER);

        Activity activity = Robolectric.buildActivity(BTA.class).setup().get();
        idle();
        RecyclerView paired = (RecyclerView) activity.findViewById(R.id.bt_paired_devices);
        assertEquals(1, paired.getChildCount());
        assertEquals("Phone", ((TextView) paired.getChildAt(0).findViewById(R.id.bt_device_name)).getText().toString());

        // The scan button must start discovery, which the shadow adapter reports through
        // isDiscovering.
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Discovery ends after one device was found, so the new-devices list must hold just that
        // row and no close row.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        RecyclerView discovered = (RecyclerView) activity.findViewById(R.id.bt_new_devices);
        assertEquals(1, discovered.getChildCount());
        assertEquals("00:11:22:33:44:03", ((TextView) discovered.getChildAt(0).findViewById(R.id.bt_device_addr)).getText().toString());

        // Connect on the found row must finish the picker with RESULT_OK and that row's address
        // under DEVICE_ADDRESS_KEY.
        discovered.getChildAt(0).findViewById(R.id.bt_device_connect_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00:11:22:33:44:03", shadowOf(activity).getResultIntent().getStringExtra(PrefKeys.DEVICE_ADDRESS_KEY));
    }

    @Test
    public void closeRowReusedForADeviceShowsTheDeviceRow() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice late = device(adapter, "00:11:22:33:44:04", "Tablet", BluetoothClass.Device.Major.COMPUTER);
        Activity activity = Robolectric.buildActivity(BTA.class).setup().get();
        // the scan ends empty (a close row), then a device still reports itself
        activity.findViewById(R.id.button_scan).performClick();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, late));
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.bt_new_devices);
        RecyclerView.Adapter rows = list.getAdapter();
        // Two items: the late device is added after the close row instead of replacing it.
        assertEquals(2, rows.getItemCount());

        // the close row's holder bound again to the device, as a scrolling list does
        RecyclerView.ViewHolder holder = rows.createViewHolder(list, 0);
        // Binding position 0 first puts the holder in its close-row state; binding position 1 must
        // then reset the divider and the button label, and the assertions fail if any close-row
        // state survives.
        rows.bindViewHolder(holder, 0);
        rows.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.bt_divider1).getVisibility());
        assertEquals(activity.getString(R.string.bt_connect),
                ((TextView) holder.itemView.findViewById(R.id.bt_device_connect_button)).getText().toString());
    }

    @Test
    public void noPairedDeviceGivesACloseRowThatCancels() {
        // No bonded devices are set, so the paired list holds only the close row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Robolectric.buildActivity(BTA.class).setup().get();
        idle();
        RecyclerView paired = (RecyclerView) activity.findViewById(R.id.bt_paired_devices);
        // The only child is the close row; its button carries the close text instead of the
        // connect label.
        TextView button = (TextView) paired.getChildAt(0).findViewById(R.id.bt_device_connect_button);
        assertEquals(activity.getString(R.string.close_text_button), button.getText().toString());
        // Close must finish the picker with RESULT_CANCELED.
        button.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
