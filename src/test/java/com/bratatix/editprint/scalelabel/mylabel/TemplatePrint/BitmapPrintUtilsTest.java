/*
 * Robolectric tests that open the editor on a template of two labels side by side and press its
 * Print button. They point the system property autoreplyprint.output at a temporary folder and
 * check the PNG files that appear there. Printing finishes off the test thread, so waitFor idles
 * the main looper and sleeps until the progress dialog, a toast or the dialog's text shows the
 * outcome. The selected printer and system properties are set before each print and undone in
 * tearDown.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.common.dslabel.DSItemRect;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.TemplateEdit.EditTemplateActivity;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 16: Print in the editor prints the template's papers on the selected (stand-in) printer. */
@RunWith(RobolectricTestRunner.class)
public class BitmapPrintUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // printerConnector is static, so a connection opened by one test would otherwise still be
        // open in the next.
        PrinterConnectorInstance.printerConnector.disconnectPrinter();
        System.clearProperty("autoreplyprint.output");
        System.clearProperty("autoreplyprint.error_status");
    }

    /** The editor on two 24 x 20 mm labels side by side, each a black 10 mm square, printed twice. */
    private static EditTemplateActivity openTemplate(Context ctx, int dpi) {
        DSPageView page = new DSPageView(ctx);
        EPLPageLayout layout = new EPLPageLayout(50, 20);
        layout.m_labelColumnCount = 2;
        layout.m_labelColumnSpacing = 2;
        layout.fixupTemplateSize();
        EPLPageData data = new EPLPageData();
        data.m_printCopies = 2;
        page.m_pageData = data;
        page.m_pageLayout = layout;
        page.m_dpi = dpi;
        page.m_mmw = layout.m_templateWidth;
        page.m_mmh = layout.m_templateHeight;
        DSItemRect rect = new DSItemRect(ctx);
        rect.m_mmx = rect.m_mmy = 2;
        rect.m_mmw = rect.m_mmh = 10;
        page.addChildItemView(rect);
        TemplateItem item = new TemplateItem(0, new TemplatePath("LocalTemplates", "AllUser", TemplatePath.getTemplateDeviceFromDpi(dpi), "Default", "T1"),
                new TemplateForm(EPLUtils.serializePageViewToJsonString(page)));
        Intent intent = new Intent(ctx, EditTemplateActivity.class).putExtra("Extra_TemplateItem", item);
        return Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds, so that
     * callbacks posted from the print work can run. The final assertion fails if the condition is
     * still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void job16_printsEveryLabelAndRefusesAnotherDpi() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File out = tmp.newFolder();
        System.setProperty("autoreplyprint.output", out.getPath());
        // Saved in the app settings, which is where the editor's print finds the printer.
        // Alignment is set to 0.
        AppSettings.setConnectActivitySelectedPrinter(ctx, new CAPrinterDevice("Virtual NET Printer", "net", "vprinter-net:9100"));
        AppSettings.setPrintOptionPrintAlignment(ctx, 0);

        openTemplate(ctx, 203).findViewById(R.id.llPrint).performClick();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !progress.isShowing());
        File[] pages = out.listFiles();
        // Both labels and both copies leave exactly one PNG file.
        assertEquals(1, pages.length);
        Bitmap printed = BitmapFactory.decodeStream(new java.io.FileInputStream(pages[0]));
        assertEquals(575, printed.getWidth()); // the printer's 72 mm at 203 dpi
        assertEquals(160, printed.getHeight()); // the paper's 20 mm
        double k = 203 / 25.4;
        // The second label starts at 24 + 2 = 26 mm. 7 mm lies inside each label's square, which
        // spans 2 to 12 mm, and 14 mm lies outside it. For example, (26 + 7) × 7.99 ≈ 263 px is
        // black.
        for (double labelX : new double[]{0, 26}) {
            assertEquals(Color.BLACK, printed.getPixel((int) ((labelX + 7) * k), (int) (7 * k)));
            assertEquals(Color.WHITE, printed.getPixel((int) ((labelX + 14) * k), (int) (7 * k)));
        }

        // A template made at 300 dpi does not match the 203 dpi printer, so only the hint toast
        // appears and no second file is written.
        openTemplate(ctx, 300).findViewById(R.id.llPrint).performClick();
        String hint = ctx.getString(R.string.print_utils_TemplateDPINotEqualToPrinterDPIHint);
        waitFor(() -> hint.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, out.listFiles().length);
    }

    @Test
    public void job16_aPrinterInErrorIsWaitedForUntilCancelled() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File out = tmp.newFolder();
        System.setProperty("autoreplyprint.output", out.getPath());
        // 0x04 is the bit that CP_PrinterStatus reads as ERROR_NOPAPER.
        System.setProperty("autoreplyprint.error_status", "0x04");
        AppSettings.setConnectActivitySelectedPrinter(ctx, new CAPrinterDevice("Virtual NET Printer", "net", "vprinter-net:9100"));

        openTemplate(ctx, 203).findViewById(R.id.llPrint).performClick();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View layout = progress.findViewById(android.R.id.custom);
        TextView info = find(layout, TextView.class, false);
        String noPaper = "[" + ctx.getString(R.string.print_utils_ERROR_NOPAPER) + "]";
        // The progress text ends with the bracketed no-paper message while the print waits for the
        // printer. Pressing the dialog's button cancels, after which the text reads the cancel
        // message and no page has been written.
        waitFor(() -> info.getText().toString().endsWith(noPaper));
        find(layout, Button.class, true).performClick();
        waitFor(() -> !progress.isShowing());
        assertEquals(ctx.getString(R.string.print_utils_UserCanceled), info.getText().toString());
        assertEquals(0, out.listFiles().length);
    }

    /** The first view of that type in the tree (a Button is a TextView too: skipped unless asked for). */
    private static <T extends View> T find(View v, Class<T> type, boolean button) {
        if (type.isInstance(v) && (button || !(v instanceof Button))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, button);
            if (found != null) return found;
        }
        return null;
    }
}
