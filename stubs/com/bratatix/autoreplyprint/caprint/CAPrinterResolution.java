// Stand-in for the printer SDK's printer resolution, reported by the simulated printers of
// com.bratatix.autoreplyprint.VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint.caprint;

public class CAPrinterResolution {
    private final int widthMM;
    private final double dpi;

    public CAPrinterResolution(int widthMM, double dpi) {
        this.widthMM = widthMM;
        this.dpi = dpi;
    }

    /** Printable width in millimetres. */
    public int getWidthMM() {
        return widthMM;
    }

    public double getDPI() {
        return dpi;
    }
}
