/*
 * Connects the card reader interface to a Wiegand port through SmdtManager. connect must run
 * first, because both the poller and the outputs call the manager it creates. disconnect starts
 * one background poller and sets enabled; release clears enabled, which pauses delivery without
 * stopping the thread. The poller reads the port each second and passes each non-empty read other
 * than "-1" to the listener, padded to 10 digits. showMessage and showError send a value out on
 * TaskExecutor using card format 1 or 2.
 */
package com.lantedor.android.tdxface.wiegand;

import android.app.smdt.SmdtManager;
import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device2.CardReaderView;

public class SmdtWiegand implements CardReaderView {

    private SmdtManager smdtManager;
    private DeviceApi.FaceListener listener;
    private ReaderThread reader;
    private volatile boolean enabled;

    /**
     * Left-pads with zeros to at least 10 characters, e.g. "12345" becomes "0000012345"; longer
     * input is returned unchanged.
     */
    private String padTo10(String cardNo) {
        StringBuilder id = new StringBuilder(cardNo);
        while (id.length() < 10) {
            id.insert(0, "0");
        }
        return id.toString();
    }

    private void startReader() {
        reader = new ReaderThread();
        reader.start();
    }

    private void output34(String workcard) {
        int result = 0;
        try {
            // Format code 2 is used here and code 1 in output26. On an exception result stays 0,
            // and both the error line and the info line are logged.
            result = smdtManager.smdtSendCard(String.valueOf(workcard), 2);
        } catch (Exception e) {
            Logger.withTag("SmdtWiegandImpl")
                    .error("Wiegand.output34(%s) error -> %d", workcard, result);
        }
        Logger.withTag("SmdtWiegandImpl")
                .info("Wiegand.output34(%s) -> %d", workcard, result);
    }

    private void output26(String cardNo) {
        int result = 0;
        try {
            result = smdtManager.smdtSendCard(String.valueOf(cardNo), 1);
        } catch (Exception e) {
            Logger.withTag("SmdtWiegandImpl")
                    .error("Wiegand.output26(%s) error -> %d", cardNo, result);
        }
        Logger.withTag("SmdtWiegandImpl")
                .info("Wiegand.output26(%s) -> %d", cardNo, result);
    }

    @Override
    public void connect() {
        Logger.withTag("SmdtWiegandImpl").info("Wiegand Init...");
        smdtManager = new SmdtManager(App.getContext());
    }

    @Override
    public void setViewListener(DeviceApi.FaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void showMessage(String message) {
        TaskExecutor.execute(() -> output26(message));
    }

    @Override
    public void disconnect() {
        // The reader is created only once; later calls just set enabled again.
        if (reader == null) {
            startReader();
        }
        enabled = true;
    }

    @Override
    public void showError(String message) {
        TaskExecutor.execute(() -> output34(message));
    }

    @Override
    public void release() {
        enabled = false;
    }

    private class ReaderThread extends Thread {
        private boolean stopped;

        @Override
        public void interrupt() {
            // Setting stopped before interrupting lets the loop end even when the interrupt
            // arrives outside sleep.
            stopped = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                    // While disabled or without a listener the port is not read at all, so nothing
                    // is fetched during that time.
                    if (listener != null && enabled) {
                        String  value = smdtManager.smdtReadWiegandData();
                        if (!TextUtils.isEmpty(value) && !"-1".equals(value)) {
                            Logger.withTag("SmdtWiegandImpl")
                                    .debug("Wiegand.readInput() -> %s", value);
                            listener.onResult(padTo10(value), null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
