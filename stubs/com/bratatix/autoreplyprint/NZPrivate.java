// Stand-in for the printer SDK's private native functions, simulating the printers of
// VirtualPrinter. Only the members the app calls are here.
package com.bratatix.autoreplyprint;

import com.sun.jna.Pointer;

public class NZPrivate {
    public static final NZPrivate INSTANCE = new NZPrivate();

    /** Asks the port's pending status queries to end (1) or lets them run (0). A simulated query
     * never waits, so there is nothing to end. */
    public void CP_Pos_SetExitQueryCmd(Pointer handle, int exit) {
    }
}
