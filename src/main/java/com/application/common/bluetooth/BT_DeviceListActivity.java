/*
 * Lets the user pick a Bluetooth peer and returns its address to the caller through the activity
 * result. onCreate fills a paired-devices list from the adapter's bonded set, keeps a second list
 * for devices found by discovery, and registers deviceReceiver for found and discovery-finished
 * broadcasts. The scan button swaps which list is visible and starts discovery. deviceReceiver
 * adds each new unbonded device to newAdapter, and when discovery ends it sets the title or adds a
 * placeholder row. A row click or the discoverable button sets the result and finishes, and
 * onDestroy cancels discovery and unregisters the receiver.
 */
package com.application.common.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.application.game.briscola.R;
import unnamed.BluetoothDeviceInfo;
import unnamed.DeviceListAdapter;
import unnamed.DeviceUtils;
import unnamed.ItemClickListener;
import unnamed.ListViewController;
import unnamed.PrefKeys;

public class BT_DeviceListActivity extends AppCompatActivity {
    private static final String logTag = BT_DeviceListActivity.class.getSimpleName();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Two controller and adapter pairs: the paired ones are built from bonded devices in onCreate,
     * and the new ones are filled by deviceReceiver. Both share the same click listener.
     */
    private ListViewController pairedDevicesList;
    private ListViewController newDevicesList;
    private DeviceListAdapter pairedAdapter;
    private DeviceListAdapter newAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_device_list);  // Setup the window
        setResult(Activity.RESULT_CANCELED);    // Set result CANCELED in case the user backs out

        // Initialize the button for discoverable the device
        final Button discoverableBtn = (Button) findViewById(R.id.button_discoverable);

        // Initialize the button to perform device discovery
        View scanButton = findViewById(R.id.button_scan);
        // Clicks only arrive after onCreate returns, so when Bluetooth is on, bluetoothAdapter and
        // both list controllers are already assigned here. The paired title and list are hidden so
        // only the discovery list and the loader show. The button hides itself, so a scan starts
        // at most once per screen.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoaderVisible(true);
                showTitle(getString(R.string.bt_scanning));
                findViewById(R.id.title_paired_devices).setVisibility(View.GONE);
                pairedDevicesList.hideRecyclerView();
                newDevicesList.showData();

                // If we're already discovering, stop it
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }

                // Request discover from BluetoothAdapter
                bluetoothAdapter.startDiscovery();
                v.setVisibility(View.GONE);
            }
        });

        // load icon
        ImageView appIconView = (ImageView) findViewById(R.id.bt_wnd_icon);
        appIconView.setImageDrawable(DeviceUtils.getAppIcon(this));
        // The loader stays hidden except while a scan started by the scan button is running.
        setLoaderVisible(false);

        // fill-in button action
        discoverableBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent resIntent = new Intent();
                // The result carries a fixed marker string under DEVICE_ADDRESS_KEY with RESULT_OK
                // in place of a MAC address, so the same key is used whether a peer or this device
                // is chosen.
                resIntent.putExtra(PrefKeys.DEVICE_ADDRESS_KEY, "##@myself@##");
                setResult(Activity.RESULT_OK, resIntent);
                finish();
            }
        });

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null or disabled, Bluetooth can't be used
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // Finishing here skips the receiver registration below, so unregisterReceiver in
            // onDestroy throws IllegalArgumentException, which its catch absorbs.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Initialize device list click listener
        final ItemClickListener clickListener = new ItemClickListener() {
            // Shared by both lists, placeholder rows included. A row without an address ends the
            // activity with RESULT_CANCELED and no extras; any other row ends it with RESULT_OK
            // and the address under DEVICE_ADDRESS_KEY.
            @Override public void onItemClick(Object item) {
                final BluetoothDeviceInfo device = (BluetoothDeviceInfo) item;
                new StringBuilder("clickListener::item: ").append(device);

                // Cancel discovery because it's costly and we're about to connect
                bluetoothAdapter.cancelDiscovery();

                // Create the result Intent and include the MAC address
                if (!device.hasAddress()) {
                    // some errors appear, so quit from here...
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent resIntent = new Intent();
                    resIntent.putExtra(PrefKeys.DEVICE_ADDRESS_KEY, device.address);
                    setResult(Activity.RESULT_OK, resIntent);
                }
                finish();   // Finish things
            }
        };

        // Hide final captions
        findViewById(R.id.title_paired_devices).setVisibility(View.GONE);
        findViewById(R.id.title_new_devices).setVisibility(View.GONE);

        // compile list
        List<BluetoothDeviceInfo> pairedDeviceList = new ArrayList<>();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // Bonded devices are filtered by isPhoneOrPc. A non-empty bonded set whose members all
        // fail the filter therefore leaves the list empty with no placeholder. Only an empty
        // bonded set gets the "none paired" row, which is built with an empty address string.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(device);
                new StringBuilder("onCreate::device: ").append(deviceInfo);
                if (deviceInfo.isPhoneOrPc()) {
                    pairedDeviceList.add(deviceInfo);
                }
            }
        } else {
            // if there are no paired devices, add a message
           String noDevices = getResources().getText(R.string.bt_none_paired).toString();
            pairedDeviceList.add(new BluetoothDeviceInfo(noDevices, ""));
        }

        // Set up the lists for paired and discovered devices
        List<BluetoothDeviceInfo> newDeviceList = new ArrayList<>();

        pairedAdapter = new DeviceListAdapter(R.layout.bt_device_row, pairedDeviceList, clickListener);
        newAdapter = new DeviceListAdapter(R.layout.bt_device_row, newDeviceList, clickListener);

        pairedDevicesList = new ListViewController(this);
        pairedDevicesList.listener = clickListener;
        pairedDevicesList.setRecyclerView(findViewById(R.id.bt_paired_devices));
        pairedDevicesList.adapter = pairedAdapter;  // assign adapter as the last command
        pairedDevicesList.showData();               // show data

        // Discovered devices stay hidden until the scan finds something
        newDevicesList = new ListViewController(this);
        newDevicesList.listener = clickListener;
        newDevicesList.setRecyclerView(findViewById(R.id.bt_new_devices));
        newDevicesList.adapter = newAdapter;  // assign adapter as the last command
        // The discovery list starts hidden; the scan button and the first valid found device show
        // it.
        newDevicesList.hideRecyclerView();

        // Register for broadcasts when a device is discovered
        IntentFilter foundFilter =
                new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered under two filters, and one unregisterReceiver call in
        // onDestroy removes both registrations.
        registerReceiver(deviceReceiver, foundFilter);

        // Register for broadcasts when discovery has finished
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(deviceReceiver, filter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            // Discovery belongs to the whole adapter and would keep running after the activity
            // ends unless it is cancelled here.
            bluetoothAdapter.cancelDiscovery();
        }
        // Unregister broadcast listeners
        new StringBuilder("receiver: ").append(deviceReceiver);
        try {
            unregisterReceiver(deviceReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each broadcast registered in onCreate, so it may touch the views
     * and newAdapter directly.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String.format("onReceive: action=%s", action);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // discovery found a device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // skip already paired devices
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) { return; }

                // add to the list
                BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(device);
                String.format("onReceive: found device=%s", deviceInfo);

                String.format("onReceive: current list size: %d", newAdapter.items.size());
                boolean isDeviceNameValid = (deviceInfo.name != null && deviceInfo.name.length() > 0);
                // A device is listed only when it reports a non-empty name and hasAddress is true,
                // so nameless devices are dropped even when they have an address.
                if (isDeviceNameValid && deviceInfo.hasAddress()) {
                    newAdapter.addItem(deviceInfo);
                } else {
                    String.format("onReceive: WARN: invalid device data. Device not added to the list");
                }

                // show content
                int newSize = newAdapter.items.size();
                // showData is called only on the step from empty to one item. For example, the
                // first valid device makes the size 1 and reveals the list, and later additions
                // make it 2, 3 and so on without calling it again. An invalid first device leaves
                // the size at 0, so nothing is shown yet.
                if (newSize == 1) {
                    newDevicesList.showData();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // disable the loader
                setLoaderVisible(false);
                // check for  empty result
                if (newAdapter.items.size() == 0) {
                    // With nothing discovered, the title is hidden by the empty string and a "none
                    // found" row with an empty address is added so the list is not blank.
                    // Otherwise the title asks the user to select a device.
                    showTitle("");
                    CharSequence noDevices = getResources().getText(R.string.bt_none_found);
                    newAdapter.addItem(new BluetoothDeviceInfo(noDevices.toString(), ""));
                    newDevicesList.showData();

                } else {
                    showTitle(getString(R.string.bt_select_device));
                }
            }
        }
    };

    // service methods ***********************************************************************************************************************

    private void showTitle(String sTitle) {
        TextView wndTitle = (TextView) findViewById(R.id.bt_wnd_title);
        // A null or empty title hides the view instead of showing blank text; deviceReceiver
        // relies on this when discovery finds nothing.
        if (sTitle != null && sTitle.length() > 0) {
            wndTitle.setVisibility(View.VISIBLE);
            wndTitle.setText(sTitle);
        } else {
            wndTitle.setVisibility(View.GONE);
        }
    }
    private void setLoaderVisible(boolean visible) {
        View wndLoader = findViewById(R.id.bt_wnd_loader);
        wndLoader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
