/*
 * Supplies RecyclerView rows for a list of Bluetooth devices, each showing a name, an address and
 * a connect button. onCreateViewHolder inflates the layout given to the constructor and makes each
 * holder its button's click handler. onBindViewHolder stores the item in the holder, so a click
 * hands the device shown in that row to the ItemClickListener. An item with an empty address is
 * drawn as a close button with its divider hidden. addItem appends only devices not already in the
 * shared list, then refreshes every row.
 */
package unnamed;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.game.briscola.R;

import java.util.List;

/**
 * Provides views to RecyclerView with bluetooth device data
 *
 */
public class DeviceListAdapter extends RecyclerView.Adapter {

    @SuppressWarnings("unused")
    private static final String TAG = DeviceListAdapter.class.getSimpleName();

    /**
     * The caller's list is kept as passed, so the items addItem adds appear in the caller's list
     * as well.
     */
    public List<BluetoothDeviceInfo> items; // data set

    /**
     * Inflated for every row. It must contain the four view ids looked up in DeviceViewHolder.
     */
    private int layoutResId = 0;
    private ItemClickListener listener = null; // connect button listener

    public DeviceListAdapter(int resource, List<BluetoothDeviceInfo> objects,
                             ItemClickListener listener) {
        this.items = objects;
        this.layoutResId = resource;
        this.listener = listener;

        String.format("new(): attached %d elements", objects.size());
    }

    /**
     * Implements a simple ViewHolder pattern
     */
    public final class DeviceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView nameView;
        final TextView addressView;
        final View divider;
        final View connectButton; // Use a button-like widget for clicking
        /**
         * Replaced on every bind because holders are recycled; onClick reads it to report the
         * device the row shows now.
         */
        BluetoothDeviceInfo device;

        public DeviceViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.bt_device_name);
            addressView = (TextView) view.findViewById(R.id.bt_device_addr);
            divider = view.findViewById(R.id.bt_divider1);
            connectButton = view.findViewById(R.id.bt_device_connect_button);
            // Only the button is wired. Taps elsewhere in the row do nothing.
            connectButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {

            // Without a listener, clicks are ignored.
            if (listener != null) {
                listener.onItemClick(device);
            }
        }
    }

    /**
     * Creates views from view holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {

        DeviceViewHolder holder = (DeviceViewHolder) viewHolder; // cast
        BluetoothDeviceInfo item = items.get(index);
        holder.device = item;

        String.format("bind(): item=%s", item);

        // Bind values to views
        holder.nameView.setText(item.name);
        holder.addressView.setText(item.address);

        // An item without address acts as a close button
        if (item.address.length() == 0) {
            // A row without an address closes the list instead of connecting. Its button text
            // comes from the close_text_button string.
            holder.divider.setVisibility(View.GONE);

            Resources res = holder.itemView.getResources();
            String close_button_text = res.getString(R.string.close_text_button);
            TextView buttonView = (TextView) holder.connectButton;
            buttonView.setText(close_button_text);
        } else {
            // A recycled close row becomes a device row again
            holder.divider.setVisibility(View.VISIBLE);
            ((TextView) holder.connectButton).setText(R.string.bt_connect);
        }
    }

    /**
     * Creates view holder for data views
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies the layout's parameters.
        View view = from.inflate(layoutResId, parent, false);
        DeviceViewHolder vh = new DeviceViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Adds new item to array
     */
    public final void addItem(BluetoothDeviceInfo item) {

        String.format("add: data size: %d, item=%s", items.size(), item);

        // contains() uses BluetoothDeviceInfo.equals, so a device found again with the same name,
        // address and class is dropped. notifyDataSetChanged rebinds all rows, not just the new
        // one.
        if (!items.contains(item)) {
            items.add(item);
            notifyDataSetChanged();
        }
    }
}
