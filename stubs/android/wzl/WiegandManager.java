package android.wzl;

import standin.devices.WiegandPort;

/**
 * Stand-in for the Wislink ROM's "wiegand_service" manager (vendor framework, not served by any
 * registry): sends codes on the Wiegand line stand-in (standin.devices.WiegandPort) and passes
 * cards shown to the reader to its listener, checked every 500 ms while one is set.
 */
public class WiegandManager {
    private volatile WiegandListener listener;
    private Thread reader;

    public synchronized void setOnListener(WiegandListener l) {
        listener = l;
        if (reader == null) {
            reader = new Thread(() -> {
                while (listener != null) {
                    long value = WiegandPort.receive();
                    if (value >= 0) {
                        listener.onValue(value, value > 0xFFFFFF ? 34 : 26);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "wiegand_service");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public void setValue(int value, int bits) {
        setValueLong(value & 0xFFFFFFFFL, bits);
    }

    public void setValueLong(long value, int bits) {
        WiegandPort.send(value, bits);
    }
}
