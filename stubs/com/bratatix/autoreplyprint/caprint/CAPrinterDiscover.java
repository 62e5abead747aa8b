// Stand-in for the printer SDK's printer discovery, which finds the simulated printers of
// com.bratatix.autoreplyprint.VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint.caprint;

import com.bratatix.autoreplyprint.VirtualPrinter;

/** Discovery runs on its own thread and calls the listeners from there. */
public class CAPrinterDiscover {
    public interface OnPrinterDiscoveredListener {
        void onPrinterDiscovered(CAPrinterDevice printerDevice);
    }

    public interface OnPrinterDiscoverThreadListener {
        void onPrinterDiscoverThreadStarted();
        void onPrinterDiscoverThreadFinished();
    }

    private OnPrinterDiscoveredListener discoveredListener;
    private OnPrinterDiscoverThreadListener threadListener;
    private volatile boolean discovering;
    private volatile boolean stop;
    private Thread thread;

    public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener listener) {
        this.discoveredListener = listener;
    }

    public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener listener) {
        this.threadListener = listener;
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public synchronized void startDiscover() {
        if (discovering) return;
        discovering = true;
        stop = false;
        final OnPrinterDiscoveredListener found = discoveredListener;
        final OnPrinterDiscoverThreadListener events = threadListener;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (events != null) events.onPrinterDiscoverThreadStarted();
                for (VirtualPrinter p : VirtualPrinter.all()) {
                    try {
                        Thread.sleep(50); // a printer answers after a while
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (stop) break;
                    if (found != null) found.onPrinterDiscovered(new CAPrinterDevice(p.name, p.portType, p.portAddress));
                }
                discovering = false;
                if (events != null) events.onPrinterDiscoverThreadFinished();
            }
        });
        thread.start();
    }

    /** Stops the search and returns once its thread has ended. */
    public synchronized void stopDiscover() {
        stop = true;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
    }
}
