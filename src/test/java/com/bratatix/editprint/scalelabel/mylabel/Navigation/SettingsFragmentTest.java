/*
 * Tests the Settings page as hosted by the launcher's bottom navigation, together with the
 * activities its rows start. It covers printer search, connect, self-test and disconnect; print
 * and more options surviving a restart of their activity; the live printer line; and the version
 * and help dialogs in English and Chinese. Every activity built here is recorded in started, so
 * tearDown can pause, stop and destroy it. tearDown also disconnects the static printer connector
 * and clears the output property, because both outlive a single test. open() clicks a row, takes
 * the intent that click started and builds that activity with it, while waitFor polls for results
 * that arrive off the main thread.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;


import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.editprint.scalelabel.mylabel.MainActivity;
import com.bratatix.editprint.scalelabel.mylabel.Options.MoreOptionsActivity;
import com.bratatix.editprint.scalelabel.mylabel.Options.PrintOptionsActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-20: the Settings page, hosted as the launcher hosts it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * A per-test folder that job17 points the printer output at, so the self-test page image lands
     * there.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds every controller built by the test so tearDown can shut each one down. Tests that
     * destroy a controller themselves remove it from this list first, so it is not destroyed
     * twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The fragment from the latest openSettings call, used by open and dialogText.
     */
    private SettingsFragment settings;

    @After
    public void tearDown() {
        // The printer connector is a static field, so a connection left open by one test would
        // otherwise carry into the next.
        PrinterConnectorInstance.printerConnector.disconnectPrinter();
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Clears the output folder property set in job17 so it does not carry into later tests.
        System.clearProperty("autoreplyprint.output");
    }

    /**
     * Builds and sets up the launcher, switches to Settings and idles the looper so the fragment
     * transaction has run. It then keeps the fragment and returns its view.
     */
    private View openSettings() {
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class);
        started.add(host.setup());
        ((BottomNavigationView) host.get().findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
        settings = (SettingsFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return settings.requireView();
    }

    /** Clicks a Settings row and starts the activity it asks for. */
    private <T extends android.app.Activity> ActivityController<T> open(int row, Class<T> type) {
        settings.requireView().findViewById(row).performClick();
        // If the click started no activity, this intent is null and the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the intent from the clicked row, so it sees the same extras
        // it would get in the app.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, so work
     * finished on background threads can post its result. That allows about 5 seconds in total
     * before the test fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void job17_searchConnectComPrinterSelfTestDisconnect() throws Exception {
        File out = tmp.newFolder();
        // Points the output property at the temporary folder; the self-test page later shows up
        // there as exactly one image file.
        System.setProperty("autoreplyprint.output", out.getPath());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, opening the connect screen shows the enable-GPS hint and lists no devices.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openSettings();
        ConnectPrinterActivity a = open(R.id.linearLayoutPrinter, ConnectPrinterActivity.class).get();
        ListView list = a.findViewById(R.id.listViewPrinterDevice);
        assertEquals(a.getString(R.string.ConnectPrinterActivity_enable_gps_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View search = a.findViewById(R.id.btnSearchPrinter);
        search.performClick();
        // The search counts as done when two devices are listed and the search button is visible
        // again; the second entry must be the COM device.
        waitFor(() -> list.getCount() == 2 && search.getVisibility() == View.VISIBLE);
        assertEquals("com", ((CAPrinterDevice) list.getItemAtPosition(1)).port_type);

        // Clicking the COM device opens a dialog for its serial settings, whose baud rate starts
        // at 115200.
        list.performItemClick(null, 1, 1);
        AlertDialog comDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Spinner baudrate = comDialog.findViewById(R.id.spinnerComBaudrate);
        assertEquals("115200", baudrate.getSelectedItem().toString());
        // Spinner position 3 is saved as 9600 baud, as the assertion below shows; the saved flow
        // control of 2 is not set by this test.
        baudrate.setSelection(3);
        comDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.findViewById(R.id.layoutConnectedPrinter).getVisibility() == View.VISIBLE);
        CAPrinterDevice saved = AppSettings.getConnectActivitySelectedPrinter(a);
        assertEquals(9600, saved.comBaudrate);
        assertEquals(2, saved.comFlowControl);
        String info = text(a.getWindow().getDecorView(), R.id.textViewPrinterInfo);
        // The info line must contain the firmware version, a 48 mm width and 300 DPI; if it does
        // not, the full text is the failure message.
        assertTrue(info, info.contains("VP-1.0.0") && info.contains(": 48mm") && info.contains(": 300"));

        // the printer's 300 DPI differs from the default 203: taking it makes it the default
        AlertDialog dpiPrompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be a new one rather than the COM dialog, which proves that
        // connecting raised the DPI prompt.
        assertNotSame(comDialog, dpiPrompt);
        dpiPrompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, AppSettings.getOptionDefaultTemplateDPI(a));

        a.findViewById(R.id.btnPrintSelfTestPage).performClick();
        // The self-test must write exactly one file. For its width, 48 mm is 48 / 25.4 = 1.89
        // inches, and 1.89 × 300 dots comes to about 566.9, given as 567.
        File[] pages = out.listFiles();
        assertEquals(1, pages.length);
        assertEquals(567, BitmapFactory.decodeStream(new FileInputStream(pages[0])).getWidth()); // 48 mm at 300 DPI

        a.findViewById(R.id.btnDisconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnecting clears the shared connection and brings back the search layout.
        assertFalse(PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSearchPrinter).getVisibility());
    }

    @Test
    public void job18_printOptionsSurviveRestart() {
        openSettings();
        ActivityController<PrintOptionsActivity> c = open(R.id.linearLayoutPrintOptions, PrintOptionsActivity.class);
        PrintOptionsActivity a = c.get();
        ((RadioButton) a.findViewById(R.id.radioButtonPrintAlignmentRight)).setChecked(true);
        ((Spinner) a.findViewById(R.id.spinnerImageCompressionLevel)).setSelection(0);
        ((RadioButton) a.findViewById(R.id.radioButtonSerialPaper)).setChecked(true);
        ((EditText) a.findViewById(R.id.editTextMiddlePagePrintFinishedFeed)).setText("30");
        ((Spinner) a.findViewById(R.id.spinnerMiddlePagePrintFinishedCut)).setSelection(1);
        ((CheckBox) a.findViewById(R.id.checkBoxMiddlePageWaitPrintFinished)).setChecked(true);
        ((EditText) a.findViewById(R.id.editTextLastPagePrintFinishedFeed)).setText("12");
        ((Spinner) a.findViewById(R.id.spinnerLastPagePrintFinishedCut)).setSelection(2);
        ((CheckBox) a.findViewById(R.id.checkBoxLastPageWaitPrintFinished)).setChecked(false);
        // Return finishes the activity. The test then destroys it by hand and first removes it
        // from started, so tearDown does not destroy it again.
        a.findViewById(R.id.buttonReturn).performClick();
        assertTrue(a.isFinishing());
        started.remove(c);
        c.pause().stop().destroy();

        // A second instance opened from the same Settings row must show every value chosen above,
        // including serial paper replacing gap paper.
        PrintOptionsActivity b = open(R.id.linearLayoutPrintOptions, PrintOptionsActivity.class).get();
        assertTrue(((RadioButton) b.findViewById(R.id.radioButtonPrintAlignmentRight)).isChecked());
        assertEquals(0, ((Spinner) b.findViewById(R.id.spinnerImageCompressionLevel)).getSelectedItemPosition());
        assertTrue(((RadioButton) b.findViewById(R.id.radioButtonSerialPaper)).isChecked());
        assertFalse(((RadioButton) b.findViewById(R.id.radioButtonGapPaper)).isChecked());
        assertEquals("30", text(b.getWindow().getDecorView(), R.id.editTextMiddlePagePrintFinishedFeed));
        assertEquals(1, ((Spinner) b.findViewById(R.id.spinnerMiddlePagePrintFinishedCut)).getSelectedItemPosition());
        assertTrue(((CheckBox) b.findViewById(R.id.checkBoxMiddlePageWaitPrintFinished)).isChecked());
        assertEquals("12", text(b.getWindow().getDecorView(), R.id.editTextLastPagePrintFinishedFeed));
        assertEquals(2, ((Spinner) b.findViewById(R.id.spinnerLastPagePrintFinishedCut)).getSelectedItemPosition());
        assertFalse(((CheckBox) b.findViewById(R.id.checkBoxLastPageWaitPrintFinished)).isChecked());
    }

    @Test
    public void job19_moreOptionsSurviveRestart() {
        openSettings();
        ActivityController<MoreOptionsActivity> c = open(R.id.linearLayoutMoreOptions, MoreOptionsActivity.class);
        CheckBox showDpi = c.get().findViewById(R.id.checkBoxShowTemplateDPI);
        // The checkbox starts unchecked.
        assertFalse(showDpi.isChecked());
        showDpi.setChecked(true);
        // Removed from started before the manual destroy, so tearDown does not destroy it a second
        // time.
        started.remove(c);
        c.pause().stop().destroy();
        // Once the activity is destroyed, the checkbox change must already be stored and readable
        // through AppSettings.
        assertTrue(AppSettings.getOptionUiShowTemplateDPI(c.get()));
        MoreOptionsActivity b = open(R.id.linearLayoutMoreOptions, MoreOptionsActivity.class).get();
        assertTrue(((CheckBox) b.findViewById(R.id.checkBoxShowTemplateDPI)).isChecked());
    }

    /**
     * Clicks a row and returns the text of R.id.textView inside the latest alert dialog, which the
     * row is expected to have opened.
     */
    private String dialogText(int row) {
        settings.requireView().findViewById(row).performClick();
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.textView);
    }

    @Test
    public void job20_printerStateLiveAndEnglishDocs() throws Exception {
        View page = openSettings();
        assertEquals("1.0.0", text(page, R.id.textViewVersion));
        assertEquals(settings.getString(R.string.settingsfragment_printer_not_connected), text(page, R.id.textViewPrinter));
        // Connects a virtual network device through the static connector rather than through the
        // connect screen, so the Settings line must update on its own while the page is shown.
        PrinterConnectorInstance.printerConnector.connectPrinterAsync(new CAPrinterDevice("Virtual NET Printer", "net", "vprinter-net:9100"));
        // The line shows the device name with its address in parentheses.
        waitFor(() -> text(page, R.id.textViewPrinter).equals("Virtual NET Printer (vprinter-net:9100)"));
        PrinterConnectorInstance.printerConnector.disconnectPrinter();
        // No waitFor is used here, so the line must already read "not connected" by the time
        // disconnectPrinter returns.
        assertEquals(settings.getString(R.string.settingsfragment_printer_not_connected), text(page, R.id.textViewPrinter));

        assertTrue(dialogText(R.id.linearLayoutVersion).startsWith("Version 1.0.0"));
        // The default locale gives the English help text.
        assertTrue(dialogText(R.id.linearLayoutHelp).contains("Settings > Printer"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void job20_chineseDocsWithoutBom() {
        // The zh qualifier selects the Chinese resources. The startsWith checks mean no byte-order
        // mark or any other character may come before the expected text.
        openSettings();
        assertTrue(dialogText(R.id.linearLayoutVersion).startsWith("版本 1.0.0"));
        assertTrue(dialogText(R.id.linearLayoutHelp).startsWith("模板："));
    }
}
