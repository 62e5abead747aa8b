// Stand-in for the printer SDK's printer connection, which connects to the simulated printers of
// com.bratatix.autoreplyprint.VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint.caprint;

import com.bratatix.autoreplyprint.VirtualPrinter;
import com.sun.jna.Pointer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds at most one printer, connecting or connected. Every change of state is told to the
 * registered listeners, from the thread that made it.
 */
public class CAPrinterConnector {
    public interface ConnectionStatusChangedInterface {
        void onConnectionStatusChanged();
    }

    private final CopyOnWriteArrayList<ConnectionStatusChangedInterface> listeners = new CopyOnWriteArrayList<>();
    private volatile CAPrinterDevice currentDevice;
    private volatile Pointer currentHandle;
    private volatile boolean connecting;

    public void registerConnectionStatusChangedEvent(ConnectionStatusChangedInterface listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterConnectionStatusChangedEvent(ConnectionStatusChangedInterface listener) {
        listeners.remove(listener);
    }

    public boolean isCurrentConnectingPrinter() {
        return connecting;
    }

    public boolean isCurrentConnectedPrinter() {
        return currentHandle != null;
    }

    /** The printer connecting or connected, or null. */
    public CAPrinterDevice getCurrentPrinterDevice() {
        return currentDevice;
    }

    public Pointer getCurrentPrinterHandle() {
        return currentHandle;
    }

    /** Starts connecting and returns; the result comes through the status event. */
    public void connectPrinterAsync(final CAPrinterDevice device) {
        if (!beginConnect(device)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                finishConnect(device);
            }
        }).start();
    }

    /** Connects and returns when connected or failed. */
    public void connectPrinterSync(CAPrinterDevice device) {
        if (beginConnect(device)) finishConnect(device);
    }

    public void disconnectPrinter() {
        synchronized (this) {
            if (currentDevice == null) return;
            VirtualPrinter.close(currentHandle);
            currentHandle = null;
            currentDevice = null;
            connecting = false;
        }
        fireStatusChanged();
    }

    private boolean beginConnect(CAPrinterDevice device) {
        if (device == null) return false;
        disconnectPrinter();
        synchronized (this) {
            currentDevice = device;
            connecting = true;
        }
        fireStatusChanged();
        return true;
    }

    private void finishConnect(CAPrinterDevice device) {
        try {
            Thread.sleep(100); // opening a port takes a while
        } catch (InterruptedException ignored) {
        }
        VirtualPrinter printer = VirtualPrinter.find(device.port_type, device.port_address);
        synchronized (this) {
            if (currentDevice != device) return; // disconnected meanwhile
            connecting = false;
            if (printer != null) {
                currentHandle = VirtualPrinter.open(printer);
            } else {
                currentDevice = null;
            }
        }
        fireStatusChanged();
    }

    private void fireStatusChanged() {
        for (ConnectionStatusChangedInterface listener : listeners) {
            listener.onConnectionStatusChanged();
        }
    }
}
