/*
 * Lets the user search for printers, connect to one, and then view or test the connected printer,
 * showing one of three panels (search, connecting, connected) chosen from the state of the shared
 * PrinterConnectorInstance.printerConnector. Discovery callbacks arrive off the UI thread and are
 * posted back with runOnUiThread, where devices are merged into a list keyed by port type and
 * address. A connection-status listener is registered in onCreate and removed in onDestroy, and
 * each status change redraws the panels through refreshUI. When a printer is connected, its
 * firmware version and resolution are read for display, and the user is asked to adopt the
 * printer's DPI as the default template DPI if the two differ.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.caprint.CAPrintCommon;
import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.autoreplyprint.caprint.CAPrinterDiscover;
import com.bratatix.autoreplyprint.caprint.CAPrinterResolution;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//连接打印机Activity
public class ConnectPrinterActivity extends Activity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ConnectPrinterActivity";

    private ImageButton buttonReturn;

    //搜索打印机相关
    private LinearLayout layoutSearchPrinter;
    private Button btnSearchPrinter; //搜索按钮
    private Button btnStopSearch; //停止搜索按钮
    private ProgressBar progressBarSearchStatus; //正在搜索ProgressBar
    private ListView listViewPrinterDevice; //搜索到的打印机设备列表
    private PrinterDeviceListAdapter printerDeviceListAdapter; //打印机设备列表Adapter
    /**
     * Backing list for the device ListView; it is cleared, added to and overwritten only on the UI
     * thread, and each change is followed by notifyDataSetChanged so the adapter redraws.
     */
    private List<CAPrinterDevice> printerDeviceList = new ArrayList<>();
    /**
     * One discoverer per activity; its isDiscovering state is what keeps startSearchPrinter from
     * launching a second search and keeps onResume from restarting one.
     */
    private CAPrinterDiscover printerDeviceDiscover; //打印机API SDK 搜索类

    //正在连接打印机相关
    private LinearLayout layoutConnectingPrinter;
    private TextView tvConnectingPrinterDeviceName; //正在连接的打印机名称
    private TextView tvConnectingPrinterDeviceAddress; //正在连接的打印机地址

    //已连接打印机相关
    private LinearLayout layoutConnectedPrinter;
    private TextView tvConnectedPrinterDeviceName; //已经连接的打印机名称
    private TextView tvConnectedPrinterDeviceAddress; //已经连接的打印机地址
    private Button btnDisconnect; //断开打印机连接
    private Button btnPrintSelfTestPage; //打印自检页
    private Button btnCheckPort;
    private Button btnSetupPrinter;
    private TextView textViewPrinterInfo; //打印机信息 - 固件版本、可打印宽度和DPI

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect_printer);

        this.buttonReturn = findViewById(R.id.buttonReturn);
        this.buttonReturn.setOnClickListener(this);

        this.layoutSearchPrinter = findViewById(R.id.layoutSearchPrinter);
        this.btnSearchPrinter = findViewById(R.id.btnSearchPrinter);
        this.btnStopSearch = findViewById(R.id.btnStopSearch);
        this.progressBarSearchStatus = findViewById(R.id.progressBarSearchStatus);
        this.listViewPrinterDevice = findViewById(R.id.listViewPrinterDevice);
        // The adapter is built over printerDeviceList itself, so the activity edits that list and
        // then notifies the adapter rather than handing it new data.
        this.printerDeviceListAdapter = new PrinterDeviceListAdapter(this, this.printerDeviceList);
        this.listViewPrinterDevice.setAdapter(printerDeviceListAdapter);
        this.btnSearchPrinter.setOnClickListener(this);
        this.btnStopSearch.setOnClickListener(this);
        this.listViewPrinterDevice.setOnItemClickListener(this);
        this.printerDeviceDiscover = new CAPrinterDiscover();

        this.layoutConnectingPrinter = findViewById(R.id.layoutConnectingPrinter);
        this.tvConnectingPrinterDeviceName = findViewById(R.id.tvConnectingPrinterDeviceName);
        this.tvConnectingPrinterDeviceAddress = findViewById(R.id.tvConnectingPrinterDeviceAddress);

        this.layoutConnectedPrinter = findViewById(R.id.layoutConnectedPrinter);
        this.tvConnectedPrinterDeviceName = findViewById(R.id.tvConnectedPrinterDeviceName);
        this.tvConnectedPrinterDeviceAddress = findViewById(R.id.tvConnectedPrinterDeviceAddress);
        this.btnDisconnect = findViewById(R.id.btnDisconnect);
        this.btnPrintSelfTestPage = findViewById(R.id.btnPrintSelfTestPage);
        this.btnCheckPort = findViewById(R.id.btnCheckPort);
        this.btnSetupPrinter = findViewById(R.id.btnSetupPrinter);
        this.textViewPrinterInfo = findViewById(R.id.textViewPrinterInfo);
        this.btnDisconnect.setOnClickListener(this);
        this.btnPrintSelfTestPage.setOnClickListener(this);
        this.btnCheckPort.setOnClickListener(this);
        this.btnSetupPrinter.setOnClickListener(this);

        //注册已连接打印机状态变化事件
        PrinterConnectorInstance.printerConnector.registerConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreate, so the shared connector stops posting
        // refreshUI calls into a destroyed activity.
        PrinterConnectorInstance.printerConnector.unregisterConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws first so the visible panel matches the connector's current state before deciding
        // whether to search.
        this.refreshUI();

        // Searches automatically only when no printer is connecting or connected, no search is
        // running, and the list is empty; coming back to the screen with earlier results keeps
        // them instead of clearing and searching again.
        if (!PrinterConnectorInstance.printerConnector.isCurrentConnectingPrinter() &&
                !PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()){
            if (!this.printerDeviceDiscover.isDiscovering() && this.printerDeviceList.isEmpty()){
                startSearchPrinter();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery always stops when the activity leaves the foreground; it resumes only through
        // onResume's empty-list rule or the search button.
        stopSearchPrinter();
    }

    @Override
    public void onClick(View view) {
        if (view == this.buttonReturn) {
            finish();
        } else if (view == this.btnSearchPrinter){
            startSearchPrinter();
        } else if (view == this.btnStopSearch){
            stopSearchPrinter();
        } else if (view == this.btnDisconnect){
            PrinterConnectorInstance.printerConnector.disconnectPrinter();
        } else if (view == this.btnPrintSelfTestPage){
            // The self-test button lives in the connected panel, so the handle comes from the
            // printer the shared connector currently holds.
            Pointer hPrinter = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
            AutoReplyPrint.INSTANCE.CP_Pos_PrintSelfTestPage(hPrinter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // Stops discovery before connecting, so the list does not change under the chosen index
        // and the search does not run alongside the connection attempt.
        stopSearchPrinter();

        final CAPrinterDevice printerDevice = printerDeviceList.get(index);
        // compareTo returning 0 means the strings are equal; serial ports need a baud rate and
        // flow control chosen in a dialog before connecting, while every other port type connects
        // at once.
        if (printerDevice.port_type.compareTo("com") == 0){ //如果是串口
            final View root = this.getLayoutInflater().inflate(R.layout.dialog_select_com_baudrate, null);
            final Spinner spinnerComBaudrate = root.findViewById(R.id.spinnerComBaudrate);
            final Spinner spinnerComFlowControl = root.findViewById(R.id.spinnerComFlowControl);
            // Preselects the eighth baud-rate entry and the second flow-control entry of the
            // spinners' lists.
            spinnerComBaudrate.setSelection(7);
            spinnerComFlowControl.setSelection(1);

            new AlertDialog.Builder(this)
                    .setView(root)
                    .setTitle("Com Port Parameters")
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Integer.parseInt throws on text that is not a plain integer, so
                            // every baud-rate entry in the spinner must be numeric.
                            printerDevice.comBaudrate = Integer.parseInt(spinnerComBaudrate.getSelectedItem().toString());
                            // Position 0 stores flow control 0, and any other position stores 2.
                            if (spinnerComFlowControl.getSelectedItemPosition() == 0) {
                                printerDevice.comFlowControl = 0;
                            } else {
                                printerDevice.comFlowControl = 2;
                            }
                            // The chosen device, now carrying its serial settings, is saved before
                            // the asynchronous connect starts; the outcome arrives later through
                            // the status listener, which redraws the panels.
                            AppSettings.setConnectActivitySelectedPrinter(root.getContext(), printerDevice);
                            PrinterConnectorInstance.printerConnector.connectPrinterAsync(printerDevice);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else {
            // Non-serial ports skip the dialog but follow the same order: save the selection, then
            // connect asynchronously.
            AppSettings.setConnectActivitySelectedPrinter(this, printerDevice);
            PrinterConnectorInstance.printerConnector.connectPrinterAsync(printerDevice);
        }
    }

    //开始搜索打印机
    private void startSearchPrinter(){
        // Returns at once if a search is already running, so its listeners and list are not reset
        // partway through.
        if (this.printerDeviceDiscover.isDiscovering()){
            return;
        }
        // A search needs the GPS provider enabled; when it is off, a toast explains this and the
        // list and discoverer stay untouched.
        if (getGpsStatus(getApplicationContext())){
            // Listeners are installed again on each start; every discovered device is handled on
            // the UI thread.
            printerDeviceDiscover.setOnPrinterDiscoveredListener(new CAPrinterDiscover.OnPrinterDiscoveredListener() {
                @Override
                public void onPrinterDiscovered(final CAPrinterDevice printerDevice) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Devices are matched by port type and address; a repeat report
                            // replaces the stored entry in place, so the row keeps its position
                            // and shows the latest data.
                            int index = CAPrinterDevice.indexOfPrinterByPort(printerDeviceList, printerDevice.port_type, printerDevice.port_address);
                            if (index == -1) {
                                printerDeviceList.add(printerDevice);
                            } else {
                                printerDeviceList.set(index, printerDevice);
                            }
                            printerDeviceListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            // Swaps the search and stop buttons and shows or hides the progress bar as the
            // discovery thread starts and ends, posting both changes to the UI thread.
            printerDeviceDiscover.setOnPrinterDiscoverThreadListener(new CAPrinterDiscover.OnPrinterDiscoverThreadListener() {
                @Override
                public void onPrinterDiscoverThreadStarted() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSearchPrinter.setVisibility(View.GONE);
                            btnStopSearch.setVisibility(View.VISIBLE);
                            progressBarSearchStatus.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onPrinterDiscoverThreadFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSearchPrinter.setVisibility(View.VISIBLE);
                            btnStopSearch.setVisibility(View.GONE);
                            progressBarSearchStatus.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // Each new search starts from an empty list, and the adapter is told before discovery
            // begins so stale rows vanish at once.
            printerDeviceList.clear();
            printerDeviceListAdapter.notifyDataSetChanged();
            printerDeviceDiscover.startDiscover();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.ConnectPrinterActivity_enable_gps_hint), Toast.LENGTH_SHORT).show();
        }
    }

    //停止搜索打印机
    private void stopSearchPrinter(){
        this.printerDeviceDiscover.stopDiscover();
    }

    //已连接/未连接打印机状态变化事件
    private CAPrinterConnector.ConnectionStatusChangedInterface m_connectionStatusChangedEvent = new CAPrinterConnector.ConnectionStatusChangedInterface() {
        @Override
        public void onConnectionStatusChanged() {
            // The connector may call back from a worker thread, so the redraw is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI();
                }
            });
        }
    };

    //刷新界面
    private void refreshUI(){
        // The three panels are mutually exclusive, and connecting is checked first, so a printer
        // in the middle of connecting shows the connecting panel even if the connected check would
        // also pass.
        if (PrinterConnectorInstance.printerConnector.isCurrentConnectingPrinter()){
            this.layoutConnectingPrinter.setVisibility(View.VISIBLE);
            this.layoutSearchPrinter.setVisibility(View.GONE);
            this.layoutConnectedPrinter.setVisibility(View.GONE);
            this.tvConnectingPrinterDeviceName.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().printer_name);
            this.tvConnectingPrinterDeviceAddress.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().port_address);
        } else if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()){
            this.layoutConnectedPrinter.setVisibility(View.VISIBLE);
            this.layoutConnectingPrinter.setVisibility(View.GONE);
            this.layoutSearchPrinter.setVisibility(View.GONE);
            this.tvConnectedPrinterDeviceName.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().printer_name);
            this.tvConnectedPrinterDeviceAddress.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().port_address);

            // The firmware line is always built, but it is shown only when the resolution is read
            // as well; if the resolution is null, the whole text is replaced by the failure
            // message.
            String printer_info_string = "";
            String fw_version = AutoReplyPrint.CP_Printer_GetPrinterFirmwareVersion_Helper.GetPrinterFirmwareVersion(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle());
            printer_info_string += (String.format(Locale.CHINA,"%s: %s\n",getString(R.string.ConnectPrinterActivity_FirmwareVersion), fw_version));

            CAPrinterResolution resolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
            if (resolution != null){
                printer_info_string += (String.format(Locale.CHINA,"%s: %dmm\n",getString(R.string.ConnectPrinterActivity_PrintableWidth), resolution.getWidthMM()));
                // %.0f rounds the DPI to a whole number, e.g. 300.4 is shown as "300";
                // Locale.CHINA fixes the number format whatever the device locale.
                printer_info_string += (String.format(Locale.CHINA,"%s: %.0f\n",getString(R.string.ConnectPrinterActivity_PrinterDPI), resolution.getDPI()));

                this.textViewPrinterInfo.setText(printer_info_string);
            } else {
                this.textViewPrinterInfo.setText(R.string.ConnectPrinterActivity_FailedGetPrinterInfo);
            }
            // Runs on every redraw while connected, including each status change and onResume, so
            // the prompt reappears until the stored default matches the printer.
            checkDPI();
        } else {
            this.layoutSearchPrinter.setVisibility(View.VISIBLE);
            this.layoutConnectingPrinter.setVisibility(View.GONE);
            this.layoutConnectedPrinter.setVisibility(View.GONE);
        }
    }

    //打印机DPI与默认模板DPI不同时提示并更新默认模板DPI
    private void checkDPI(){
        // Asks the connector for the resolution again rather than reusing refreshUI's result; if
        // this read returns null, nothing is compared or shown.
        final CAPrinterResolution resolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
        if (resolution != null){
            // Rounds to the nearest integer before comparing with the stored int, e.g. 203.2
            // becomes 203 and 299.6 becomes 300.
            final int printerDPI = (int)Math.round(resolution.getDPI());
            if (AppSettings.getOptionDefaultTemplateDPI(this) != printerDPI){
                final TextView textView = new TextView(this);
                textView.setText(R.string.ConnectPrinterActivity_DefaultDPIDifferentHint);
                textView.setPadding(16,16,16,16);
                // The dialog cannot be cancelled and has only an OK button, which stores the
                // printer's DPI as the new default, so once the user dismisses it the two values
                // agree.
                new AlertDialog.Builder(this)
                        .setView(textView)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppSettings.setOptionDefaultTemplateDPI(textView.getContext(), printerDPI);
                            }
                        })
                        .show();
            }
        }
    }

    //获取GPS是否开启
    public static boolean getGpsStatus(Context context) {
        // Returns only whether the GPS provider is enabled, not whether location permission has
        // been granted.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
