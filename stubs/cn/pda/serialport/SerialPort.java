package cn.pda.serialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.devices.DeviceDir;
import standin.devices.SerialLine;

/**
 * Stand-in for the handheld (PDA) serial port library cn.pda.serialport (not served by any
 * registry): port N is /dev/ttySN on the serial line stand-in; the power switches and GPIO lines
 * are files under board/pda/ in the device folder (standin.devices.DeviceDir), "1" on, "0" off.
 */
public class SerialPort {
    private InputStream input;
    private OutputStream output;

    public SerialPort() {
    }

    public SerialPort(int port, int baudrate, int flags) throws SecurityException, IOException {
        SerialLine line = SerialLine.of(new File("/dev/ttyS" + port));
        input = line.openInput();
        output = line.openOutput();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close(int port) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void set(String name, boolean on) {
        DeviceDir.write("board/pda/" + name, on ? "1" : "0", false);
    }

    public void power3v3on() { set("power_3v3", true); }

    public void power3v3off() { set("power_3v3", false); }

    public void power_5Von() { set("power_5v", true); }

    public void power_5Voff() { set("power_5v", false); }

    public void scaner_poweron() { set("scaner_power", true); }

    public void scaner_poweroff() { set("scaner_power", false); }

    public void psam_poweron() { set("psam_power", true); }

    public void psam_poweroff() { set("psam_power", false); }

    public void rfid_poweron() { set("rfid_power", true); }

    public void rfid_poweroff() { set("rfid_power", false); }

    public void setGPIOhigh(int gpio) { set("gpio" + gpio, true); }

    public void setGPIOlow(int gpio) { set("gpio" + gpio, false); }
}
