/*
 * Declares the hardware operations the app calls on a device: the door relay, IR, white, green and
 * red lights, the watchdog, Wiegand and serial output, and starting and stopping the serial card
 * or code reader and the Wiegand reader, whose results arrive through the two listeners.
 */
package com.lantedor.android.tdxface.device;

/**
 * 设备操作接口：门（继电器）、灯、红外、看门狗、韦根和串口读卡/扫码
 */
public interface DeviceApi {

    /**
     * 串口读卡器或扫码器的结果
     */
    interface CardListener {
        /**
         * Both listeners receive the read value and a strength as strings.
         */
        void onResult(String value, String strength);
    }

    /**
     * 韦根（人脸/读卡）端口的结果
     */
    interface FaceListener {
        void onResult(String value, String strength);
    }

    void init();

    void setCardListener(CardListener cardListener);

    void setFaceListener(FaceListener faceListener);

    /**
     * 韦根输出，CustomSettings.getWg() 为 26 时 WG26，否则 WG34
     */
    void sendData(String content);

    /**
     * RS-232 输出
     */
    void writeSerial(String data);

    void enableIr();

    void disableIr();

    void enableWhiteLed();

    void disableWhiteLed();

    void enableGreenLed();

    void disableGreenLed();

    void enableRedLed();

    void disableRedLed();

    void allOff();

    boolean isAnyOn();

    void openDoor();

    void closeDoor();

    void startCardReader();

    void stopCardReader();

    void startFaceReader();

    void stopFaceReader();

    int disableWatchDog();

    int feedWatchDog();
}
