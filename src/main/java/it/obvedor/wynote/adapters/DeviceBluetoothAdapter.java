/*
 * Shows Bluetooth devices with address, name and a bonded or unbonded icon. Tapping a row makes it
 * the single selected row and repaints the old and new rows. The tapped view is then passed to the
 * handler given at construction. addItem appends devices as they are found, skipping any whose
 * address is already listed, so repeated discovery results do not duplicate rows.
 */
package it.obvedor.wynote.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;

import java.util.ArrayList;

public class DeviceBluetoothAdapter extends RecyclerView.Adapter<DeviceBluetoothAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<BluetoothDevice> mDevices;
    private final View.OnClickListener handler;
    /**
     * Position of the tapped device; -1 until the first tap.
     */
    private int selected;

    public DeviceBluetoothAdapter(Context ctx, ArrayList<BluetoothDevice> mDevices, View.OnClickListener handler) {
        this.mContext = ctx;
        this.handler = handler;
        this.mDevices = mDevices;
        selected = -1;
    }

    /**
     * Returns null while nothing is selected or when the stored position is out of range.
     */
    public BluetoothDevice getSelecteItem() {
        if (getSelected() >= 0 && getSelected() < getItemCount())
            return getItem(getSelected());
        return null;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Only stores the value; callers outside onClick must refresh the affected rows themselves.
     */
    public void setSelected(int position) {
        this.selected = position;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public BluetoothDevice getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return mDevices.get(position);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_adapter_view, parent, false);

        // Sizes each row to the parent's current width, so the parent must already be measured for
        // rows to span the list.
        view.setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BluetoothDevice device = getItem(position);
        if (device != null) {
            holder.txtDeviceMac.setText(device.getAddress());
            holder.txtDeviceNome.setText(device.getName());
            holder.row.setOnClickListener(this);
            holder.row.setTag(position);
            // The icon is chosen from the bond state read at bind time, so a device bonded later
            // shows the new icon only after its row is rebound.
            holder.bounded.setImageDrawable(
                    mContext.getResources().getDrawable(device.getBondState() == BluetoothDevice.BOND_BONDED ? R.drawable.ic_blt_con : R.drawable.ic_blt_dis, mContext.getTheme()));
            holder.row.setBackgroundColor(
                    WynoteController.getColor(
                            position == getSelected() ? R.color.selectRow : R.color.transparent,
                            mContext));
        }
    }

    @Override
    public void onClick(View view) {
        // The old position is read before it is overwritten so that row can be repainted without
        // its highlight.
        int old = getSelected();
        setSelected((Integer) view.getTag());
        notifyItemChanged(old);
        notifyItemChanged(getSelected());
        // The handler runs after the selection is updated, so it can call getSelecteItem for the
        // device just tapped; it is called without a null check, so a handler must be supplied.
        handler.onClick(view);
    }

    // Adds the device unless one with the same address is already listed
    public void addItem(BluetoothDevice device) {
        boolean contains = false;
        for (BluetoothDevice d : mDevices) {
            if (device.getAddress().equals(d.getAddress())) {
                contains = true;
                break;
            }
        }

        // A full refresh is used after the append, so all rows are rebound even though only one
        // was added.
        if (!contains) {
            mDevices.add(device);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDeviceMac;
        private final AppCompatTextView txtDeviceNome;
        private final ImageView bounded;
        private final LinearLayout row;

        ViewHolder(View view) {
            super(view);
            txtDeviceMac = view.findViewById(R.id.tvDeviceAddress);
            txtDeviceNome = view.findViewById(R.id.tvDeviceName);
            row = view.findViewById(R.id.llHome);
            bounded = view.findViewById(R.id.imgBounded);
        }
    }
}
