// Stand-in for the printer SDK, which drives real printers through a native library that cannot be
// had here. This class simulates the printers themselves: no device is ever opened.
package com.bratatix.autoreplyprint;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulated printer. The printers are read from the system property autoreplyprint.printers,
 * entries "name,port_type,port_address,dpi,widthMM" separated by ';'. The error status every
 * printer reports is the number in autoreplyprint.error_status (default 0), and what they print is
 * written as PNG files into the folder autoreplyprint.output (default java.io.tmpdir/autoreplyprint).
 */
public class VirtualPrinter {
    public static final String DEFAULT_PRINTERS =
            "Virtual NET Printer,net,vprinter-net:9100,203,72;Virtual COM Printer,com,/dev/ttyS1,300,48";

    public final String name, portType, portAddress;
    public final int dpi, widthMM;

    private static final Map<Pointer, VirtualPrinter> opened = new HashMap<>();
    private static long nextHandle = 1;
    private static int fileCount = 0;

    private VirtualPrinter(String[] f) {
        name = f[0].trim();
        portType = f[1].trim();
        portAddress = f[2].trim();
        dpi = Integer.parseInt(f[3].trim());
        widthMM = Integer.parseInt(f[4].trim());
    }

    public static List<VirtualPrinter> all() {
        List<VirtualPrinter> list = new ArrayList<>();
        for (String entry : System.getProperty("autoreplyprint.printers", DEFAULT_PRINTERS).split(";")) {
            if (!entry.trim().isEmpty()) list.add(new VirtualPrinter(entry.split(",")));
        }
        return list;
    }

    public static VirtualPrinter find(String portType, String portAddress) {
        for (VirtualPrinter p : all()) {
            if (p.portType.equals(portType) && p.portAddress.equals(portAddress)) return p;
        }
        return null;
    }

    public static long errorStatus() {
        return Long.decode(System.getProperty("autoreplyprint.error_status", "0"));
    }

    public int widthDots() {
        return (int) Math.round(widthMM * dpi / 25.4);
    }

    public static synchronized Pointer open(VirtualPrinter printer) {
        Pointer handle = new Pointer(nextHandle++);
        opened.put(handle, printer);
        return handle;
    }

    public static synchronized void close(Pointer handle) {
        opened.remove(handle);
    }

    /** The printer behind an open handle, or null. */
    public static synchronized VirtualPrinter of(Pointer handle) {
        return handle == null ? null : opened.get(handle);
    }

    /** Writes a printed page as the next PNG file named prefix-N.png in the output folder. */
    public static synchronized File writePng(Bitmap page, String prefix) {
        File dir = new File(System.getProperty("autoreplyprint.output",
                new File(System.getProperty("java.io.tmpdir"), "autoreplyprint").getPath()));
        dir.mkdirs();
        File file;
        do {
            file = new File(dir, prefix + "-" + (++fileCount) + ".png");
        } while (file.exists());
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
