/*
 * Controls only the white light and the door relay by writing "1" to switch on and "2" to switch
 * off into two fixed sysfs nodes through FileUtils. Every other DeviceApi call is a no-op, and
 * isAnyOn always answers false because no light state is kept.
 */
package com.lantedor.android.tdxface.device.impl;

import com.lantedor.android.tdxface.device.DeviceApi;
import com.lantedor.android.tdxface.util.FileUtils;

public class LedDoorDevice implements DeviceApi {

    @Override
    public void init() {
    }

    @Override
    public void setCardListener(CardListener cardListener) {

    }

    @Override
    public void setFaceListener(FaceListener faceListener) {

    }

    @Override
    public void sendData(String content) {

    }

    @Override
    public void enableIr() {
    }

    @Override
    public void writeSerial(String data) {
    }

    @Override
    public void disableIr() {
    }

    @Override
    public void enableWhiteLed() {
        FileUtils.writeToFile("1", "/sys/class/led_gpio/whitelight_led");
    }

    @Override
    public void disableWhiteLed() {
        FileUtils.writeToFile("2", "/sys/class/led_gpio/whitelight_led");
    }

    @Override
    public void enableGreenLed() {
    }

    @Override
    public void disableGreenLed() {
    }

    @Override
    public void enableRedLed() {
    }

    @Override
    public void disableRedLed() {
    }

    /**
     * Only the white light has a control here, so turning it off is all allOff does.
     */
    @Override
    public void allOff() {
        disableWhiteLed();
    }

    @Override
    public boolean isAnyOn() {
        return false;
    }

    /**
     * Uses the same node as closeDoor; the two differ only in the value written, "1" here and "2"
     * there.
     */
    @Override
    public void openDoor() {
        FileUtils.writeToFile("1", "/sys/class/doorctrl_gpio/door_ctrl");
    }

    @Override
    public void closeDoor() {
        FileUtils.writeToFile("2", "/sys/class/doorctrl_gpio/door_ctrl");
    }

    @Override
    public void startCardReader() {
        //do nothing
    }

    @Override
    public void stopCardReader() {
        //do nothing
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
