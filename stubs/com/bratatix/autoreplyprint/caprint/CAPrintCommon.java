// Stand-in for the printer SDK's print functions, which print on the simulated printers of
// com.bratatix.autoreplyprint.VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint.caprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bratatix.autoreplyprint.VirtualPrinter;

public class CAPrintCommon {
    /** The connected printer's printable width and DPI, or null when none is connected. */
    public static CAPrinterResolution getPrinterResolution(CAPrinterConnector connector) {
        VirtualPrinter p = VirtualPrinter.of(connector.getCurrentPrinterHandle());
        return p == null ? null : new CAPrinterResolution(p.widthMM, p.dpi);
    }

    /** The connected printer's status, or null when none is connected. */
    public static CAPrinterStatus getPrinterStatus(CAPrinterConnector connector) {
        return VirtualPrinter.of(connector.getCurrentPrinterHandle()) == null ? null : new CAPrinterStatus(VirtualPrinter.errorStatus());
    }

    /**
     * Prints the bitmap on the printer's width, placed by alignment (0 left, 1 center, 2 right),
     * and writes the page as a PNG. Fails when no printer is connected or the printer has an
     * error. The other settings change nothing on a simulated page.
     */
    public static boolean printBitmap(CAPrinterConnector connector, Bitmap bitmap, int binaryzationMethod, int compressionMethod,
                                      int paperType, int printAlignment, int printSpeed, int printDensity, boolean kickDrawer,
                                      int feedPaper, int cutPaper, int printerKickDrawer) {
        VirtualPrinter p = VirtualPrinter.of(connector.getCurrentPrinterHandle());
        if (p == null || bitmap == null || VirtualPrinter.errorStatus() != 0) return false;
        Bitmap page = Bitmap.createBitmap(Math.max(p.widthDots(), bitmap.getWidth()), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        int left = printAlignment == 1 ? (page.getWidth() - bitmap.getWidth()) / 2 : printAlignment == 2 ? page.getWidth() - bitmap.getWidth() : 0;
        canvas.drawBitmap(bitmap, left, 0, null);
        return VirtualPrinter.writePng(page, "print") != null;
    }
}
