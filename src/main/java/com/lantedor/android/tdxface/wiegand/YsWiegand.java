/*
 * Connects the card reader interface to the static Wiegand input and output calls. connect opens
 * the input. disconnect starts one polling thread and sets enabled; release clears enabled without
 * stopping the thread. The poller reads once a second and hands formatted cards to the listener.
 * showMessage and showError parse the text as a long on TaskExecutor and send it as a 26-bit or
 * 34-bit frame, opening the output before each send and closing it after.
 */
package com.lantedor.android.tdxface.wiegand;

import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device2.CardReaderView;
import com.ys.wiegand.Wiegand;

public class YsWiegand implements CardReaderView {
    private ReaderThread reader;
    private DeviceApi.FaceListener listener;
    private volatile boolean enabled;

    private String formatCard(int value) {
        // A read of -1 becomes an empty string, which the poller skips.
        if (value == -1) {
            return "";
        }
        // read the value as an unsigned 32-bit number
        long temp = value;
        if (temp < 0) {
            // Clearing and then setting bit 31 on the long gives value + 2^32, e.g. -2 becomes
            // 4294967294.
            temp &= 0x7fffffff;
            temp |= 0x80000000L;
        }
        StringBuilder id = new StringBuilder(String.valueOf(temp));
        // Padding gives a fixed 10-digit string, e.g. 12345 becomes 0000012345; 10 digits hold any
        // unsigned 32-bit value.
        while (id.length() < 10) {
            id.insert(0, "0");
        }
        return id.toString();
    }

    /**
     * Null or empty input sends nothing. An unparsable number is logged and nothing is sent.
     */
    private void output34Sync(String cardNo) {
        if (StringUtils2.isNotEmpty(cardNo)) {
            long value = 0;
            try {
                value = Long.parseLong(cardNo);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.withTag("YsWiegandImpl")
                        .logException(e,"Wiegand.output34 Integer.parseInt(%s) error", cardNo);
                return;
            }
            output34(value);
        }
    }

    private int openInput() {
        int result = Wiegand.inputOpen();
        Logger.withTag("YsWiegandImpl")
                .debug("Wiegand.openInput() -> %d", result);
        return result;
    }

    /**
     * Same rules as output34Sync: empty input is skipped and a parse failure sends nothing.
     */
    private void output26Sync(String cardNo) {
        if (StringUtils2.isNotEmpty(cardNo)) {
            long value = 0;
            try {
                value = Long.parseLong(cardNo);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.withTag("YsWiegandImpl")
                        .logException(e, "Wiegand.output26 Integer.parseInt(%s) error", cardNo);
                return;
            }
            output26(value);
        }
    }

    private int readInput() {
        int result = Wiegand.inputRead();
        Logger.withTag("YsWiegandImpl").debug("Wiegand.readInput() -> %d", result);
        return result;
    }

    private int openOutput() {
        int result = Wiegand.outputOpen();
        Logger.withTag("YsWiegandImpl").debug("Wiegand.outputOpen() -> %d", result);
        return result;
    }

    private void closeOutput() {
        Wiegand.outputClose();
        Logger.withTag("YsWiegandImpl").debug("Wiegand.outputClose()");
    }

    private void startReader() {
        reader = new ReaderThread();
        reader.start();
    }

    @Override
    public void connect() {
        Logger.withTag("YsWiegandImpl").info("Wiegand Init...");
        openInput();
    }

    public void output26(long cardNo) {
        int result;
        // The output is opened for this one send and closed right after, so it is not held between
        // sends.
        openOutput();
        result = Wiegand.Output26(cardNo);
        Logger.withTag("YsWiegandImpl").info("Wiegand.output26(%d) -> %d", cardNo, result);
        closeOutput();
    }

    @Override
    public void setViewListener(DeviceApi.FaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void showMessage(String message) {
        TaskExecutor.execute(() -> output26Sync(message));
    }

    @Override
    public void disconnect() {
        if (reader == null) {
            // The reader is created only once; repeated calls just set enabled again.
            startReader();
        }
        enabled = true;
    }

    public void output34(long cardNo) {
        int result;
        openOutput();
        // Same open, send, close sequence as output26, with the 34-bit frame.
        result = Wiegand.Output34(cardNo);
        Logger.withTag("YsWiegandImpl").info("Wiegand.output34(%d) -> %d", cardNo, result);
        closeOutput();
    }

    @Override
    public void showError(String message) {
        TaskExecutor.execute(() -> output34Sync(message));
    }

    @Override
    public void release() {
        enabled = false;
    }

    private class ReaderThread extends Thread {
        private boolean stopped;

        @Override
        public void interrupt() {
            // stopped is set before interrupting, so the loop exits on its next check even if no
            // sleep was interrupted.
            stopped = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                    // The read happens every tick, before the enable check, so a card read while
                    // disabled or without a listener is dropped.
                    int workcard = readInput();
                    if (listener != null && enabled) {
                        String cardNo = formatCard(workcard);
                        if (!TextUtils.isEmpty(cardNo)) {
                            listener.onResult(cardNo, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
