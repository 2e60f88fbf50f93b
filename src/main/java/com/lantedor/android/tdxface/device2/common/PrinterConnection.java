/*
 * Opens and drives USB printers, keeping up to four connections in a static table indexed by
 * device number. A connection is built with PrinterConnectionBuilder, which closes and replaces
 * any older one at the same index, then opened with start or connect. connect asks for USB
 * permission if needed, claims an interface with a bulk OUT endpoint, probes whether the printer
 * answers a TSC status query, and broadcasts each state change with its id. sendCommand then
 * writes byte vectors in chunks, and a failed write closes the connection.
 */
package com.lantedor.android.tdxface.device2.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.lantedor.android.core.log.Logger;

import java.util.Vector;

/**
 * 打印机连接：按序号保存，连接状态通过广播 "action_connect_state"（extra "state"、"id"）通知
 */
public class PrinterConnection {
    public static final String ACTION_CONNECT_STATE = "action_connect_state";
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    public static final int CONN_STATE_DISCONNECT = 144;
    public static final int CONN_STATE_CONNECTING = 288;
    public static final int CONN_STATE_FAILED = 576;
    public static final int CONN_STATE_CONNECTED = 1152;

    /** TSC 状态查询 ESC ! ? */
    private static final byte[] TSC_QUERY = {0x1B, 0x21, 0x3F};

    public enum ConnectionType {
        USB, WIFI, BLUETOOTH, SERIAL_PORT
    }

    /**
     * Shared by all instances; the index is the device number set on the builder, so it must be 0
     * to 3.
     */
    private static final PrinterConnection[] connections = new PrinterConnection[4];

    private Context context;
    private int id;
    private ConnectionType connectionType;
    private UsbDevice usbDevice;
    private String serialPath;
    private int baudrate;
    private String ip;
    private int port;
    private String macAddress;

    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    /**
     * Volatile so isConnected and getLanguage read current values without taking the lock.
     */
    private volatile boolean connected;
    private volatile PrinterLanguage language;

    public static PrinterConnection[] getConnections() {
        return connections;
    }

    /**
     * Closes each stored connection, which broadcasts a disconnect for those that were open, and
     * empties the table.
     */
    public static void releaseAll() {
        for (int i = 0; i < connections.length; i++) {
            if (connections[i] != null) {
                connections[i].close();
                connections[i] = null;
            }
        }
    }

    public void start() {
        connect(id);
    }

    /**
     * 打开 USB 打印机；未授权时先申请权限（结果广播 ACTION_USB_PERMISSION）
     */
    public synchronized void connect(int id) {
        this.id = id;
        // Wifi, Bluetooth and serial types, and a USB type without a device, report FAILED without
        // trying.
        if (connectionType != ConnectionType.USB || usbDevice == null) {
            sendState(CONN_STATE_FAILED);
            return;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Without permission the method returns right after the request; connect has to be called
        // again once the ACTION_USB_PERMISSION broadcast grants access.
        if (!usbManager.hasPermission(usbDevice)) {
            PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(usbDevice, intent);
            return;
        }
        sendState(CONN_STATE_CONNECTING);
        // Closing first also resets outEndpoint to null, which the interface loop below needs in
        // order to run; an instance that was open broadcasts DISCONNECT here, after CONNECTING.
        close();
        // Stops at the first interface that has a bulk OUT endpoint; within one interface the last
        // bulk endpoint of each direction wins, and inEndpoint may stay null.
        for (int i = 0; i < usbDevice.getInterfaceCount() && outEndpoint == null; i++) {
            UsbInterface intf = usbDevice.getInterface(i);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        out = ep;
                    } else {
                        in = ep;
                    }
                }
            }
            if (out != null) {
                usbInterface = intf;
                outEndpoint = out;
                inEndpoint = in;
            }
        }
        usbConnection = outEndpoint != null ? usbManager.openDevice(usbDevice) : null;
        // Opening fails when no bulk OUT endpoint was found, openDevice returns null, or the
        // interface cannot be claimed with force; each case closes and broadcasts FAILED.
        if (usbConnection == null || !usbConnection.claimInterface(usbInterface, true)) {
            Logger.withTag("PrinterConnection").error("open usb printer failed: " + usbDevice.getDeviceName());
            close();
            sendState(CONN_STATE_FAILED);
            return;
        }
        // The probe runs before connected becomes true, and CONNECTED is broadcast only after
        // both.
        language = queryLanguage();
        connected = true;
        sendState(CONN_STATE_CONNECTED);
    }

    /**
     * TSC 打印机回应状态查询，否则按 ESC 指令处理
     */
    private PrinterLanguage queryLanguage() {
        // The query is written even when there is no IN endpoint; TSC is chosen only if all three
        // bytes go out and a read within one second returns at least one byte, otherwise ESC.
        if (usbConnection.bulkTransfer(outEndpoint, TSC_QUERY, TSC_QUERY.length, 1000) == TSC_QUERY.length
                && inEndpoint != null) {
            byte[] status = new byte[64];
            if (usbConnection.bulkTransfer(inEndpoint, status, status.length, 1000) > 0) {
                return PrinterLanguage.TSC;
            }
        }
        return PrinterLanguage.ESC;
    }

    private synchronized void close() {
        if (usbConnection != null) {
            if (usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
            }
            usbConnection.close();
            usbConnection = null;
        }
        usbInterface = null;
        outEndpoint = null;
        inEndpoint = null;
        // DISCONNECT is broadcast only for an open connection, so closing one that never opened is
        // silent.
        if (connected) {
            connected = false;
            sendState(CONN_STATE_DISCONNECT);
        }
    }

    private void sendState(int state) {
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_CONNECT_STATE).putExtra("state", state).putExtra("id", id));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void sendCommand(Vector<Byte> data) {
        if (!connected || data == null) {
            return;
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        // Chunk size is 16 packets of the endpoint's maximum size, at least 64 bytes each: with
        // maxPacketSize 512 a 20000-byte job goes out as 8192, 8192 and 3616 bytes.
        int packet = Math.max(outEndpoint.getMaxPacketSize(), 64) * 16;
        for (int off = 0; off < bytes.length; off += packet) {
            int len = Math.min(packet, bytes.length - off);
            byte[] chunk = new byte[len];
            System.arraycopy(bytes, off, chunk, 0, len);
            // A negative result marks a failed or timed-out transfer (up to three seconds); the
            // remaining chunks are dropped and the connection closed.
            if (usbConnection.bulkTransfer(outEndpoint, chunk, len, 3000) < 0) {
                Logger.withTag("PrinterConnection").error("usb printer write failed");
                close();
                return;
            }
        }
    }

    public PrinterLanguage getLanguage() {
        return language;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public String getSerialPath() {
        return serialPath;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public static class PrinterConnectionBuilder {
        private final PrinterConnection connection = new PrinterConnection();

        public PrinterConnectionBuilder setContext(Context context) {
            connection.context = context;
            return this;
        }

        public PrinterConnectionBuilder setDeviceIndex(int id) {
            connection.id = id;
            return this;
        }

        public PrinterConnectionBuilder setConnectionType(ConnectionType type) {
            connection.connectionType = type;
            return this;
        }

        public PrinterConnectionBuilder setUsbDevice(UsbDevice usbDevice) {
            connection.usbDevice = usbDevice;
            return this;
        }

        /**
         * 替换同序号的旧连接
         */
        public PrinterConnection build() {
            // An id outside 0 to 3 throws ArrayIndexOutOfBoundsException here; an older connection
            // at the same index is closed, broadcasting DISCONNECT if it was open.
            PrinterConnection old = connections[connection.id];
            if (old != null) {
                old.close();
            }
            connections[connection.id] = connection;
            return connection;
        }
    }
}
