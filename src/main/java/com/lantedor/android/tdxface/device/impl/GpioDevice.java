/*
 * Drives three indicator pins and a relay pin through GpioControl, and forwards Wiegand listener
 * setup and messages to a WislinkWiegand view. init must run first: it initialises GpioControl,
 * drives the three LED pins low and creates the card reader. Until then, the listener, message and
 * reader-control methods return without effect. currentPin remembers the one LED pin this object
 * last raised, so turning on another LED first lowers it.
 */
package com.lantedor.android.tdxface.device.impl;

import com.gpio.GpioControl;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device2.CardReaderView;
import com.lantedor.android.tdxface.wiegand.WislinkWiegand;
import com.lantedor.android.tdxface.util.CustomSettings;

public class GpioDevice implements DeviceApi {

    /**
     * By their use below, index 0 drives the red LED, index 1 green and index 2 white.
     */
    private static final int[] GPIO_PINS = {0x01, 0x02, 0x04};

    private CardReaderView cardReader;

    /**
     * 当前的引脚
     */
    private int currentPin = -1;

    /**
     * Initialises GpioControl with the application context before any pin is written, then drives
     * each LED pin to 0 so the lights start off.
     */
    private void initConfig() {
        GpioControl.init(App.getContext());
        for (int pin : GPIO_PINS) {
            GpioControl.setValue(pin, 0);
        }
    }

    @Override
    public void init() {
        initConfig();

        // 创建并连接 WislinkWiegand
        cardReader = new WislinkWiegand();
        cardReader.connect();
    }

    @Override
    public void setCardListener(CardListener cardListener) {

    }

    @Override
    public void setFaceListener(FaceListener faceListener) {
        if (cardReader == null) {
            return;
        }
        cardReader.setViewListener(faceListener);
    }

    /**
     * Empty content, or a reader that init has not yet created, is ignored. Otherwise a Wiegand
     * setting of 26 shows the content as a message and any other setting shows it as an error.
     */
    @Override
    public void sendData(String content) {
        if (StringUtils2.isEmpty(content)) {
            return;
        }
        if (cardReader == null) {
            return;
        }

        if (CustomSettings.getWg().intValue() == 26) {
            cardReader.showMessage(content);
        } else {
            cardReader.showError(content);
        }
    }


    @Override
    public void enableIr() {
    }

    @Override
    public void writeSerial(String data) {
        //do nothing
    }

    @Override
    public void disableIr() {
    }

    @Override
    public void enableWhiteLed() {
        // While green is the tracked pin the white request is ignored and green stays lit;
        // otherwise the tracked pin is lowered before white goes high.
        if (GPIO_PINS[1] == currentPin) {
            return;
        }
        releasePin();
        currentPin = GPIO_PINS[2];
        GpioControl.setValue(currentPin, 1);
    }

    @Override
    public void disableWhiteLed() {
        releasePin();
    }

    @Override
    public void enableGreenLed() {
        releasePin();
        currentPin = GPIO_PINS[1];
        GpioControl.setValue(currentPin, 1);
    }

    @Override
    public void disableGreenLed() {
        GpioControl.setValue(GPIO_PINS[1], 0);
        currentPin = -1;
    }

    @Override
    public void enableRedLed() {
        releasePin();
        currentPin = GPIO_PINS[0];
        GpioControl.setValue(currentPin, 1);
    }

    @Override
    public void disableRedLed() {
        GpioControl.setValue(GPIO_PINS[0], 0);
        currentPin = -1;
    }

    @Override
    public void allOff() {
        for (int pin : GPIO_PINS) {
            GpioControl.setValue(pin, 0);
        }
    }

    @Override
    public boolean isAnyOn() {
        return false;
    }

    /**
     * Lowers the tracked pin, if any, and resets it to -1, so the next enable starts from no lit
     * pin.
     */
    private void releasePin() {
        if (-1 != currentPin) {
            GpioControl.setValue(currentPin, 0);
            currentPin = -1;
        }
    }

    @Override
    public void openDoor() {
        // 继电器模块
        GpioControl.setValue(0x05, 1);
    }

    @Override
    public void closeDoor() {
        // 继电器模块
        GpioControl.setValue(0x05, 0);
    }

    @Override
    public void startCardReader() {
        if (cardReader == null) {
            return;
        }
        cardReader.disconnect();
    }

    @Override
    public void stopCardReader() {
        if (cardReader == null) {
            return;
        }
        cardReader.release();
    }

    @Override
    public void startFaceReader() {
        //do nothing
    }

    @Override
    public void stopFaceReader() {
        //do nothing
    }

    @Override
    public int disableWatchDog() {
        return 0;
    }

    @Override
    public int feedWatchDog() {
        return 0;
    }
}
