package com.lantedor.android.tdxface.device2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.devices.SerialLine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialPortManagerTest {

    @Test
    public void passesWhatTheScannerSendsWhileListening() throws Exception {
        BlockingQueue<String> read = new ArrayBlockingQueue<>(4);
        SerialPortManager scanner = new SerialPortManager();
        scanner.onCardRead("ttyS2", "9600");
        scanner.setListener((value, strength) -> read.add(value));
        scanner.start();

        SerialLine.feed("ttyS2", "QR-0042".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("QR-0042", read.poll(5, TimeUnit.SECONDS));

        scanner.stop();
        SerialLine.feed("ttyS2", "1234".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(null, read.poll(1, TimeUnit.SECONDS));
    }
}
