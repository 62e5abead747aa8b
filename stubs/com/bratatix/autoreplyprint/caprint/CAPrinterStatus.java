// Stand-in for the printer SDK's printer status, reported by the simulated printers of
// com.bratatix.autoreplyprint.VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint.caprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;

/** The error status with its ERROR_* checks, as AutoReplyPrint.CP_PrinterStatus has them. */
public class CAPrinterStatus extends AutoReplyPrint.CP_PrinterStatus {
    public CAPrinterStatus(long errorStatus) {
        super(errorStatus, 0);
    }
}
