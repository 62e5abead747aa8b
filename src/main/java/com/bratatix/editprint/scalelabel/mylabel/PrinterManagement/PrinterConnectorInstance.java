package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;

/**
 * The one printer connection the whole app shares: the connect screen, the settings page and
 * printing all use it.
 */
public class PrinterConnectorInstance {
    public static final CAPrinterConnector printerConnector = new CAPrinterConnector();
}
