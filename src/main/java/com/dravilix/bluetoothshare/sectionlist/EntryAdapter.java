/*
 * Adapts Item rows to two layouts: headers from SectionItem and device rows from EntryItem.
 * getItemViewType splits them so a recycled view always matches its row's kind. The pair button of
 * each device row reports its position to the listener set by setListener, and does nothing while
 * that listener is unset.
 */
package com.dravilix.bluetoothshare.sectionlist;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravilix.bluetoothshare.R;

import java.util.ArrayList;

/**
 * Shows the section headers and the device rows; each device row has a button that pairs or
 * unpairs the device through the listener.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

    /**
     * Receives the list position of the row whose pair button was clicked.
     */
    public interface OnPairButtonClickListener {
        void onPairButtonClick(int position);
    }

    private final LayoutInflater inflater;
    private OnPairButtonClickListener listener;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        // Resource 0 because getView inflates each layout itself.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnPairButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for headers and 1 for devices; with two view types, the ListView hands back only a
        // convertView of the same kind, so getView can reuse it without checking.
        return getItem(position).isSection() ? 0 : 1;
    }

    // Headers are not clickable.
    @Override
    public boolean isEnabled(int position) {
        // Disabled rows get no item clicks, so only device rows can be selected.
        return !getItem(position).isSection();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        if (item.isSection()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.list_item_section_text))
                    .setText(((SectionItem) item).getTitle());
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_entry, parent, false);
        }
        BluetoothDevice device = ((EntryItem) item).device;
        ((TextView) convertView.findViewById(R.id.list_item_entry_title)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.list_item_entry_summary)).setText(device.getAddress());
        Button pairButton = (Button) convertView.findViewById(R.id.list_item_entry_pair);
        // The button text follows the bond state read at bind time: bonded shows the unpair text,
        // any other state shows the pair text.
        pairButton.setText(device.getBondState() == BluetoothDevice.BOND_BONDED
                ? R.string.unpair : R.string.pair);
        // Set again on each bind, because a reused row would otherwise report the position it was
        // first built for.
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPairButtonClick(position);
                }
            }
        });
        return convertView;
    }
}
