/*
 * Turns a list of found printer devices into rows for an AdapterView, one row per device showing
 * its name, port address and port type. Count, item and row all read the list at call time, and
 * getView reuses a row the view hands back instead of inflating a new one.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.scalelabel.mylabel.R;

import java.util.List;

/**
 * One row per found printer: name, address and port type. It shows the caller's list itself, so
 * the caller changes that list and then calls notifyDataSetChanged.
 */
public class PrinterDeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<CAPrinterDevice> printerDeviceList;

    public PrinterDeviceListAdapter(Context context, List<CAPrinterDevice> printerDeviceList) {
        this.context = context;
        // Only the reference is stored, and the adapter never changes the list itself.
        this.printerDeviceList = printerDeviceList;
    }

    @Override
    public int getCount() {
        return printerDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return printerDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a device when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only a null convertView inflates one; passing
        // parent with false gives the row the parent's layout params without attaching it, which
        // the AdapterView does itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_printer_device, parent, false);
        }
        // position is read against the list as it is now, so a change made without
        // notifyDataSetChanged can put rows and indexes out of step.
        CAPrinterDevice printerDevice = printerDeviceList.get(position);
        ((TextView) convertView.findViewById(R.id.textViewPrinterName)).setText(printerDevice.printer_name);
        ((TextView) convertView.findViewById(R.id.textViewPrinterAddress)).setText(printerDevice.port_address);
        ((TextView) convertView.findViewById(R.id.textViewPrinterPortType)).setText(printerDevice.port_type);
        return convertView;
    }
}
