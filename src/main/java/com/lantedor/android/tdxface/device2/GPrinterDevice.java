/*
 * Drives a USB label printer as an ActionHandler. attach stores the context, registers a broadcast
 * receiver for permission, attach/detach and connection-state broadcasts, then connects any
 * supported USB device already plugged in by building a PrinterConnection in slot deviceIndex and
 * starting it on the ThreadPoolManager pool. A "PRINT_LABEL" action queues a job that checks the
 * connection and its language, fills a layout from the params, renders it to a bitmap and sends it
 * as a TSC label command. Connection changes and print failures reach the listener from
 * setActionCallback as state strings. initialize undoes attach, so it must run only after attach.
 */
package com.lantedor.android.tdxface.device2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.printer.command.EscCommand;
import com.printer.command.LabelCommand;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.BitmapUtils;
import com.lantedor.android.core.util.DateUtils;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.device2.common.PrinterConnection;
import com.lantedor.android.tdxface.device2.common.PrinterLanguage;
import com.lantedor.android.tdxface.device2.common.ThreadPoolManager;
import com.lantedor.android.tdxface.device2.common.UsbDeviceFilter;
import com.lantedor.android.tdxface.outdevice.action.ActionHandler;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 佳博打印机
 */
public class GPrinterDevice implements ActionHandler {
    /**
     * Refetched from ThreadPoolManager.getInstance() whenever a task is queued, so a shutdown in
     * initialize does not block later connects or prints.
     */
    private ThreadPoolManager executor;
    /**
     * Set by attach; receiver registration, the USB service lookup and layout inflation all need
     * it, so attach must come first.
     */
    private Context context;
    /**
     * Index into PrinterConnection.getConnections() used for connecting, starting, status and
     * printing; nothing here changes it from 0.
     */
    private int deviceIndex = 0;
    /**
     * Receives every connection-state and print-error string; the callback passed to performAction
     * is handed on but results are reported here instead.
     */
    private ActionCallback listener;

    @Override
    public void initialize() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow attach and run once per attach.
        context.unregisterReceiver(usbReceiver);
        // Releases every connection, not only the one at deviceIndex.
        PrinterConnection.releaseAll();
        if (null != executor) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        // The filter covers the permission reply, device attach and detach, and two custom
        // actions; "action_query_printer_state" has no case in the receiver and falls through to
        // default.
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
    
        this.context.registerReceiver(usbReceiver, filter);
    
        // Scanning after registration connects printers already plugged in; later ones arrive
        // through ACTION_USB_DEVICE_ATTACHED.
        scanUsbDevices();
    }
    @Override
    public void setActionCallback(ActionCallback callback) {
        listener = callback;
    }
    
    @Override
    public void performAction(String type, Map<String, Object> params, ActionCallback callback) {
        // Any other action type is ignored and the callback is never invoked.
        if ("PRINT_LABEL".equals(type)) {
            dispatchPrint(deviceIndex, type, params, callback);
        }
    }
    
    /**
     * 将视图绘制为位图
     */
    private Bitmap viewToBitmap(View view){
        // A zero size with UNSPECIFIED mode lets the view take its natural size; measure and
        // layout must run before the drawing cache is built, since an unmeasured view has no size
        // to draw. buildAndSendLabel checks the result for null.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }
    
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            // Intents without an action are dropped before the switch.
            if (StringUtils2.isEmpty(action)) {
                return;
            }
            
            switch (action) {
                case "com.android.example.USB_PERMISSION":
                    synchronized (this) {
                        UsbDevice usbDevice =
                                intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A denied or missing grant only logs; the device stays unconnected until
                        // it is reattached or rescanned.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (null != usbDevice) {
                                // 确定所需的USB权限，让打印机连接 
                                Logger.withTag("GPrinterApiImpl").info("permission ok for device " + usbDevice, new Object[0]);
                                connectUsbDevice(usbDevice);
                            }
                        } else {
                            Logger.withTag("GPrinterApiImpl").info("permission denied for device " + usbDevice, new Object[0]);
                        }
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    // 设备插入
                    UsbDevice usbDevice =
                            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Only devices accepted by UsbDeviceFilter are connected, each time one is
                    // plugged in.
                    if (null != usbDevice && UsbDeviceFilter.isSupportedUsbDevice(usbDevice)) {
                        connectUsbDevice(usbDevice);
                    }
                    break;
                }
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // 设备移除
                    UsbDevice usbDevice =
                            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (null != usbDevice && UsbDeviceFilter.isSupportedUsbDevice(usbDevice)) {
                        // Connections are released only when slot deviceIndex holds one, but the
                        // listener hears DISCONNECTED for any supported device removed.
                        if (null != PrinterConnection.getConnections()[deviceIndex]) {
                            PrinterConnection.releaseAll();
                        }
                        if (null != listener) {
                            listener.onActionResult("CONN_STATE_DISCONNECTED", false, null, null);
                        }
                    }
                    break;
                case "action_connect_state":
                    // A missing "state" extra defaults to -1, which matches no case, so nothing is
                    // reported.
                    int state = intent.getIntExtra("state", -1);
                    int id = intent.getIntExtra("id", -1);
                    switch (state) {
                        case PrinterConnection.CONN_STATE_CONNECTING: {
                            Logger.withTag("GPrinterApiImpl").info("printer connecting", new Object[0]);
                            if (null != listener) {
                                listener.onActionResult("CONN_STATE_CONNECTING", false, null, null);
                            }
                            break;
                        }
                        case PrinterConnection.CONN_STATE_CONNECTED:
                            // getConnectionInfo returns an empty string unless slot deviceIndex is
                            // connected.
                            Logger.withTag("GPrinterApiImpl").info("printer connected\n" + getConnectionInfo(), new Object[0]);
                            if (null != listener) {
                                listener.onActionResult("CONN_STATE_CONNECTED", false ,null, null);
                            }
                            break;
                        case PrinterConnection.CONN_STATE_DISCONNECT:
                            Logger.withTag("GPrinterApiImpl").info("printer disconnected", new Object[0]);
                            if (null != listener) {
                                listener.onActionResult("CONN_STATE_DISCONNECTED", false, null, null);
                            }
                            break;
                        case PrinterConnection.CONN_STATE_FAILED:
                            Logger.withTag("GPrinterApiImpl").error("printer connect failed");
                            if (null != listener) {
                                listener.onActionResult("CONN_STATE_CONNECT_FAILED", false, null, null);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private void dispatchPrint(int id, final String type, final Map<String, Object> params, final ActionCallback callback) {
        // The print runs as a pool task, so the connection check in printIfConnected happens when
        // the task runs, not when it is queued.
        executor = ThreadPoolManager.getInstance();
        executor.addTask(() -> printIfConnected(id, type, params, callback));
    }
    
    private void connectUsbDevice(UsbDevice usbDevice) {
        // The built connection is not kept here; startPrinter reads it back from
        // getConnections()[deviceIndex].
        new PrinterConnection.PrinterConnectionBuilder()
                .setDeviceIndex(deviceIndex)
                .setConnectionType(PrinterConnection.ConnectionType.USB)
                .setUsbDevice(usbDevice)
                .setContext(context)
                .build();
        executor = ThreadPoolManager.getInstance();
        // Starting the connection runs on the pool thread rather than the caller's.
        executor.addTask(this::startPrinter);
    }
    private void scanUsbDevices() {
        // Without a USB service the scan quietly does nothing.
        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        if (null == usbManager) {
            return;
        }
    
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = devices.values().iterator();
        int count = devices.size();
        Logger.withTag("GPrinterApiImpl").info("usb device count " + count, new Object[0]);
        if (count > 0) {
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                
                // Every supported device is passed to connectUsbDevice with the same deviceIndex.
                if (UsbDeviceFilter.isSupportedUsbDevice(usbDevice)) {
                    connectUsbDevice(usbDevice);
                }
            }
        }
    }
    private void buildAndSendLabel(int id, String type, Map<String, Object> params, ActionCallback callback) {
        // Inflated with no parent, so the view is sized only by the measure pass in viewToBitmap.
        View view = View.inflate(context, R.layout.layout_print_template, null);
        TextView nameView = view.findViewById(R.id.tv_print_identity);
        // A missing name hides its row rather than printing an empty field; the same holds for
        // temperature.
        if (null == params.get("name")) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText((String) params.get("name"));
        }
        TextView tempView = view.findViewById(R.id.tv_print_temperature);
        if (null == params.get("temperature")) {
            tempView.setVisibility(View.GONE);
        } else {
            // For a temperature param of 36.5 the row reads the resource label, a colon, then
            // 36.5.
            tempView.setText(context.getString(R.string.activity_main_temperature) + ":" + params.get("temperature"));
        }
        ((TextView)view.findViewById(R.id.tv_print_device_sn)).setText(DeviceUtils.getDeviceKey());
        ((TextView)view.findViewById(R.id.tv_print_pass_time)).setText(DateUtils.format(DateUtils.currentDate()));
        
        String imagePath = (String) params.get("image");
        // A null or empty path skips the avatar; a failed decode leaves sourceBitmap null, so the
        // image view shows nothing.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageView imageView = view.findViewById(R.id.iv_print_avatar);
            Bitmap sourceBitmap = null;
            try {
                sourceBitmap = BitmapUtils.decodeBitmap(imagePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            imageView.setImageBitmap(sourceBitmap);
        }
        
        Bitmap bitmap = viewToBitmap(view);
        // If rendering yields no bitmap, nothing is sent and no one is notified.
        if (null != bitmap){
            LabelCommand cmd = new LabelCommand();
            // 是否开启撕纸模式 
            cmd.addTear(EscCommand.ENABLE.ON);
            // 设置标签宽度 高度
            cmd.addSize(54, 35);
            // 设置标签间隙高度 
            cmd.addGap(2);
            // 设置打印方向 
            cmd.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
            // 开启查询打印机状态 
            cmd.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
            // 参考点为（0,0） 
            cmd.addReference(0, 0);
            // 清除打印缓冲区 
            cmd.addCls();
            cmd.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, 440, bitmap);
            // 打印数量 
            cmd.addPrint(1, 1);
            // 打印机声音 
            cmd.addSound(2, 100);
            // 打开钱箱 
            cmd.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
            // getCommand gathers every command added above into the byte vector sent to the
            // printer.
            Vector<Byte> datas = cmd.getCommand();
            // The slot is read again after the rendering work; if it is empty the label is dropped
            // without a callback.
            if (null == PrinterConnection.getConnections()[id]) {
                return;
            }
            PrinterConnection.getConnections()[id].sendCommand(datas);
        }
    }
    
    private String getConnectionInfo() {
        String info = "";
        PrinterConnection[] connections = PrinterConnection.getConnections();
        // Empty string when there is no array, the index is out of range, the slot is empty or not
        // connected.
        if (null == connections || deviceIndex >= connections.length) {
            return info;
        }

        PrinterConnection connection = PrinterConnection.getConnections()[deviceIndex];
        if (null == connection || !connection.isConnected()) {
            return info;
        }
    
        // Matches on the type's toString; a type not listed yields an empty string.
        if ("USB".equals(connection.getConnectionType().toString())){
            info += "USB" + "\n";
            info +="USB Name: " + connection.getUsbDevice().getDeviceName();
        } else if ("WIFI".equals(connection.getConnectionType().toString())){
            info +="WIFI" + "\n";
            info +="IP: " + connection.getIp() + "\t";
            info +="Port: " + connection.getPort();
        } else if ("BLUETOOTH".equals(connection.getConnectionType().toString())){
            info +="BLUETOOTH" + "\n";
            info +="MacAddress: " + connection.getMacAddress();
        } else if ("SERIAL_PORT".equals(connection.getConnectionType().toString())){
            info +="SERIAL_PORT" + "\n";
            info +="Path: " + connection.getSerialPath() + "\t";
            info +="Baudrate: " + connection.getBaudrate();
        }
        return info;
    }
    
    /**
     * 只有打印机在连接状态时，才发送打印
     */
    private void printIfConnected(int id, String type, Map<String, Object> params, final ActionCallback callback) {
        // Three outcomes, all reported through listener: a TSC printer gets the label, another
        // language gets PRINTER_COMMAND_ERROR, no connection gets CONN_STATE_NOT_CONNECTED.
        if (null != PrinterConnection.getConnections()[id] && PrinterConnection.getConnections()[id].isConnected()) {
            if (PrinterConnection.getConnections()[id].getLanguage() == PrinterLanguage.TSC) {
                buildAndSendLabel(id, type, params, callback);
            } else {
                if (null != listener) {
                    listener.onActionResult("PRINTER_COMMAND_ERROR", false, null, null);
                }
            }
        } else {
            if (null != listener) {
                listener.onActionResult("CONN_STATE_NOT_CONNECTED", false, null, null);
            }
        }
    }
    
    private void startPrinter() {
        // Relies on connectUsbDevice having built a connection in slot deviceIndex before this
        // task runs.
        PrinterConnection.getConnections()[deviceIndex].start();
    }
}
