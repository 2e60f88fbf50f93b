package com.lantedor.android.tdxface.wiegand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.devices.DeviceDir;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YsWiegandTest {

    @Test
    public void readsACardShownToTheReaderAndSendsCodes() throws Exception {
        BlockingQueue<String> cards = new ArrayBlockingQueue<>(4);
        YsWiegand wiegand = new YsWiegand();
        wiegand.connect();
        wiegand.setViewListener((value, strength) -> cards.add(value));
        wiegand.disconnect();

        DeviceDir.write("wiegand/in", "12345678\n", true);
        assertEquals("0012345678", cards.poll(5, TimeUnit.SECONDS));

        // a code of 26 bits (WG26) and one of 34 bits (WG34)
        wiegand.showMessage("1193046");
        wiegand.showError("4294967295");
        long end = System.currentTimeMillis() + 5000;
        String out;
        // The codes can reach the file after the calls return, so this polls every 50 ms, for up
        // to 5 s, until two lines are there.
        while (((out = DeviceDir.read("wiegand/out")) == null || out.split("\n").length < 2)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // 1193046 is 0x123456, whose 24 bits sit between a leading parity bit 0 (four ones in the
        // first 12 bits) and a trailing one of 0 (five ones in the last 12).
        assertTrue(out, out.contains("W26 00001001000110100010101100"));
        assertTrue(out, out.contains("W34 0111111111111111111111111111111111"));
    }
}
