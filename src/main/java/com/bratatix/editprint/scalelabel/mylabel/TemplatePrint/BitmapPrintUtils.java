/*
 * Prints a label template to the selected printer one paper at a time on a background thread,
 * showing progress in a modal dialog. FormPrint checks that a printer is selected, reads the print
 * options, builds the dialog and starts a worker. The worker reconnects if needed, checks status
 * and DPI, then renders each paper's bitmap and sends it, retrying until it succeeds or a status
 * wait gives up. The dialog's cancel button and the worker share a ProcessControl whose exitLoop
 * flag ends those waits. Every view update from the worker goes through the private helpers, which
 * post to the UI thread.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.NZPrivate;
import com.bratatix.autoreplyprint.caprint.CAPrintCommon;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.autoreplyprint.caprint.CAPrinterResolution;
import com.bratatix.autoreplyprint.caprint.CAPrinterStatus;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.bratatix.editprint.scalelabel.mylabel.Utils.DensityUtils;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import java.util.Locale;
import java.util.Map;

public class BitmapPrintUtils {

    static private final String TAG = "BitmapPrintUtils";

    /**
     * Must be called on the UI thread, since it builds and shows dialogs directly; it returns at
     * once and the printing runs on a new thread. With no saved printer it offers to open
     * ConnectPrinterActivity and prints nothing. The listener fires only when every paper is
     * confirmed, and it runs on the worker thread, not the UI thread.
     */
    public static void FormPrint(Activity activity, DSPageView dsPageView, Map<String, String> values, int copies, int initial_count, final OnPrintListener listener) {
        final CAPrinterDevice printerDevice = AppSettings.getConnectActivitySelectedPrinter(activity);
        if (printerDevice == null) {
            new AlertDialog.Builder(activity).setTitle(R.string.print_utils_NoPrinterIsCurrentlySelectedWhetherToSelectPrinter).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(activity, ConnectPrinterActivity.class));
                }
            }).setNegativeButton(R.string.dialog_cancel, null).show();
            return;
        }

        // Any missing input, or no printer connector, skips printing and shows the
        // invalid-parameters toast from the else branch at the end.
        if (PrinterConnectorInstance.printerConnector != null && activity != null && dsPageView != null && values != null && dsPageView.m_pageData != null) {
            final EPLPageData pageData = (EPLPageData) dsPageView.m_pageData;

            // The template stores speed per inch per second, and the value sent is that times 25;
            // for example, 4 gives 100.
            final int printSpeed = pageData.m_printSpeed_inchPerSecond * 25;
            final int printDensity = pageData.m_printDensity;


            // All options are read here on the calling thread and captured as finals, so the
            // worker never touches the settings.
            final int printOptionPrintAlignment = AppSettings.getPrintOptionPrintAlignment(activity);
            final int printOptionImageCompressionLevel = AppSettings.getPrintOptionImageCompressionLevel(activity);
            final int printOptionPaperType = AppSettings.getPrintOptionPaperType(activity);

            // Middle-page and last-page options are kept apart because the worker picks the
            // last-page set only for the final paper.
            final int middlePagePrintFinishedFeed = AppSettings.getPrintOptionMiddlePagePrintFinishedFeed(activity);
            final int middlePagePrintFinishedCut = AppSettings.getPrintOptionMiddlePagePrintFinishedCut(activity);
            final boolean middlePageWaitPrintFinished = AppSettings.getPrintOptionMiddlePageWaitPrintFinished(activity);

            final int lastPagePrintFinishedFeed = AppSettings.getPrintOptionLastPagePrintFinishedFeed(activity);
            final int lastPagePrintFinishedCut = AppSettings.getPrintOptionLastPagePrintFinishedCut(activity);
            final boolean lastPageWaitPrintFinished = AppSettings.getPrintOptionLastPageWaitPrintFinished(activity);

            final ProgressBar progressBar = new ProgressBar(activity);
            final TextView tvInfo = new TextView(activity);
            final Button btnCancel = new Button(activity);
            btnCancel.setText(R.string.dialog_cancel);
            // Shared between the cancel button (UI thread) and WaitPrinterStatusOK (worker);
            // setting exitLoop makes the next status poll stop with a user-canceled message.
            final ProcessControl control = new ProcessControl();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    control.exitLoop = true;
                    // Along with the flag, passes 1 to CP_Pos_SetExitQueryCmd for the current
                    // handle; the value passed just before the dialog is shown is 0.
                    NZPrivate.INSTANCE.CP_Pos_SetExitQueryCmd(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle(), 1);
                }
            });
            NZPrivate.INSTANCE.CP_Pos_SetExitQueryCmd(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle(), 0);

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(DensityUtils.dp2px(activity, 10), 0, DensityUtils.dp2px(activity, 10), 0);
            layout.addView(progressBar);
            layout.addView(tvInfo);
            layout.addView(btnCancel);
            // Not cancelable, so the back key cannot close it; only the cancel button or the
            // worker's own dismiss ends it.
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.print_utils_PleaseWait)
                    .setView(layout)
                    .setCancelable(false).create();
            dialog.show();

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean allSuccess = false;
                        // A live connection to a different port is dropped first, so the connect
                        // step below opens the selected printer rather than printing to another
                        // one.
                        if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter() && !CAPrinterDevice.isPortEqual(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice(), printerDevice)) {
                            PrinterConnectorInstance.printerConnector.disconnectPrinter();
                        }
                        // A handle whose connection is no longer valid is also dropped, which
                        // likewise sends control to the reconnect below.
                        if (!AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle())) {
                            PrinterConnectorInstance.printerConnector.disconnectPrinter();
                        }
                        if (!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                            setDialogTitle(activity, dialog, R.string.print_utils_Connecting);
                            // Blocks the worker until the attempt ends; if still not connected
                            // afterwards, the job ends with a connect-failed toast.
                            PrinterConnectorInstance.printerConnector.connectPrinterSync(printerDevice);
                            if (!PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
                                dismissDialog(activity, dialog);
                                toastMessage(activity, R.string.print_utils_ConnectFailed);
                                return;
                            }
                        }

                        // Both queries must succeed before any bitmap is sent; a null from either
                        // ends the job.
                        CAPrinterStatus qStatus = CAPrintCommon.getPrinterStatus(PrinterConnectorInstance.printerConnector);
                        CAPrinterResolution qResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
                        if (qStatus == null || qResolution == null) {
                            dismissDialog(activity, dialog);
                            toastMessage(activity, R.string.print_utils_UnableRetrivePrinterInfo);
                            return;
                        }

                        // Both DPIs are rounded before comparing, so 203.2 and 203 both give 203
                        // and match, while 300 against 203 stops the job with a hint toast.
                        final int templateDpi = (int) Math.round(dsPageView.m_dpi);
                        final int printerDpi = (int) Math.round(qResolution.getDPI());
                        if (templateDpi != printerDpi) {
                            dismissDialog(activity, dialog);
                            toastMessage(activity, R.string.print_utils_TemplateDPINotEqualToPrinterDPIHint);
                            return;
                        }

                        final Pointer printerHandle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();

                        // If this returns 0 the loop below never runs, paper_finished equals
                        // total_papers at 0, and the job counts as a success and calls the
                        // listener.
                        int total_papers = EPLUtils.getPaperCount(dsPageView, copies, initial_count);

                        int paper_finished = 0;

                        for (int paper_index = 0; paper_index < total_papers; paper_index++) {
                            // Shows a 1-based counter; for the first of five papers the title is
                            // "[1/5]".
                            setDialogTitle(activity, dialog, String.format(Locale.CHINA, "[%d/%d]", paper_index + 1, total_papers));
                            final Bitmap bitmap = EPLUtils.getPaperBitmap(dsPageView, values, copies, initial_count, paper_index);

                            // Defaults to the middle-page options; only the final index switches
                            // to the last-page feed, cut and wait setting.
                            int printFinishedFeed = middlePagePrintFinishedFeed;
                            int printFinishedCut = middlePagePrintFinishedCut;
                            boolean waitPrintFinished = middlePageWaitPrintFinished;
                            if (paper_index == total_papers - 1) {
                                printFinishedFeed = lastPagePrintFinishedFeed;
                                printFinishedCut = lastPagePrintFinishedCut;
                                waitPrintFinished = lastPageWaitPrintFinished;
                            }

                            boolean this_ok = false;
                            // Retries the same bitmap without limit: a failed write or a failed
                            // print-result query loops again. The only exits are a confirmed
                            // success or WaitPrinterStatusOK returning false on cancel, closed
                            // port, invalid connection or unreadable status.
                            while (true) {
                                // With stable time 0 this returns as soon as one poll shows no
                                // error, so each attempt starts only once the printer reports a
                                // clean status.
                                if (!WaitPrinterStatusOK("", 0)) {
                                    break;
                                }
                                setTextViewText(activity, tvInfo, R.string.print_utils_Writting);
                                this_ok = CAPrintCommon.printBitmap(PrinterConnectorInstance.printerConnector, bitmap, 2, printOptionImageCompressionLevel, printOptionPaperType, printOptionPrintAlignment, printSpeed, printDensity, false, printFinishedFeed, printFinishedCut, 0);
                                if (this_ok) {
                                    setTextViewText(activity, tvInfo, R.string.print_utils_WriteSuccess);
                                    // Without waiting, a successful write alone counts the paper
                                    // as printed.
                                    if (waitPrintFinished) {
                                        setTextViewText(activity, tvInfo, R.string.print_utils_QueryPrintResult);
                                        // The second argument here is 180000 (3 * 60 * 1000).
                                        this_ok = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(printerHandle, 3 * 60 * 1000);
                                        if (this_ok) {
                                            setTextViewText(activity, tvInfo, R.string.print_utils_PrintSuccess);
                                        } else {
                                            setTextViewText(activity, tvInfo, R.string.print_utils_PrintFailed);
                                            // After a failed result the printer must report no
                                            // error for 2000 ms in a row before the same page is
                                            // written again; the text shown is prefixed with the
                                            // retry message.
                                            WaitPrinterStatusOK(activity.getString(R.string.print_utils_PrintFailedStableRetry), 1000 * 2);
                                        }
                                    }
                                } else {
                                    setTextViewText(activity, tvInfo, R.string.print_utils_WriteFailed);
                                }
                                if (this_ok) break;
                                continue;
                            }

                            if (this_ok) {
                                paper_finished++;
                            } else {
                                // A page that could not be printed stops the whole run; later
                                // papers are not attempted.
                                break;
                            }
                        }

                        allSuccess = paper_finished == total_papers;

                        setDialogTitle(activity, dialog, allSuccess ? R.string.print_utils_PrintSuccess : R.string.print_utils_PrintFailed);

                        // Holds the final success or failure title for 300 ms before the dialog is
                        // dismissed.
                        Thread.sleep(300);
                        dismissDialog(activity, dialog);

                        if (allSuccess) {
                            if (listener != null) {
                                listener.onPrintSuccess();
                            }
                        }
                    } catch (Throwable e) {
                        dismissDialog(activity, dialog);
                        toastMessage(activity, e.toString());
                    }
                }

                // Waits until the printer reports no error for stableTimeMs; false on cancel or lost connection
                private boolean WaitPrinterStatusOK(String prefix, int stableTimeMs) {
                    // The handle is read once, so every poll below checks the connection that was
                    // current when the wait began.
                    Pointer handle = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
                    boolean retValue = false;
                    LongByReference error_status = new LongByReference();
                    LongByReference error_status1 = new LongByReference();
                    LongByReference error_status2 = new LongByReference();
                    // Holds the last error_status2 value shown, so the info text is rewritten only
                    // when that value changes rather than on every poll.
                    long lastCheckPort = 0;
                    // Start of the current error-free run in milliseconds; 0 means no run has
                    // started yet.
                    long lastTime = 0;
                    while (true) {
                        if (control.exitLoop) {
                            retValue = false;
                            setTextViewText(activity, tvInfo, prefix + activity.getString(R.string.print_utils_UserCanceled));
                            break;
                        }
                        if (!AutoReplyPrint.INSTANCE.CP_Port_IsOpened(handle)) {
                            retValue = false;
                            setTextViewText(activity, tvInfo, prefix + activity.getString(R.string.print_utils_PortColosed));
                            break;
                        }
                        if (!AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(handle)) {
                            retValue = false;
                            setTextViewText(activity, tvInfo, prefix + activity.getString(R.string.print_utils_ConnectionMaybeInvalidBecauseStatusNotReported));
                            break;
                        }
                        if (!AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterStatusInfo(handle, error_status, error_status1, error_status2)) {
                            retValue = false;
                            setTextViewText(activity, tvInfo, prefix + activity.getString(R.string.print_utils_UnableGetPrinterStatusInfo));
                            break;
                        }
                        // The first poll always differs from the initial 0 unless error_status2 is
                        // itself 0, so in most cases the text is refreshed right away.
                        if (error_status2.getValue() != lastCheckPort) {
                            lastCheckPort = error_status2.getValue();
                            if (error_status.getValue() != 0) {
                                setTextViewText(activity, tvInfo, prefix + GetPrinterErrorStatusString(error_status.getValue()));
                            } else {
                                setTextViewText(activity, tvInfo, prefix);
                            }
                        }
                        // A zero error status starts or extends the clean run; a nonzero one
                        // resets it, so the stable time must be met in one unbroken stretch.
                        if (error_status.getValue() == 0) {
                            if (lastTime == 0) {
                                lastTime = System.currentTimeMillis();
                            }
                            // Example with stableTimeMs 2000: clean reads from t=0 keep looping
                            // until t=2000, then return true; an error at t=1500 resets lastTime
                            // and the count starts over. With stableTimeMs 0, the first clean read
                            // gives 0 < 0, false, and returns true at once.
                            if (System.currentTimeMillis() - lastTime < stableTimeMs) {
                                // Polls about every millisecond, so the loop is bounded only by
                                // the exit checks above.
                                threadSleep(1);
                                continue;
                            } else {
                                retValue = true;
                                break;
                            }
                        } else {
                            threadSleep(1);
                            lastTime = 0;
                            continue;
                        }
                    }
                    return retValue;
                }

                // Builds the text shown while waiting: the localized label, the full value in hex
                // such as ": 0x4", then one bracketed name for each error flag set.
                String GetPrinterErrorStatusString(long errstatus) {
                    String ret = activity.getString(R.string.print_utils_PrinterErrorStatus) + String.format(Locale.CHINA, ": 0x%X", errstatus);
                    if (errstatus != 0) {
                        // Wraps the raw value in the library's status type so its ERROR_
                        // predicates can be used; the second argument passed is 0.
                        final AutoReplyPrint.CP_PrinterStatus cp_printerStatus = new AutoReplyPrint.CP_PrinterStatus(errstatus, 0);
                        if (cp_printerStatus.ERROR_CUTTER()) ret += "[" + activity.getString(R.string.print_utils_ERROR_CUTTER) + "]";
                        if (cp_printerStatus.ERROR_FLASH()) ret += "[" + activity.getString(R.string.print_utils_ERROR_FLASH) + "]";
                        if (cp_printerStatus.ERROR_NOPAPER()) ret += "[" + activity.getString(R.string.print_utils_ERROR_NOPAPER) + "]";
                        if (cp_printerStatus.ERROR_VOLTAGE()) ret += "[" + activity.getString(R.string.print_utils_ERROR_VOLTAGE) + "]";
                        if (cp_printerStatus.ERROR_MARKER()) ret += "[" + activity.getString(R.string.print_utils_ERROR_MARKER) + "]";
                        if (cp_printerStatus.ERROR_ENGINE()) ret += "[" + activity.getString(R.string.print_utils_ERROR_ENGINE) + "]";
                        if (cp_printerStatus.ERROR_OVERHEAT()) ret += "[" + activity.getString(R.string.print_utils_ERROR_OVERHEAT) + "]";
                        if (cp_printerStatus.ERROR_COVERUP()) ret += "[" + activity.getString(R.string.print_utils_ERROR_COVERUP) + "]";
                        if (cp_printerStatus.ERROR_MOTOR()) ret += "[" + activity.getString(R.string.print_utils_ERROR_MOTOR) + "]";
                    }
                    return ret;
                }
            };
            new Thread(r).start();
        } else {
            toastMessage(activity, R.string.print_utils_InvalidParameters);
        }
    }

    /**
     * Callback for a fully completed job; it is invoked from the worker thread.
     */
    public interface OnPrintListener {
        void onPrintSuccess();
    }

    /**
     * Rebuilds a page view from its JSON form and hands it to the other overload, so all checks
     * and printing behave the same.
     */
    public static void FormPrint(Activity activity, String pageViewData, Map<String, String> values, int copies, int initial_count, OnPrintListener onPrintListener) {
        DSPageView dsPageView = new DSPageView(activity);
        EPLUtils.deserializePageViewFromJsonString(dsPageView, pageViewData);
        FormPrint(activity, dsPageView, values, copies, initial_count, onPrintListener);
    }

    /**
     * Worker-thread code cannot touch views directly, so this posts the toast to the UI thread; a
     * null activity is logged and skipped. Any exception during the toast is printed and
     * swallowed.
     */
    private static void toastMessage(final Activity activity, final int resId) {
        if (activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void toastMessage(final Activity activity, final String text) {
        if (activity == null) {
            Log.w(TAG, "toastMessage: null activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the title change to the UI thread; a null activity or dialog is logged and ignored.
     * Failures inside the posted runnable are printed rather than thrown.
     */
    private static void setDialogTitle(final Activity activity, final Dialog dialog, final int resId) {
        if (activity == null) {
            Log.w(TAG, "setDialogTitle: null activity");
            return;
        }
        if (dialog == null) {
            Log.w(TAG, "setDialogTitle: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.setTitle(resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void setDialogTitle(final Activity activity, final Dialog dialog, final String text) {
        if (activity == null) {
            Log.w(TAG, "setDialogTitle: null activity");
            return;
        }
        if (dialog == null) {
            Log.w(TAG, "setDialogTitle: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.setTitle(text);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the text change to the UI thread and skips with a warning when the activity or view is
     * null, so the worker can call it freely.
     */
    private static void setTextViewText(final Activity activity, final TextView textView, final String text) {
        if (activity == null) {
            Log.w(TAG, "setTextViewText: null activity");
            return;
        }
        if (textView == null) {
            Log.w(TAG, "setTextViewText: null textView");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    textView.setText(text);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void setTextViewText(final Activity activity, final TextView textView, final int resId) {
        if (activity == null) {
            Log.w(TAG, "setTextViewText: null activity");
            return;
        }
        if (textView == null) {
            Log.w(TAG, "setTextViewText: null textView");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    textView.setText(resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismissal is posted to the UI thread; any exception while dismissing is printed and
     * swallowed.
     */
    private static void dismissDialog(final Activity activity, final Dialog dialog) {
        if (activity == null) {
            Log.w(TAG, "dismissDialog: null activity");
            return;
        }
        if (dialog == null) {
            Log.w(TAG, "dismissDialog: null dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Masks the status to its low 16 bits and pads to four hex digits, so 0x12345 formats as
     * "Error: 0x2345 ", then appends a bracketed name for each set error flag.
     */
    private static String getPrinterErrorStatusString(Activity activity, CAPrinterStatus status) {
        String ret = String.format(Locale.CHINA, "Error: 0x%04X ", status.errorStatus() & 0xffffL);
        if (status.ERROR_CUTTER()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_CUTTER) + "]";
        if (status.ERROR_FLASH()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_FLASH) + "]";
        if (status.ERROR_NOPAPER()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_NOPAPER) + "]";
        if (status.ERROR_VOLTAGE()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_VOLTAGE) + "]";
        if (status.ERROR_MARKER()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_MARKER) + "]";
        if (status.ERROR_ENGINE()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_ENGINE) + "]";
        if (status.ERROR_OVERHEAT()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_OVERHEAT) + "]";
        if (status.ERROR_COVERUP()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_COVERUP) + "]";
        if (status.ERROR_MOTOR()) ret += "[" + activity.getResources().getString(R.string.print_utils_ERROR_MOTOR) + "]";
        return ret;
    }

    /**
     * Swallows interruption, so polling loops that call this keep running even if the thread is
     * interrupted.
     */
    private static void threadSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
