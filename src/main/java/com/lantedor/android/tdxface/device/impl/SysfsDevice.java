/*
 * Runs the IR lamp, the lights and the door relay by writing "1" or "0" into sysfs files, and sets
 * up reader and serial options as the config requires. init first creates the optional YsWiegand
 * view, serial scanning manager and outgoing serial port, then picks the sysfs paths for the board
 * and ends with allOff. Every light, IR and door method writes to a path that only init sets, so
 * init must run before them. Three flags mirror the lights: enabling green or red turns off the
 * others flagged on, and isAnyOn reads the flags.
 */
package com.lantedor.android.tdxface.device.impl;

import com.aill.androidserialport.SerialPort;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.device2.CardReaderCallback;
import com.lantedor.android.tdxface.device2.CardReaderView;
import com.lantedor.android.tdxface.device2.SerialPortManager;
import com.lantedor.android.tdxface.wiegand.YsWiegand;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.FileUtils;
import com.lantedor.android.tdxface.util.SerialPortUtils;

/**
 *
 * 通过 sysfs 文件操作灯、门、红外的实现类
 */
public class SysfsDevice implements DeviceApi {

    /**
     * Outgoing serial port, opened at 9600 baud in init only when an out-232 port is configured;
     * writeSerial ignores calls while it is null.
     */
    private SerialPort serialPort;

    /**
     * YsWiegand view, created only when hasFaceReader holds; setFaceListener, sendData and the
     * card reader controls skip their work while it is null.
     */
    private CardReaderView cardReader;

    /**
     * SerialPortManager, created only when hasQrcodeReader holds; setCardListener and
     * start/stopFaceReader act on it.
     */
    private CardReaderCallback faceReader;

    /**
     * 红外灯控制文件路径
     */
    private String irPath;

    /**
     * 继电器文件路径
     */
    private String relayPath;

    /**
     * 绿灯文件路径
     */
    private String greenLedPath;

    /**
     * 红灯文件路径
     */
    private String redLedPath;

    /**
     * 白灯文件路径
     */
    private String whiteLedPath;

    @Override
    public void init() {
        if (hasFaceReader()) {
            // 创建并连接 TDXUFace （人脸或者Wiegand）
            cardReader = new YsWiegand();
            cardReader.connect();
        }

        if (hasQrcodeReader()) {
            faceReader = new SerialPortManager();

            String serialPort = CustomSettings.getSerialPort();
            String serialBaudRate = CustomSettings.getSerialBaudRate();
            faceReader.onCardRead(serialPort, serialBaudRate);
        }

        if (isSerialEnabled()) {
            serialPort = SerialPortUtils.openPort(CustomSettings.getOut232Port(), 9600);
        }

        // Only the RK3399 flag changes behaviour: it selects the misc_power_en paths, and every
        // other board, RK3288 or not, uses the custom_dev paths. The RK3288 flag is only logged.
        boolean rk3288Flag = DeviceUtils.isRk3288Device();
        boolean rk3399flag = DeviceUtils.isRk3399Device();
        Logger.withTag("TdxYsDeviceApiImpl")
                .info("rk3288: " + rk3288Flag + ", rk3399:" + rk3399flag);
        if (rk3399flag) {
            irPath = "/sys/devices/platform/misc_power_en/ir_led";

            relayPath = "/sys/devices/platform/misc_power_en/rtl_ctl";

            greenLedPath = "/sys/devices/platform/misc_power_en/g_led";
            redLedPath = "/sys/devices/platform/misc_power_en/r_led";
            whiteLedPath = "/sys/devices/platform/misc_power_en/w_led";
        } else {
            irPath = "/sys/class/custom_class/custom_dev/ir";
            relayPath = "/sys/class/custom_class/custom_dev/relay";

            greenLedPath = "/sys/class/custom_class/custom_dev/green_led";
            redLedPath = "/sys/class/custom_class/custom_dev/red_led";
            whiteLedPath = "/sys/class/custom_class/custom_dev/white_led";
        }

        // Runs after the paths are set, because each disable call writes to its path.
        allOff();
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

        // A Wiegand setting of 26 shows the content as a message; any other value shows it as an
        // error.
        if (CustomSettings.getWg().intValue() == 26) {
            cardReader.showMessage(content);
        } else {
            cardReader.showError(content);
        }
    }

    @Override
    public void enableIr() {
        //打开红外
        FileUtils.writeToFile("1", irPath);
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
        //关闭红外
        FileUtils.writeToFile("0", irPath);
    }

    /**
     * Mirrors the white light, and stays true when disableWhiteLed returns early during the
     * light-on period.
     */
    private boolean whiteLedOn = false;

    @Override
    public void enableWhiteLed() {
        FileUtils.writeToFile("1", whiteLedPath);
        whiteLedOn = true;
    }

    /**
     * During the light-on period nothing is written and whiteLedOn keeps its value, so allOff
     * leaves the white light on and isAnyOn still reports it.
     */
    @Override
    public void disableWhiteLed() {
        // 处于开灯时段时不关灯
        if (DeviceUtils.isOnLightTime()) {
            return;
        }

        FileUtils.writeToFile("0", whiteLedPath);
        whiteLedOn = false;
    }

    private boolean greenLedOn = false;

    /**
     * Turns off flagged white and red lights first so that green is the only one lit, unless the
     * light-on period keeps white on.
     */
    @Override
    public void enableGreenLed() {
        if (whiteLedOn) {
            disableWhiteLed();
        }
        if (redLedOn) {
            disableRedLed();
        }
        FileUtils.writeToFile("1", greenLedPath);
        greenLedOn = true;
    }

    @Override
    public void disableGreenLed() {
        FileUtils.writeToFile("0", greenLedPath);
        greenLedOn = false;
    }

    private boolean redLedOn = false;

    /**
     * Same as enableGreenLed, with the roles of green and red swapped.
     */
    @Override
    public void enableRedLed() {
        if (whiteLedOn) {
            disableWhiteLed();
        }
        if (greenLedOn) {
            disableGreenLed();
        }
        FileUtils.writeToFile("1", redLedPath);
        redLedOn = true;
    }

    @Override
    public void disableRedLed() {
        FileUtils.writeToFile("0", redLedPath);
        redLedOn = false;
    }

    @Override
    public void allOff() {
        disableWhiteLed();
        disableGreenLed();
        disableRedLed();
    }

    @Override
    public boolean isAnyOn() {
        // Answers from the three flags, not from reading the files back.
        return whiteLedOn || greenLedOn || redLedOn;
    }

    /**
     * Only writes "1" to the relay path; nothing here schedules the matching closeDoor.
     */
    @Override
    public void openDoor() {
        FileUtils.writeToFile("1", relayPath);
    }

    @Override
    public void closeDoor() {
        FileUtils.writeToFile("0", relayPath);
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

    /**
     * No watchdog exists on this path; both watchdog calls just return 0.
     */
    @Override
    public int disableWatchDog() {
        return 0;
    }

    @Override
    public int feedWatchDog() {
        return 0;
    }

    private boolean isSerialEnabled() {
        return StringUtils2.isNotEmpty(CustomSettings.getOut232Port());
    }

    /**
     * 因为人脸/韦根和扫码是相互独立的，没有互相排斥的，所以可能需要同时连接接收人脸信息和扫码信息
     */
    private boolean hasFaceReader() {
        // Flags a Wiegand/face view when comModType exceeds 2, or when card mode or card-face mode
        // is enabled (2) on hardware 1 and interface 1. For example, comModType 3 alone is enough.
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
        // Flags serial scanning when card or card-face mode is enabled (2) on hardware 2 and
        // interface 2, or when QR mode is enabled (2). For example, QR enable 2 alone gives true
        // whatever the card settings are.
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
