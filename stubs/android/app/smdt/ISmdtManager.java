package android.app.smdt;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import standin.devices.DeviceDir;

/**
 * Stand-in for the SMDT board ROM's "smdt" system service interface (a vendor AIDL that no registry
 * serves; on the board the ROM's own copy is used). The calls SmdtManager makes on it. When the
 * system has no "smdt" binder, Stub.asInterface gives a local stand-in service that keeps what it
 * is told under board/ in the device folder (standin.devices.DeviceDir) and serves no serial ports.
 */
public interface ISmdtManager extends IInterface {

    void setPowerOffOnAlarm(String powerOnTime, String powerOffTime) throws RemoteException;

    void smdtSetPowerOffOnAlarm(String on, String off, String weeks) throws RemoteException;

    String getAndroidBoardType() throws RemoteException;

    String getInternalStorageMemory() throws RemoteException;

    String getRunningMemory() throws RemoteException;

    String getUartPath(String index) throws RemoteException;

    void setRotation(String values) throws RemoteException;

    void reboot(String cmd) throws RemoteException;

    void execSuCmd(String command) throws RemoteException;

    void smdtSilentInstall(String command) throws RemoteException;

    void setVolumeStates(int values) throws RemoteException;

    void shutdown() throws RemoteException;

    String getFormattedKernelVersion() throws RemoteException;

    int setUsbMode(int usbIndex, int value) throws RemoteException;

    int setUSBEnable(int states) throws RemoteException;

    String getCurrentNetType() throws RemoteException;

    String[] getSerialPorts() throws RemoteException;

    ParcelFileDescriptor openSerialPort(String path) throws RemoteException;

    String getMCUVersion() throws RemoteException;

    abstract class Stub extends Binder implements ISmdtManager {
        private static final String DESCRIPTOR = "android.app.smdt.ISmdtManager";

        public static ISmdtManager asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof ISmdtManager) {
                    return (ISmdtManager) local;
                }
            }
            // A generated AIDL Stub gives null for a null binder and a Proxy that transacts over a
            // remote one. Here, any binder that is not a local ISmdtManager, or no binder at all,
            // gets this in-process object, so calls never reach the binder passed in.
            return new Stub() {
                private void keep(String name, String value) {
                    DeviceDir.write("board/" + name, value, false);
                }

                public void setPowerOffOnAlarm(String on, String off) { keep("power_alarm", on + " " + off); }

                public void smdtSetPowerOffOnAlarm(String on, String off, String weeks) { keep("power_alarm", on + " " + off + " " + weeks); }

                public String getAndroidBoardType() { return Build.BOARD; }

                public String getInternalStorageMemory() { return String.valueOf(DeviceDir.root().getTotalSpace()); }

                public String getRunningMemory() { return String.valueOf(Runtime.getRuntime().totalMemory()); }

                public String getUartPath(String index) { return "/dev/ttyS" + index; }

                public void setRotation(String values) { keep("rotation", values); }

                public void reboot(String cmd) { keep("power", "reboot " + cmd); }

                public void execSuCmd(String command) { DeviceDir.write("board/su_commands", command + "\n", true); }

                public void smdtSilentInstall(String command) { DeviceDir.write("board/installs", command + "\n", true); }

                public void setVolumeStates(int values) { keep("volume", String.valueOf(values)); }

                public void shutdown() { keep("power", "shutdown"); }

                public String getFormattedKernelVersion() { return System.getProperty("os.version"); }

                public int setUsbMode(int usbIndex, int value) { keep("usb_mode" + usbIndex, String.valueOf(value)); return 0; }

                public int setUSBEnable(int states) { keep("usb_enable", String.valueOf(states)); return 0; }

                public String getCurrentNetType() { return "ethernet"; }

                public String[] getSerialPorts() { return new String[0]; }

                public ParcelFileDescriptor openSerialPort(String path) { return null; }

                public String getMCUVersion() { return DeviceDir.read("board/mcu_version"); }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
