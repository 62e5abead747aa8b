// Stand-in for the printer SDK's native port and printer functions, simulating the printers of
// VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

public class AutoReplyPrint {
    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    public boolean CP_Port_IsOpened(Pointer handle) {
        return VirtualPrinter.of(handle) != null;
    }

    public boolean CP_Port_IsConnectionValid(Pointer handle) {
        return VirtualPrinter.of(handle) != null;
    }

    public boolean CP_Printer_GetPrinterStatusInfo(Pointer handle, LongByReference errorStatus, LongByReference infoStatus, LongByReference timestamp) {
        if (VirtualPrinter.of(handle) == null) return false;
        errorStatus.setValue(VirtualPrinter.errorStatus());
        infoStatus.setValue(0);
        timestamp.setValue(System.currentTimeMillis());
        return true;
    }

    /** The printer reports the page as printed when it has no error. */
    public boolean CP_Pos_QueryPrintResult(Pointer handle, int timeoutMs) {
        return VirtualPrinter.of(handle) != null && VirtualPrinter.errorStatus() == 0;
    }

    /** Prints a page with the printer's name, port, firmware, DPI and width. */
    public boolean CP_Pos_PrintSelfTestPage(Pointer handle) {
        VirtualPrinter p = VirtualPrinter.of(handle);
        if (p == null) return false;
        int width = p.widthDots();
        float line = p.dpi / 8f;
        String[] lines = {"SELF TEST", p.name, p.portType + ": " + p.portAddress,
                "Firmware: " + CP_Printer_GetPrinterFirmwareVersion_Helper.GetPrinterFirmwareVersion(handle),
                "DPI: " + p.dpi, "Width: " + p.widthMM + "mm"};
        Bitmap page = Bitmap.createBitmap(width, (int) (line * (lines.length + 1)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(line * 0.7f);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], line / 4, line * (i + 1), paint);
        }
        return VirtualPrinter.writePng(page, "selftest") != null;
    }

    public static class CP_Printer_GetPrinterFirmwareVersion_Helper {
        public static String GetPrinterFirmwareVersion(Pointer handle) {
            return VirtualPrinter.of(handle) == null ? "" : "VP-1.0.0";
        }
    }

    /** Error bits of the printer's error status. */
    public static class CP_PrinterStatus {
        private final long errorStatus;

        public CP_PrinterStatus(long errorStatus, long infoStatus) {
            this.errorStatus = errorStatus;
        }

        public long errorStatus() { return errorStatus; }
        public boolean ERROR_CUTTER() { return (errorStatus & 0x01) != 0; }
        public boolean ERROR_FLASH() { return (errorStatus & 0x02) != 0; }
        public boolean ERROR_NOPAPER() { return (errorStatus & 0x04) != 0; }
        public boolean ERROR_VOLTAGE() { return (errorStatus & 0x08) != 0; }
        public boolean ERROR_MARKER() { return (errorStatus & 0x10) != 0; }
        public boolean ERROR_ENGINE() { return (errorStatus & 0x20) != 0; }
        public boolean ERROR_OVERHEAT() { return (errorStatus & 0x40) != 0; }
        public boolean ERROR_COVERUP() { return (errorStatus & 0x80) != 0; }
        public boolean ERROR_MOTOR() { return (errorStatus & 0x100) != 0; }
    }
}
