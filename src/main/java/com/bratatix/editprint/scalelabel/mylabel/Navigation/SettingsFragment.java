/*
 * Shows the settings menu, where each row opens another activity or a text dialog, and displays
 * the app version and the current printer. The printer line is refreshed on every resume and
 * whenever the shared PrinterConnectorInstance.printerConnector reports a change in connection
 * status. The status callback is registered when the view is created and unregistered when it is
 * destroyed, so it follows the view's lifetime rather than resume and pause.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.editprint.scalelabel.mylabel.Options.MoreOptionsActivity;
import com.bratatix.editprint.scalelabel.mylabel.Options.PrintOptionsActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.LocaleUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout linearLayoutPrinter;
    private TextView textViewPrinter;

    private LinearLayout linearLayoutPrintOptions;
    private LinearLayout linearLayoutMoreOptions;
    private TextView textViewMoreOptions;

    private LinearLayout linearLayoutVersion;
    private TextView textViewVersion;

    private LinearLayout linearLayoutHelp;
    private TextView textViewHelp;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        linearLayoutPrinter = view.findViewById(R.id.linearLayoutPrinter);
        textViewPrinter = view.findViewById(R.id.textViewPrinter);

        linearLayoutPrintOptions = view.findViewById(R.id.linearLayoutPrintOptions);
        linearLayoutMoreOptions = view.findViewById(R.id.linearLayoutMoreOptions);
        textViewMoreOptions = view.findViewById(R.id.textViewMoreOptions);

        linearLayoutVersion = view.findViewById(R.id.linearLayoutVersion);
        textViewVersion = view.findViewById(R.id.textViewVersion);

        linearLayoutHelp = view.findViewById(R.id.linearLayoutHelp);
        textViewHelp = view.findViewById(R.id.textViewHelp);

        // The whole row is the click target. onClick tells the rows apart by their view id.
        linearLayoutPrinter.setOnClickListener(this);

        linearLayoutPrintOptions.setOnClickListener(this);
        linearLayoutMoreOptions.setOnClickListener(this);

        linearLayoutVersion.setOnClickListener(this);
        linearLayoutHelp.setOnClickListener(this);

        // Reads the installed package's version name. If the lookup throws, the trace is printed
        // and the version view keeps its layout text.
        try {
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            textViewVersion.setText(versionName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Registered with the view and removed in onDestroyView, so status changes reach
        // textViewPrinter even while the fragment is paused.
        addCallback();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, while the fragment's view fields still point at this view.
        removeCallback();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up the current connection state on return, for example from
        // ConnectPrinterActivity.
        refreshUi();
    }

    @Override
    public void onClick(View view) {
        // Each printer or options row starts its own activity. The version and help rows instead
        // show a dialog built from the same text layout.
        switch (view.getId())
        {
            case R.id.linearLayoutPrinter:
            {
                Intent intent = new Intent(getContext(), ConnectPrinterActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.linearLayoutPrintOptions:
            {
                Intent intent = new Intent(getContext(), PrintOptionsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.linearLayoutMoreOptions:
            {
                Intent intent = new Intent(getContext(), MoreOptionsActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.linearLayoutVersion:
            {
                // The history text comes from an asset chosen by locale: the Chinese file when
                // LocaleUtils.isZh is true, the English file otherwise.
                View historyView = getLayoutInflater().inflate(R.layout.dialog_show_text, null);
                TextView textView = historyView.findViewById(R.id.textView);
                if (LocaleUtils.isZh(getContext())) {
                    textView.setText(FileUtils.ReadTextFromAssetsInUtf8WithBom(getContext(), "doc/版本更新记录_中文.txt"));
                } else {
                    textView.setText(FileUtils.ReadTextFromAssetsInUtf8WithBom(getContext(), "doc/history_en.txt"));
                }
                // A null listener on the positive button still closes the dialog, so OK only
                // dismisses it.
                new AlertDialog.Builder(getContext()).setView(historyView)
                        .setTitle(R.string.settingsfragment_version_update_history)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
            }
            break;

            case R.id.linearLayoutHelp:
            {
                // Same dialog pattern as the version row, with the help assets chosen by locale.
                View historyView = getLayoutInflater().inflate(R.layout.dialog_show_text, null);
                TextView textView = historyView.findViewById(R.id.textView);
                if (LocaleUtils.isZh(getContext())) {
                    textView.setText(FileUtils.ReadTextFromAssetsInUtf8WithBom(getContext(), "doc/帮助文档_中文.txt"));
                } else {
                    textView.setText(FileUtils.ReadTextFromAssetsInUtf8WithBom(getContext(), "doc/help_en.txt"));
                }
                new AlertDialog.Builder(getContext()).setView(historyView)
                        .setTitle(R.string.settingsfragment_help)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
            }
            break;
        }
    }

    private void refreshUi() {
        refreshPrinterInfo();
    }

    private void refreshPrinterInfo() {
        if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
            // Shows "name (port)", so a printer named "LP-1" on port "P1" reads "LP-1 (P1)".
            textViewPrinter.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().printer_name + " (" + PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().port_address + ")");
        } else {
            textViewPrinter.setText(R.string.settingsfragment_printer_not_connected);
        }
    }

    private void addCallback() {
        PrinterConnectorInstance.printerConnector.registerConnectionStatusChangedEvent(onConnectionStatusChanged);
    }

    private void removeCallback() {
        PrinterConnectorInstance.printerConnector.unregisterConnectionStatusChangedEvent(onConnectionStatusChanged);
    }

    /**
     * The connector may call this on a non-UI thread, so the refresh is posted to the UI thread,
     * where view updates must run.
     */
    private CAPrinterConnector.ConnectionStatusChangedInterface onConnectionStatusChanged = new CAPrinterConnector.ConnectionStatusChangedInterface() {
        @Override
        public void onConnectionStatusChanged() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshPrinterInfo();
                }
            });
        }
    };
}
