/*
 * Runs TemperatureService's read loop on its own thread with the fixed-temperature setting off and
 * the ttyS3 sensor file answering 37.85. It polls the static reading for up to 5 s, stops the
 * service, then checks the reading and the first four bytes written to the serial line.
 */
package com.lantedor.android.tdxface.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.util.CustomSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.devices.DeviceDir;
import standin.devices.SerialLine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemperatureServiceTest {

    @Test
    public void readsTheTemperatureTheSensorAnswers() throws Exception {
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
        CustomSettings.setSetting("fixed_temperature", "false");
        DeviceDir.write("serial/ttyS3.temperature", "37.85", false);
        TemperatureService service = new TemperatureService();
        // onHandleIntent stays in its loop, so it runs off the test thread; stop ends it later,
        // and join waits up to 3 s.
        Thread reader = new Thread(() -> service.onHandleIntent(null));
        reader.start();
        long end = System.currentTimeMillis() + 5000;
        // Ends at the first matching reading or after 5000 ms; a timeout then shows up as a wrong
        // value in the assertion below.
        while (TemperatureService.getTemperature() != 37.85f && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        TemperatureService.stop(RuntimeEnvironment.getApplication());
        reader.join(3000);

        assertEquals(37.85f, TemperatureService.getTemperature(), 0.001f);
        byte[] sent = SerialLine.written("ttyS3");
        // Only the first four written bytes are compared; anything the service writes after them
        // is ignored.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x55, 0x01, (byte) 0xFB}, Arrays.copyOf(sent, 4));
    }
}
