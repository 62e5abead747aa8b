// Stand-in for the printer SDK's printer device description, used with the simulated printers of
// com.bratatix.autoreplyprint.VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint.caprint;

import org.json.JSONObject;

import java.util.List;

public class CAPrinterDevice {
    public String printer_name = "";
    public String port_type = "";
    public String port_address = "";
    public int comBaudrate = 115200;
    public int comFlowControl = 0;

    public CAPrinterDevice(String printer_name, String port_type, String port_address) {
        this.printer_name = printer_name;
        this.port_type = port_type;
        this.port_address = port_address;
    }

    /** The device as one string that fromUidString turns back into it; "" for null. */
    public static String toUidString(CAPrinterDevice device) {
        if (device == null) return "";
        try {
            return new JSONObject().put("printer_name", device.printer_name).put("port_type", device.port_type)
                    .put("port_address", device.port_address).put("comBaudrate", device.comBaudrate)
                    .put("comFlowControl", device.comFlowControl).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The device of a uid string; null for an empty or bad one. */
    public static CAPrinterDevice fromUidString(String uid) {
        try {
            JSONObject o = new JSONObject(uid);
            CAPrinterDevice device = new CAPrinterDevice(o.getString("printer_name"), o.getString("port_type"), o.getString("port_address"));
            device.comBaudrate = o.getInt("comBaudrate");
            device.comFlowControl = o.getInt("comFlowControl");
            return device;
        } catch (Exception e) {
            return null;
        }
    }

    public static int indexOfPrinterByPort(List<CAPrinterDevice> devices, String port_type, String port_address) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).port_type.equals(port_type) && devices.get(i).port_address.equals(port_address)) return i;
        }
        return -1;
    }

    public static boolean isPortEqual(CAPrinterDevice a, CAPrinterDevice b) {
        return a != null && b != null && a.port_type.equals(b.port_type) && a.port_address.equals(b.port_address);
    }
}
