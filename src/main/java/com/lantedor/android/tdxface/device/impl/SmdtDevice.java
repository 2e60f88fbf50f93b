/*
 * Runs the lights, door relay and watchdog through SmdtManager, and sets up whichever readers the
 * device and identify configs call for. init creates the manager first, then optionally a
 * SmdtWiegand view, a SerialPortManager and an outgoing serial port, and ends by switching all
 * lights off. The three lights use three separate SmdtManager controls, each mirrored by a boolean
 * flag that isAnyOn reads. Listener and reader-control calls are skipped when their reader was not
 * created.
 */
package com.lantedor.android.tdxface.device.impl;

import android.app.smdt.SmdtManager;

import com.aill.androidserialport.SerialPort;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device2.CardReaderCallback;
import com.lantedor.android.tdxface.device2.CardReaderView;
import com.lantedor.android.tdxface.device2.SerialPortManager;
import com.lantedor.android.tdxface.wiegand.SmdtWiegand;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.SerialPortUtils;

/**
 * 使用 SmdtManager 操作灯、门、看门狗的实现类
 */
public class SmdtDevice implements DeviceApi {

    /**
     * Set in init; every light and watchdog method dereferences it, so init must run before them.
     */
    private SmdtManager smdtManager;

    /**
     * Outgoing serial port, opened at 9600 baud in init only when an out-232 port is configured;
     * writeSerial does nothing while it is null.
     */
    private SerialPort serialPort;

    private CardReaderView cardReader;

    /**
     * Holds the SerialPortManager fed by the configured port and baud rate; setCardListener and
     * start/stopFaceReader act on it.
     */
    private CardReaderCallback faceReader;

    @Override
    public void init() {

        smdtManager = SmdtManager.create(App.getContext());

        if (hasFaceReader()) {
            // 创建并连接 TDXUFace （人脸或者Wiegand）
            cardReader = new SmdtWiegand();
            cardReader.connect();
        }

        if (hasQrcodeReader()) {
            // 二维码
            faceReader = new SerialPortManager();

            String serialPort = CustomSettings.getSerialPort();
            String serialBaudRate = CustomSettings.getSerialBaudRate();
            faceReader.onCardRead(serialPort, serialBaudRate);
        }

        if (isSerialEnabled()) {
            serialPort = SerialPortUtils.openPort(CustomSettings.getOut232Port(), 9600);
        }

        // isWatchDogEnabled returns false in this class, so init never enables the watchdog;
        // disableWatchDog and feedWatchDog still call the manager directly.
        if (isWatchDogEnabled()) {
            smdtManager.smdtWatchDogEnable('1');
        }

        // Puts the lights in a known off state, except that the white light stays on if init runs
        // during the light-on period, because disableWhiteLed returns early then.
        allOff();
    }

    private boolean isSerialEnabled() {
        return StringUtils2.isNotEmpty(CustomSettings.getOut232Port());
    }

    @Override
    public void setCardListener(final CardListener cardListener) {
        if (faceReader == null) {
            return;
        }
        faceReader.setListener(cardListener);
    }

    @Override
    public void setFaceListener(FaceListener faceListener) {
        if (cardReader == null) {
            return;
        }
        cardReader.setViewListener(faceListener);
    }

    @Override
    public void sendData(String content) {
        if (StringUtils2.isEmpty(content)) {

            return;
        }
        if (cardReader == null) {
            return;
        }

        // Null or empty content, or no reader, is ignored first. Then a Wiegand setting of 26
        // shows the content as a message and any other value shows it as an error.
        if (CustomSettings.getWg().intValue() == 26) {
            cardReader.showMessage(content);
        } else {
            cardReader.showError(content);
        }
    }

    @Override
    public void enableIr() {
        //添加红外, 此功能暂不支持
    }

    @Override
    public void writeSerial(String data) {
        if (serialPort == null) {
            return;
        }
        SerialPortUtils.sendData(serialPort, data);
    }

    @Override
    public void disableIr() {
        //关闭红外, 此功能暂不支持
    }

    /*====================== smdtSetControl ======================*/

    private boolean ledOn = false;

    @Override
    public void enableWhiteLed() {
        smdtManager.smdtSetControl(3, 1);
        ledOn = true;
    }

    /**
     * Returning early during the light-on period also leaves ledOn true, so isAnyOn keeps
     * reporting a light on and the next green or red enable tries again to turn it off.
     */
    @Override
    public void disableWhiteLed() {
        // 处于开灯时段时不关灯
        if (DeviceUtils.isOnLightTime()) {
            return;
        }
        smdtManager.smdtSetControl(3, 0);
        ledOn = false;
    }

    /*====================== smdtSetGpioDirection ======================*/

    private boolean gpioOn = false;

    /**
     * White and red are turned off first when their flags are set, then the GPIO control goes
     * high. If the light-on period keeps white on, white stays lit alongside green.
     */
    @Override
    public void enableGreenLed() {
        if (ledOn) {
            disableWhiteLed();
        }
        if (usbOn) {
            disableRedLed();
        }
        smdtManager.smdtSetGpioDirection(4, 1, 1);
        gpioOn = true;
    }

    @Override
    public void disableGreenLed() {
        smdtManager.smdtSetGpioDirection(4, 1, 0);
        gpioOn = false;
    }

    /*====================== smdtSetUsbPower ======================*/

    private boolean usbOn = false;

    /**
     * Mirror of enableGreenLed: white and green are turned off first when flagged, then USB power
     * drives the red light.
     */
    @Override
    public void enableRedLed() {
        if (ledOn) {
            disableWhiteLed();
        }
        if (gpioOn) {
            disableGreenLed();
        }
        smdtManager.smdtSetUsbPower(1, 3, 1);
        usbOn = true;
    }

    @Override
    public void disableRedLed() {
        smdtManager.smdtSetUsbPower(1, 3, 0);
        usbOn = false;
    }

    @Override
    public void allOff() {
        disableWhiteLed();
        disableGreenLed();
        disableRedLed();
    }

    @Override
    public boolean isAnyOn() {
        // Answers from the flags only, not from reading the hardware, so a light changed outside
        // these methods is not seen.
        return ledOn || gpioOn || usbOn;
    }


    /**
     * The relay calls are static on SmdtManager, so opening and closing the door does not depend
     * on init having created the manager.
     */
    @Override
    public void openDoor() {
        // 执行open
        SmdtManager.setRelayIoMode(1, 60);
        SmdtManager.setRelayIoValue(1);
    }

    @Override
    public void closeDoor() {
        // 执行close
        SmdtManager.setRelayIoMode(0, 5);
        SmdtManager.setRelayIoValue(0);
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
        if (faceReader == null) {
            return;
        }
        faceReader.start();
    }

    @Override
    public void stopFaceReader() {
        if (faceReader == null) {
            return;
        }
        faceReader.stop();
    }

    @Override
    public int disableWatchDog() {
        return smdtManager.smdtWatchDogEnable('0');
    }

    @Override
    public int feedWatchDog() {
        return smdtManager.smdtWatchDogFeed();
    }

    public boolean isWatchDogEnabled() {
        return false;
    }

    /**
     * 因为人脸/韦根和扫码是相互独立的，没有互相排斥的，所以可能需要同时连接接收人脸信息和扫码信息
     */
    private boolean hasFaceReader() {
        // Any one of three conditions is enough: comModType above 2, card mode enabled (2) with
        // hardware 1 and interface 1, or card-face mode with those same three values. For example,
        // card enable 2, hardware 1 and interface 1 give true even when comModType is 0.
        boolean flag = false;
        // 韦根
        if (DeviceUtils.getDeviceConfig().getComModType() > 2) {
            flag = true;
        }
        if (DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable() == 2
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardHardware() == 1
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardIntf() == 1) {
            flag = true;
        }
        // 人脸端口
        if (DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() == 2
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceHardware() == 1
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceIntf() == 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * 是否有二维码或者韦根扫描器
     */
    private boolean hasQrcodeReader() {
        // Uses the same card and card-face settings as hasFaceReader but needs hardware 2 and
        // interface 2, or else a QR enable of 2. For example, card mode on hardware 1 with QR
        // enable 2 makes both checks true.
        boolean flag = false;
        if (DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable() == 2
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardHardware() == 2
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardIntf() == 2) {
            flag = true;
        }

        if (DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable() == 2
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceHardware() == 2
                && DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceIntf() == 2) {
            flag = true;
        }

        if (DeviceUtils.getIdentifyModelConfig().getRecModeQrcodeEnable() == 2) {
            flag = true;
        }
        return flag;
    }
}
