/*
 * Drives a Wiegand port through the system service "wiegand_service". connect looks the service
 * up, throws RuntimeException when it is absent, and registers a callback. Each card the callback
 * reports goes to the listener on TaskExecutor as a plain decimal string, but only while enabled
 * and a listener is set. showMessage and showError write a number out synchronously on the
 * caller's thread with offset 26 or 34.
 */
package com.lantedor.android.tdxface.wiegand;

import android.wzl.WiegandListener;
import android.wzl.WiegandManager;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device2.CardReaderView;

import java.lang.reflect.Method;

public class WislinkWiegand implements CardReaderView {

    private WiegandManager manager;
    private DeviceApi.FaceListener listener;
    private volatile boolean enabled;
    private WiegandListener wiegandListener =
            (cardNo, offset) -> dispatchValue(cardNo, offset);

    private void reportCard(final long value) {
        Logger.withTag("WislinkWiegandImpl")
                .debug("Wiegand.readInput() -> %d", value);
        listener.onResult(String.valueOf(value), null);
    }

    private void sendValue(long value, int offset) {
        try {
            // 兼容前面版本没有setValueLong接口的用户空间
            Method[] method = WiegandManager.class.getDeclaredMethods();
            boolean valueLong = false;
            for (Method sMethod : method) {
                if ("setValueLong".equals(sMethod.getName())) {
                    valueLong = true;
                }
            }
            if (valueLong) {
                manager.setValueLong(value, offset);
            } else {
                manager.setValue((int) value, offset);
            }
        } catch (SecurityException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void dispatchValue(long value, int offset) {
        if (listener != null && enabled) {
            TaskExecutor.execute(() -> reportCard(value));
        }
    }

    @Override
    public void connect() {
        manager = (WiegandManager) AppContextHolder.getContext().getSystemService("wiegand_service");
        if(manager==null) {
            throw new RuntimeException("wiegand_service doesn't working!");
        }
        manager.setOnListener(wiegandListener);
    }

    @Override
    public void setViewListener(DeviceApi.FaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void showMessage(String message) {
        int offset = 26;
        // A message that is not a decimal long throws NumberFormatException here, before
        // sendValue's catch can apply.
        sendValue(Long.parseLong(message), offset);
    }

    @Override
    public void disconnect() {
        // Only turns delivery on; the service callback stays registered either way.
        enabled = true;
    }

    @Override
    public void showError(String message) {
        int offset = 34;
        sendValue(Long.parseLong(message), offset);
    }

    @Override
    public void release() {
        enabled = false;
    }
}
