/*
 * Exposes board-level hardware and system controls to apps through three routes: binder calls to
 * the system service registered as "smdt" (held in mService), static native methods for GPIO,
 * backlight, watchdog, EEPROM, Wiegand, PWM and MCU access, and direct use of framework managers,
 * settings, system properties and an "sh" child process. Most wrappers catch RemoteException or a
 * general Exception and turn it into a sentinel such as null, -1, 0 or the literal string "null",
 * so callers must check results rather than expect exceptions. Display, ethernet and
 * IP-configuration objects are cached in fields that each call overwrites. Methods that read
 * mContext only work on instances built by one of the two constructors that take a Context.
 * Recovery installs write a command file under /cache/recovery and then ask PowerManager to reboot
 * into recovery.
 */
package android.app.smdt;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IEthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkUtils;
import android.net.StaticIpConfiguration;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.DiskInfo;
import android.os.storage.IMountService;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.window.ScreenCapture;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance looks up the binder in its constructor; the create factory returns null instead of
 * an instance when that lookup yields nothing.
 */
public class SmdtManager {
    public static final String TAG = "SmdtManager";
	
    private Context mContext;
    private WindowManager mWindowManager;
    private Matrix mDisplayMatrix;
    private DisplayMetrics mDisplayMetrics;
    private Display mDisplay;
    private Bitmap mScreenBitmap;
    private EthernetManager mEthManager;
    private StaticIpConfiguration mStaticIpConfiguration;
    private IpConfiguration mIpConfiguration;

    /**
     * The field initializer runs before every constructor body, so each new instance calls into
     * native code once. The EDP/MIPI backlight getters near the end index this array at positions
     * 0 to 4, so it must hold at least five bytes, or those getters throw.
     */
    byte[] blParam = readMipiEdpBlParam();

    /**
     * Null when no service named "smdt" is registered. The binder wrappers catch only
     * RemoteException, so on such an instance they throw NullPointerException; create() guards
     * against that by returning null.
     */
    ISmdtManager mService;
    /**
     * Built lazily by smdtGetEthernetState together with mIEthernetService and reused by later
     * calls on the same instance.
     */
    private EthernetManager ethernetManager;
    private Calendar mycalendar;
    private SmdtManager smdtManager;
    private IEthernetManager mIEthernetService;

    public static final int USB_MODE_HOST = 0;
    public static final int USB_MODE_OTG = 1;

    public static final int USB_PORT_0 = 0;


    /**
     * bootCommand deletes both files below this directory before writing a new command, so
     * recovery only sees the current request.
     */
    private static File RECOVERY_DIR = new File("/cache/recovery");
    private static File COMMAND_FILE = new File(RECOVERY_DIR, "command");
    private static File LOG_FILE = new File(RECOVERY_DIR, "log");

    private static String smdtGlobalClass = "/sys/class/smdt_global/";
    private static String MIPS_DISP = "/sys/devices/virtual/smdt/device/screen_number";

	
    /**
     * Binds by looking up the service named "smdt" through ServiceManager; mContext stays null, so
     * the methods that read mContext cannot be used on an instance built this way.
     */
    public SmdtManager(ISmdtManager service) {
        mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
    }

    /**
     * Looks up the binder the same way as the one-argument constructor and also keeps the context
     * for the methods that read mContext.
     */
    public SmdtManager(ISmdtManager service, Context context) {
        mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
        mContext = context;
    }

    public SmdtManager(Context context) {
        mContext = context;
        mService = ISmdtManager.Stub.asInterface(ServiceManager.getService("smdt"));
    }
    /**
     * Creates the recovery directory if needed, removes any stale command and log, writes each
     * non-empty argument on its own line, then asks PowerManager for a "recovery" reboot. For the
     * arguments "--update_package=/sdcard/update.zip" and "--locale=en_US" the command file holds
     * exactly those two lines. A successful reboot does not return, so the trailing throw only
     * runs when the reboot request had no effect; callers never see a normal return.
     */
    private static void bootCommand(Context context, String... args) throws IOException {
        RECOVERY_DIR.mkdirs();
        COMMAND_FILE.delete();
        LOG_FILE.delete();

        FileWriter command = new FileWriter(COMMAND_FILE);
        try {
            for (String arg : args) {
                if (!TextUtils.isEmpty(arg)) {
                    command.write(arg);
                    command.write("\n");
                }
            }
        } finally {
            // Closing in finally flushes the command to disk even if a write fails, which must
            // happen before the reboot below.
            command.close();
        }

        // Having written the command file, go ahead and reboot
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.reboot("recovery");

        // Reached only if pm.reboot returned instead of restarting the device.
        throw new IOException("Reboot failed (no permissions?)");
    }
	
    /**
     * getCanonicalPath resolves relative parts and symbolic links, so recovery receives an
     * absolute path; the current default locale is passed as a second argument.
     */
    public void smdtInstallPackage(Context context, File packageFile) throws IOException {
        String filename = packageFile.getCanonicalPath();
        Log.w(TAG, "!!! REBOOTING TO INSTALL " + filename + " !!!");
        String arg = "--update_package=" + filename;
		String locale = "--locale=" + Locale.getDefault().toString();
		Log.d("SmdtManager", "--update_package=" + arg + "     --locale=" + locale);
        bootCommand(context, arg, locale);
    }
	
    /**
     * Returns null rather than an instance whose mService is null, so callers can detect a missing
     * service once instead of on every binder call.
     */
    public static SmdtManager create(Context context) {
        SmdtManager sm = new SmdtManager(context);

        if (sm.mService == null) {
            return null;
        }

        return sm;
    }
    /**
     * Starts a plain "sh", writes the command followed by "exit", waits for the shell to finish
     * and only then reads its standard output. Standard error is not read. Any exception is
     * printed and whatever was collected so far is returned, often an empty string. The trailing
     * newline of each line is removed by trim, which lets callers pass output such as "1\n"
     * straight to Integer.parseInt.
     */
    private String executer(String cmd){
        java.lang.Process process = null;
        DataOutputStream os = null;
        StringBuffer output = new StringBuffer();
        try {
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();

            String line;
            BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output.toString().trim();
    }
	
    /**
     * Uses getRealMetrics for the full panel size, then converts the size to the panel's native
     * orientation before capturing. The captured bitmap is also kept in mScreenBitmap, which the
     * next call replaces.
     */
    public Bitmap smdtScreenShot(Context context) {
        mDisplayMatrix = new Matrix();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);
        float[] dims = {mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels};
        int degree = mDisplay.getRotation();

        // With a hardware rotation of 90 or 270 the logical rotation index is shifted one step
        // back, for example ROTATION_90 (1) becomes 0 and ROTATION_0 (0) becomes 3.
        String hwShowRotate = SystemProperties.get("persist.sys.hwrotation", "0");

        if(hwShowRotate.equals("270")||hwShowRotate.equals("90"))
        {
            degree = (degree + 3) % 4;
        }

        // For a nonzero angle the size vector is rotated by the negative angle and made positive:
        // a 1920x1080 display at 270 degrees maps to (-1080, 1920), giving a 1080x1920 capture,
        // while 180 degrees leaves the size unchanged.
        float degrees = getDegreesForRotation(degree);
        boolean requiresRotation = (degrees > 0);
        if (requiresRotation) {
            // Get the dimensions of the device in its native orientation
            mDisplayMatrix.reset();
            mDisplayMatrix.preRotate(-degrees);
            mDisplayMatrix.mapPoints(dims);
            dims[0] = Math.abs(dims[0]);
            dims[1] = Math.abs(dims[1]);
        }
        mScreenBitmap = ScreenCapture.captureDisplay(new ScreenCapture.DisplayCaptureArgs.Builder(null)
                .setSize((int) dims[0], (int) dims[1]).build()).asBitmap();
        return mScreenBitmap;
    }


    /**
     * Maps a Surface rotation to its complement: ROTATION_90 gives 270, ROTATION_180 gives 180,
     * ROTATION_270 gives 90, and ROTATION_0 or any other value gives 0, which means no rotation is
     * applied.
     */
    private float getDegreesForRotation(int value) {
        switch (value) {
            case Surface.ROTATION_90:
                return 360f - 90f;
            case Surface.ROTATION_180:
                return 360f - 180f;
            case Surface.ROTATION_270:
                return 360f - 270f;
        }
        return 0f;
    }

    /**
     * The directory and file name are joined without a separator, so screimgdir must end with "/".
     * screencap -p writes a PNG file; it runs with this process's own rights through executer, and
     * its output is discarded.
     */
    public void smdtTakeScreenshot(String screimgdir, String screimgname, Context context) {
        String cmd = "screencap -p " + shellQuote(screimgdir + screimgname);
        executer(cmd);
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so a'b becomes 'a'\''b' and the shell passes spaces and metacharacters
     * literally; a null argument becomes 'null'.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
	
    /**
     * Hands the output path to a new SystemLogcat timer; this instance keeps no reference to it.
     */
    public void smdtGetSystemLogcat( String logcatpath){
        SystemLogcat logcat = new SystemLogcat();
        logcat.setupTimer(logcatpath);
    }


	public  LogcatFileManager getLogcatInterface(){
	       return LogcatFileManager.getInstance();
	   }  


    /**
     * Maps the current display rotation to a fixed angle: ROTATION_0 gives 90, ROTATION_90 gives
     * 0, ROTATION_180 gives 270 and ROTATION_270 gives 180; an unknown value keeps 0.
     */
    public int getPreviewDegree(Context activity) {
        int degree = 0;
        // Current display rotation
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }

    /***
     *   Converts an NV21 camera preview frame into a bitmap
     ***/
   public Bitmap onPreview(byte[] data, Camera mCamera) {
       // The preview size is read from the camera parameters on every frame, so data must be an
       // NV21 buffer of exactly that width and height.
       Camera.Size size = mCamera.getParameters().getPreviewSize();
       int width = size.width;
       int height = size.height;
       YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);

       // YuvImage can only encode to JPEG, so the frame is compressed at quality 100 over the full
       // rectangle and then decoded back into a Bitmap; the stream is presized to the input length
       // to limit growth.
       ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
       Rect rect = new Rect(0, 0, width, height);
       if (!image.compressToJpeg(rect, 100, stream)) {
           // Returns null when the JPEG encoder reports failure, before any decode is attempted.
           return null;
       }
       byte[] jpeg = stream.toByteArray();
       return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
   }

    /**
     * Reads the music stream only; other streams are not consulted.
     */
    public int smdtGetVolume(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return     mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
	
    /**
     * Accepts 0 to 15 inclusive and returns false without changing anything for other values; flag
     * 0 means no volume UI is shown.
     */
    public boolean smdtSetVolume(Context context, int value) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (value >= 0 && value < 16) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            return true;
        }
        return false;
    }

	
    /**
     * Input 1 is written as 1 and input 0 as 2. The current mic_status is read first and the new
     * value is written only when the current one is 1 or 2. The result is 0 on every path, so
     * success is visible only by reading mic_status again.
     */
    public int setHeadsetMicOnOff(int value) {
        try {

            if (!(value == 0 || value == 1)) {
                Log.e(TAG, "[getValue] value is not 0 ro 1");
                return 0;
            }
            if (value == 0) {
                value = 2;
            }
            // Empty or non-numeric shell output makes parseInt throw, which the catch below turns
            // into 0.
            int mic_status = Integer.parseInt(executer("cat " + "/sys/devices/ff660000.i2c/i2c-2/2-001c/mic_status"));
            String cmd = "echo \"" + value + "\" > /sys/devices/ff660000.i2c/i2c-2/2-001c/mic_status";
            if(mic_status ==1 || mic_status == 2) {
                executer(cmd);
            }else {
                Log.e(TAG, "[getValue] result is not 1 ro 2");
                return 0;
            }
            return 0;
        } catch (Exception localException
                ) {
            Log.e(TAG, "[getValue] Exception");
            return 0;
        }
    }	
	
    /**
     * Passes the register and value straight to native code and returns its result unchanged.
     */
    public int smdtSetPwmReg(int reg, char value) {
        int rev;
        rev = setpwmreg(reg, value);    
        return rev;
    }

    /**
     * The external GPIO methods are aliases for the main GPIO methods and share their numbering
     * and return values.
     */
    public int smdtSetExtrnalGpioValue(int value, boolean bol) {
        return smdtSetGpioValue(value, bol);
    }
    
    public int smdtReadExtrnalGpioValue(int value) {
        return smdtReadGpioValue(value);
    }

    /**
     * Returns the native value, or -1 if the native call throws.
     */
    public int smdtReadGpioValue(int number) {
        try {
            int values = readGpioValue(number);
            return values;
        } catch (Exception localException
                ) {
            Log.e(TAG, "[getValue] Exception:" + localException.toString());
            return -1;
        }
    }
    /**
     * true is sent to native code as 1 and false as 0; -1 means the native call threw.
     */
    public int smdtSetGpioValue(int number, boolean bol) {
        try {
            int value = 0;
            if (bol == true) {
                value = 1;
            } else value = 0;
            int values = setGpioValue(number, value);
            return values;
        } catch (Exception localException
                ) {
            Log.e(TAG, "[setValue] Exception:" + localException.toString());
            return -1;
        }

    }
    
    /**
     * Returns the native direction value, or -1 if the call throws.
     */
    public int smdtGetGpioDirection(int number) {
        try {
            int value = getGpioDirection(number);
            return value;
        } catch (Exception localException
                ) {
            Log.e(TAG, "[getValue] Exception:" + localException.toString());
            return -1;
        }
    }

    /**
     * The Xrm117x GPIO wrappers log their arguments and return -1 when native code throws;
     * otherwise the native result passes through.
     */
    public int smdtSetXrm117xGpioValue(int number, int values) {
        try {
             Log.d("ddd", "smdtSetXrm117xGpioValue->>gpioNumber=" + number + "  value=" + values);
    
            return  setXrm117xGpioValue( number,values);
        } catch (Exception localException) {
            Log.e(TAG, "[setValue] Exception:" + localException.toString());
            return -1;
        }

    }
    
    public int smdtGetXrm117xGpioValue(int gpioNumber) {
        try {
            Log.d("ddd", "smdtGetXrm117xGpioValue->>gpioNumber=" + gpioNumber);
            return  getXrm117xGpioValue( gpioNumber);
        } catch (Exception localException
                ) {
            Log.e(TAG, "[getValue] Exception:" + localException.toString());
            return -1;
        }
    }
    public int smdtSetXrm117xGpioDirection(int gpioNumber,int direction,int values) {
        try {
            Log.d("ddd", "smdtSetXrm117xGpioDirection->>gpioNumber=" + gpioNumber+"  direction="+direction+"  value="+values);
            return  setXrm117xGpioDirection( gpioNumber,direction,values);
        } catch (Exception localException
                ) {
            Log.e(TAG, "[setValue] Exception:" + localException.toString());
            return -1;
        }
    }
    public int smdtGetXrm117xGpioDirection(int gpioNumber) {
        try {
            Log.d("ddd", "smdtSetXrm117xGpioDirection->>gpioNumber=" + gpioNumber);
            return  getXrm117xGpioDirection( gpioNumber);
        } catch (Exception localException
                ) {
            Log.e(TAG, "[getValue] Exception:" + localException.toString());
            return -1;
        }
    }
    
    /**
     * dir and outValue go to native code unchanged; -1 means it threw.
     */
    public int smdtSetGpioDirection(int number, int dir,int outValue) {
        try {
            int direction = setGpioDirection(number, dir, outValue);
            return direction;
        } catch (Exception localException
                ) {
            Log.e(TAG, "[setValue] Exception:" + localException.toString());
            return -1;
        }
    }

    /**
     * Set the device wake up time
     */
    public void setPowerOffOnAlarm(String powerOnTime, String PowerOffTime) {
        try {

            // Both strings are forwarded unchanged, so their format is whatever the service
            // expects; a RemoteException is only logged.
            mService.setPowerOffOnAlarm(powerOnTime, PowerOffTime);
        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    public void smdtSetTimingSwitchMachine(String s, String e, String weeks) {
        try {

            // Forwards start, end and weekday strings to the service's scheduled power on/off
            // call; failures are only logged.
            mService.smdtSetPowerOffOnAlarm(s, e, weeks);
        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }

    /**
     * Android board name
     **/
    public String getAndroidBoardType() {
        try {

            // Returns null on RemoteException without logging.
            return mService.getAndroidBoardType();

        } catch (RemoteException localRemoteException
                ) {
            return null;
        }
    }

    public String getAndroidDisplay() {
        // This and the following property getters return null, not an empty string, when the
        // property is unset.
        return SystemProperties.get("ro.build.display.id", null);
    }

    /**
     * The model of the Android
     **/
    public String getAndroidModel() {
        return SystemProperties.get("ro.product.model", null);
    }
	
    /**
     * Android version
     **/
    public String getAndroidVersion() {
        return SystemProperties.get("ro.build.version.release", null);
    }

    public String getApiplatformVersion() {
        return SystemProperties.get("ro.api.platform.version", null);
    }

    public String getFirmwareVersion() {
        return SystemProperties.get("ro.product.firmware", null);
    }
	

    /***
     * Android internal storage size
     **/
    public String getInternalStorageMemory() {
        try {

            // Returns null after logging when the binder call fails.
            return mService.getInternalStorageMemory();

        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
            return null;
        }
    }
	
    public String getRunningMemory() {
        try {

            return mService.getRunningMemory();

        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
            return null;
        }
    }
	
    /**
     * Converts the 1-based num to the 0-based index used by the settings-backed lookup, so num 1
     * asks for the first stored path.
     */
    public String smdtGetUSBPath(Context context,int num) {
        	return getUSBpath(context,num-1);
        }
    /**
     * getRealMetrics reports the full panel size including system bars; the result also replaces
     * the cached display fields.
     */
    public int smdtGetScreenWidth(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);;
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);
        return mDisplayMetrics.widthPixels;
    }

    public int smdtGetScreenHeight(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);
        return mDisplayMetrics.heightPixels;
    }

    /**
     * Reads a semicolon-separated list from the smdt_usb_path system setting, drops duplicates and
     * entries of three characters or fewer while keeping first-seen order, and returns the entry
     * at index. For "/mnt/a;/mnt/b;/mnt/a;x" the list becomes [/mnt/a, /mnt/b], so index 1 returns
     * "/mnt/b". A missing setting, an empty list or an index outside the list returns the string
     * "null".
     */
    private String getUSBpath(Context context,int index) {
        String paths = "null";
        paths = Settings.System.getString(context.getContentResolver(),SMDT_PATHS);
        if(paths==null ||paths==""){
            return "null";
        }else{
                Log.d("smdtmanager","xzj======old paths="+paths);
            String[]arr = paths.split(";");
            List list=new ArrayList();
            for (int i=0;i<arr.length;i++){
                if (!list.contains(arr[i]) && (arr[i].length()>3)){
                    list.add(arr[i]);
                }
            }
            if (list.size() == 0 ||list.size() <= index || index < 0 ){
                return "null";
            }
            return ((String)(list.get(index))).replace(";", "");
        }
    }

    /**
     * Walks the storage volumes in the order StorageManager returns them and gives the path of the
     * first one whose disk reports SD; without one it returns the string "null". Requires
     * mContext.
     */
    public String getSDpath(){
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        List<VolumeInfo> volumes = mStorageManager.getVolumes();
        for(int i = 0; i < volumes.size(); i++){
            DiskInfo disk = volumes.get(i).getDisk();
            String path = volumes.get(i).path;
            if(disk != null && disk.isSd()){
                return path;
            }
        }
        return "null";
    }
    /**
     * Settings.System key that the context-based USB path lookup reads.
     */
    private final static String SMDT_PATHS = "smdt_usb_path";
    /**
     * Collects up to six USB volume paths in enumeration order; unused slots keep the string
     * "null".
     */
    public String getUSBpath(int index) {
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String paths[] = {"null", "null", "null","null", "null", "null"};
        int count=0;
        String path;

        List<VolumeInfo> volumes = mStorageManager.getVolumes();

        for(int i = 0; i < volumes.size(); i++){
            DiskInfo disk = volumes.get(i).getDisk();
            path = volumes.get(i).path;
            if(disk != null && disk.isUsb()){
                if (count < paths.length) {
                    paths[count++] = path;
                }
                Log.d("aaa", "xzj====path="+path+",is sd");
            }
        }
        // With two USB disks, index 2 returns the second path and index 3 returns "null". Because
        // count never exceeds six, any index above six also returns "null".
        if (index > count) {
            return "null";
        }

        // Indexes 0 and 1 both return the first slot; from 1 on the index is treated as 1-based. A
        // negative index passes the check above and throws ArrayIndexOutOfBoundsException.
        if (index >= 1) {
            return paths[index - 1];
        } else {
            return paths[index];
        }
    }
    public String getUartPath(String index) {
        try {

            // Returns null after logging when the binder call fails.
            return mService.getUartPath(index);

        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
            return null;
        }
    }

    /**
     * month is 1-based and converted to the 0-based Calendar field, so 3 becomes index 2. Only
     * February 30 is rejected with -1; Calendar is lenient, so another day past the month's end
     * rolls into the next month. Seconds and milliseconds keep the current values from
     * getInstance. Returns 1 after AlarmManager.setTime, which needs the system permission to
     * change the clock.
     */
    public int setTime(Context context, int year, int month, int monthDay, int hours,int minute) {

        if (month == 2 && monthDay == 30) {
            return -1;
        }
        Calendar mycalendar = Calendar.getInstance();
        mycalendar.set(Calendar.YEAR, year);
        mycalendar.set(Calendar.MONTH, month - 1);
        mycalendar.set(Calendar.DAY_OF_MONTH, monthDay);
        mycalendar.set(Calendar.HOUR_OF_DAY, hours);
        mycalendar.set(Calendar.MINUTE, minute);
        long when = mycalendar.getTimeInMillis();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setTime(when);
        return 1;
    }
    /**
     * Writes AUTO_TIME as 1 or 0 and returns true exactly when value is true; the return reflects
     * the request, not a read-back of the setting.
     */
    public boolean setTimeFromNetwork(boolean value, Context context) {
        int setValue;
        if (value) {
            setValue = 1;
            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 1);
        } else {
            setValue = 0;
            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0);
        }
        if (setValue != 0) {
            return true;
        } else {
            return false;
        }

    }
    public void setRotation(String values) {
        try {

            // A RemoteException is only logged; the caller gets no result.
            mService.setRotation(values);
        } catch (RemoteException localRemoteException) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }
    /**
     * Starts the reboot activity with confirmation disabled; FLAG_ACTIVITY_NEW_TASK is needed
     * because mContext need not be an Activity. Requires mContext.
     */
    public void smdtReboot() {
        Intent intent = new Intent("android.intent.action.REBOOT");
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    public void smdtReboot(String cmd) {
        try {

            // The reboot reason string goes to the service unchanged.
            mService.reboot(cmd);
        } catch (RemoteException localRemoteException) {
            Log.e(TAG, "[getValue] RemoteException");
        }

    }
    /***
     * Executes a shell command with root privileges through the service
     ***/
    public void execSuCmd(String command) {
        try {
            // The command's output and exit status are not returned; a RemoteException is only
            // logged.
            mService.execSuCmd(command);
        } catch (RemoteException localRemoteException) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }
    public void smdtSilentInstall(String command,Context context) {
        try {
            // The command string goes to the service unchanged; failures are only logged.
            mService.smdtSilentInstall(command);
        } catch (RemoteException localRemoteException) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }
    
  
    /**
     * Checks the fixed candidate locations in order and hands the first existing file to
     * bootCommand. If none exists the method returns without doing anything. Requires mContext.
     */
    public void smdtRebootRecovery() {
        String[] path = { 
            	"/data/media/0/update.zip", 
            	"/mnt/sdcard/update.zip",
            	"/mnt/internal_sd/update.zip",
            	"/mnt/external_sd/update.zip",
            	"/mnt/usb_storage/USB_DISK1/udisk2/update.zip",
            	"/mnt/usb_storage/USB_DISK1/udisk0/update.zip", 
            	"/mnt/usb_storage/USB_DISK1/udisk1/update.zip", 
            	"/mnt/usb_storage/USB_DISK2/udisk0/update.zip", 
            	"/mnt/usb_storage/USB_DISK0/udisk0/update.zip", 
        	};
        for(int i=0;i<path.length;i++) {
            File file=new File(path[i]);
            if (!file.exists()) {
                continue;
            }
            try {
                Log.w(TAG, "!!! REBOOTING TO INSTALL " + path[i] + " !!!");
                String arg = "--update_package=" + path[i];
                String locale = "--locale=" + Locale.getDefault().toString();
                Log.d("SmdtManager", "--update_package=" + arg + "     --locale=" + locale);
                bootCommand(mContext, arg, locale);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stops after the first existing package, even when bootCommand threw, so later
            // candidates are never tried.
            break;
        }
    }	

	
	public void smdtExit(int status){
        exit(status);
	}
	
    /**
     * The timeout is passed as a char, an unsigned 16-bit value of 0 to 65535.
     */
    public int smdtWatchDogEnable(char second) {
        int values = watchDogEnable(second);
        return values;
    }

    public int smdtWatchDogFeed() {
            int values = watchDogFeed();
        return values;
    }
	public int smdtSetPowerOnOff(char selName,char onoff,char onOffTime1,char onOffTime2,char pwmRatia){
        // All five char arguments go to native code unchanged and its result is returned.
        int value = poweronoff(selName,onoff,onOffTime1,onOffTime2,pwmRatia);
        return value;
	}
	/***
	 * Sends Wiegand card data; HID is taken from bits above 16, PID from the low 16 bits
	 ****/
	 public int smdtSendCard( String wiegandDataO,int wiegandType) {
		// The type is narrowed to char for the native call; the value itself is unchanged for
		// small types such as 1 and 2.
		char type = (char)( wiegandType);
	    String hid ="";
		String pid = "";
		// Non-numeric input throws NumberFormatException, which is not caught here.
		Long wiegandData = Long.parseLong(wiegandDataO);
		if (wiegandData == 0)
			return -1;
		// The shift binds tighter than the mask, so type 1 takes bits 16 to 23 as HID and type 2
		// takes bits 16 to 31. For "305419896" (0x12345678) type 1 gives HID 52 and type 2 gives
		// HID 4660; PID is the low 16 bits, 22136, in both. Any other type leaves HID empty.
		if (wiegandType == 1) {
			hid = String.valueOf(wiegandData >> 16 & 0xff);
		} else if (wiegandType == 2) {
			hid = String.valueOf(wiegandData >> 16 & 0xffff);
		}
			pid = String.valueOf(wiegandData & 0xffff);
		Log.i("SmdtManager", "PID = " + pid + ", HID = " + hid);
		return sendcard(hid, pid, type);
	}
    /**
     * HID and PID strings go to native code as given, without the parsing done by the one-string
     * variant.
     */
    public int smdtSendCard(String wiegandHID, String wiegandPID,int wiegandType) {   
		char type = (char)wiegandType;
    	return sendcard( wiegandHID,  wiegandPID,  type);

    }	
	public  byte[] smdtReadExtROM(int i,int j,int size,int length) {
        byte[] readmac = null;
		try{
			// Returns the native bytes as is, or null when native code returns null or throws.
			readmac = readEeprom( i,j,size,length);
			if (readmac == null)
				return null;

			return readmac;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}		

	/***
	 * Write the extended EEPROM
	 **/	
    public int smdtWriteExtROM(int i,int j,int size,int length, byte[] mac) {
		
		try{
			// A nonzero native result is reported as 1, zero as 0, and an exception as -1.
			int execpt = writeEeprom(i, j, size,length ,mac);
			if(execpt != 0){
				return 1;
			}
			return 0;
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
	}
	public String smdtVersion() {
		return version();
	}
	public int smdtSetControl(int number, int value) {
		// Only numbers 3 to 16 inclusive reach native code; others return -1 at once.
		if ((number <3) || (number >16)){
			return -1;
		}
		return setControl( number,
		 value);
	}
	public int smdtGetControlStatus(int number) {
		// Same 3 to 16 range as smdtSetControl; outside it -1 is returned without a native call.
		if ((number <3) || (number >16)){
			return -1;
		}
		int value = getControl(number);
		return value;
	}

    /**
     * true broadcasts the show-navigation-bar action and returns 1, false broadcasts the hide
     * action and returns 0; the broadcast is fire-and-forget, so the return only mirrors the
     * argument.
     */
    public int smdtSetStatusBar(Context context, boolean off) {
        if (true == off) {
            Intent intent = new Intent();
            intent.setAction("com.allwinner.show_nav_bar");
            context.sendBroadcast(intent);
            return 1;
        } else if (false == off) {
            Intent intent = new Intent();
            intent.setAction("com.allwinner.hide_nav_bar");
            context.sendBroadcast(intent);
            return 0;
        }
        return -1;
    }
    /**
     * Reads the systembar_hide setting and returns 0 when it has never been written.
     */
    public int smdtGetStatusBar(Context context) {
        int status = 0;
        try {
            status = Settings.System.getInt(context.getContentResolver(), "systembar_hide");

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Only 1 and 0 are passed to native code; the method returns the requested state, not the
     * native result, and -1 for any other number.
     */
    public int smdtSetLcdBackLight(int number) {
        int values = 0;
        if (number == 1) {
            values = setBackLight(1);
            return 1;
        } else if (number == 0) {
            values = setBackLight(0);
            return 0;
        }
        return -1;
    }

    public int smdtGetLcdLightStatus() {
        int values = getLcdLight();
        return values;
    }

    /**
     * Returns 0 when the brightness setting is missing, which cannot be told apart from a stored
     * 0.
     */
    public int getScreenBrightness(Context context) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }
    /**
     * Writes the value with no range check, then notifies observers of the screen_brightness URI
     * so listeners re-read it.
     */
    public void setBrightness(ContentResolver resolver, int value) {
        Uri uri = android.provider.Settings.System
                .getUriFor("screen_brightness");
        android.provider.Settings.System.putInt(resolver,
                "screen_brightness", value);//设置总亮度
        resolver.notifyChange(uri, null);
    }

    /**
     * Returns true whenever setParameters does not throw; it does not check that the audio HAL
     * accepted the key.
     */
    public boolean setHdmiInAudioEnable(Context context, boolean audio_enable) {
		try {
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audio_enable == true) {
				mAudioManager.setParameters("HDMIin_enable=true");
			} else {
				mAudioManager.setParameters("HDMIin_enable=false");
			}
            return true;
		} catch (Exception e) {
			Log.e(TAG, "[setHdmiInAudioEnable] Exception");
            return false;
		}
    }
	

    public void setVolumeStates(int values) {
        try {
            // A RemoteException is only logged.
            mService.setVolumeStates(values);
        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }
    public void shutDown() {
        try {
            mService.shutdown();
        } catch (RemoteException localRemoteException
                ) {
            Log.e(TAG, "[getValue] RemoteException");
        }
    }
    /***
     * The formatted kernel version
     */
    public String getFormattedKernelVersion() {
        try {

            // Returns null after logging when the binder call fails.
            return mService.getFormattedKernelVersion();

        } catch (RemoteException localRemoteException) {
            Log.e(TAG, "[getValue] RemoteException");
            return null;
        }
    }
   
    public int smdtGetPwmRate() {
        int values = getpwmrate();
        return values;
    }
    public int smdtGetPwmRatio() {
        int values = getpwmratio();
        return values;
    }
    
    public int  smdtGetfwver(int index){
        int values = getfwver(index);
        return values;
    }


    public int smdtMcusetcmd(char cmd,char dat1,int paramlen) {
        return mcusetcmd( cmd, dat1,paramlen);
    }

    public String smdtRead(int key, int num) {
        return read(key, num);
    }

    public int smdtWrite(int key, byte[] num) {
        return write(key, num);
    }
	
	 /**
	  * Turns the native bytes into a String with the platform default charset; null when native
	  * code returns null.
	  */
	 public String smdtReadWiegandData() {
        String data = null;
        byte[] wargand= readWiegandData();
        if(wargand !=null){
            data = new String(wargand);
        }
        return data;
    }

    public int smdtOpen() {
        return open();
    }

	 public  long  smdtLseek (int address, long num1, int num2) {
         return lseek(address,num1,num2);
    }

    public int smdtIoctlDIR(int value) {
        return ioctlDIR(value);
    }

    public int smdtIoctlR() {
        return ioctlR();
    }

    public int smdtIoctlW(int value) {
        return ioctlW(value);
    }

    /**
     * Returns the service result, or -1 after logging a RemoteException.
     */
    public int setUsbMode(int usbIndex, int value) {
        int n;
        try {

            n = mService.setUsbMode( usbIndex, value);
            return n;
        } catch (RemoteException localRemoteException) {
            Log.e(TAG, localRemoteException.toString());
        }
        return -1;
    }

    public int smdtSetUSBEnable(int states) {
        int n;
        try {

            // Returns the service result, or -1 when the binder call fails.
            n = mService.setUSBEnable( states);
            return n;
        } catch (RemoteException localRemoteException) {
            Log.e(TAG, "[getValue] RemoteException");
        }
        return -1;
    }


    /**
     * Logs the three arguments, then passes them to native code unchanged.
     */
    public int smdtSetUsbPower(int sysdev, int port, int status) {
        Log.i(TAG, "SmdtManager.java==smdtSetUsbPower type:"+sysdev+", num:"+port+", values:"+status);
        return setUSBPower(sysdev,port,status);
    }

    /**
     * Reads ConnectivityManager's private mService field by reflection, looks up
     * setMobileDataEnabled(boolean) on that object's runtime class and invokes it.
     * getDeclaredMethod only finds a method declared on that exact class, not an inherited one.
     * Returns true only when invoke completes; each checked reflective failure is logged and gives
     * false.
     */
    public boolean smdtSetMobileDataEnabled(Context context, boolean value) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> conmanClass = Class.forName(connectivity.getClass()
                    .getName());
            Field fiConnectivityManager = conmanClass
                    .getDeclaredField("mService");
            fiConnectivityManager.setAccessible(true);
            Object connectivityManager = fiConnectivityManager
                    .get(connectivity);
            Class<?> connectivityManagerClass = Class
                    .forName(connectivityManager.getClass().getName());
            Method mtSetMobileDataEnabled = connectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            mtSetMobileDataEnabled.setAccessible(true);
            mtSetMobileDataEnabled.invoke(connectivityManager, value);
            return true;
        } catch (ClassNotFoundException e) {
            Log.d("setMobileDataEnabled", "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            Log.d("setMobileDataEnabled", "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.d("setMobileDataEnabled", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.d("setMobileDataEnabled", "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.d("setMobileDataEnabled", "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Log.d("setMobileDataEnabled", "InvocationTargetException");
        }
        return false;
    }

    /**
     * Returns silently when the mount point does not exist. The local mService shadows the field,
     * so this uses the mount service rather than the smdt binder; all exceptions are printed.
     */
    public void unmountVolume(String mount_point, boolean publish_broadcast, boolean force) {
        IMountService mService;
        File file=new File(mount_point);
        if (!file.exists()) {
            return;
        }
        try {
            mService =  IMountService.Stub.asInterface(ServiceManager.getService("mount"));
            mService.unmountVolume(mount_point, publish_broadcast, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String smdtGetEthMacAddress(){
        try {
            // Reads eth0's sysfs address, upper-cases it and keeps the first 17 characters, six
            // hex pairs plus five colons, which drops the trailing newline: "aa:bb:cc:dd:ee:ff\n"
            // becomes "AA:BB:CC:DD:EE:FF". Shorter content throws StringIndexOutOfBoundsException,
            // which is not caught.
            String mac = loadFileAsString("/sys/class/net/" + "eth0" + "/address").toUpperCase().substring(0, 17);
            return mac;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for text that does not parse as a numeric address or parses as IPv6, since the
     * cast fails for a non-IPv4 result.
     */
    private Inet4Address getIPv4Address(String text) {
        try {
            return (Inet4Address) NetworkUtils.numericToInetAddress(text);
        } catch (IllegalArgumentException | ClassCastException e) {
            return null;
        }
    }

    /**
     * Accepts a dotted mask with each octet 0 to 255 or a plain prefix length 0 to 32, and returns
     * 0 with a log for anything else. A plain prefix is returned as is.
     */
    private int maskStr2InetMask(String mask) {
        int inetmask = 0;
        String regex = "(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|^(\\d|[1-2]\\d|3[0-2])$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mask);
        if (!matcher.matches()) {
            Log.e("SmdtManager", "subMask is error");
            return 0;
        } else {
            if (!mask.contains(".")) {
                return Integer.parseInt(mask);
            }
            // Count the set bits of every segment
            String[] ipSegment = mask.split("\\.");
            for (int n = 0; n < ipSegment.length; n++) {
                StringBuffer sb = new StringBuffer(Integer.toBinaryString(Integer.parseInt(ipSegment[n])));
                String str = sb.reverse().toString();
                int count = 0;
                for (int i = 0; i < str.length(); i++) {
                    // indexOf jumps straight to the next '1' and the loop's i++ steps past it, so
                    // each set bit is counted once; reversing the string does not change the
                    // count.
                    i = str.indexOf("1", i);
                    if (i == -1)
                        break;
                    count++;
                }
                inetmask += count;
            }
            return inetmask;
        }
    }

    /**
     * Reads the whole file in chunks of 1000 characters; a missing file throws
     * FileNotFoundException, an IOException passed to the caller.
     */
    private static String loadFileAsString(String fileName) throws java.io.IOException{
        final int BUFLEN=1000;
        String ret = "";
        FileReader in = new FileReader(fileName);
        if (in != null){
            int len=0;
            char[] buf = new char[BUFLEN];
            StringBuffer buffer = new StringBuffer(BUFLEN);
            while ((len=in.read(buf)) != -1){
                buffer.append(String.valueOf(buf,0,len));
            }
            in.close();
            ret =   buffer.toString();
        }
        return ret;
    }

    /**
     * Applies the state through EthernetManager, then stores it in persist.sys.eth0switch as
     * "true" or "false". Requires mContext.
     */
    public void smdtSetEthernetState(boolean iswitch) {
        mEthManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
        mEthManager.setEthernetEnabled(iswitch);
        SystemProperties.set("persist.sys.eth0switch", ""+iswitch);
    }

    public boolean smdtGetEthernetState() {
        boolean isEthernet = false;
        IBinder b;
        b = ServiceManager.getService(Context.ETHERNET_SERVICE);
        // The binder proxy and EthernetManager are created on the first call and reused
        // afterwards.
        if( mIEthernetService == null )
            mIEthernetService = IEthernetManager.Stub.asInterface(b);
        if( ethernetManager == null )
            ethernetManager = new EthernetManager(mContext, mIEthernetService);
        // Availability of eth0 is translated into a link-state constant, and the comparison below
        // decides the return value.
        int ret = ethernetManager.isAvailable("eth0") ? EthernetManager.STATE_LINK_UP : EthernetManager.STATE_LINK_DOWN;
        if(ret == 2)
        {
            isEthernet = true;
        }
        return isEthernet;
    }

    public void smdtSetEthIPAddress(String ip,String submask,String gateway, String dns) {
        InetAddress inetdns;
        Inet4Address inetgateway;
        Inet4Address inetAddress;
        int mask;
        mEthManager = (EthernetManager) mContext.getSystemService(Context.ETHERNET_SERVICE);
        mStaticIpConfiguration = new StaticIpConfiguration();
        inetAddress = getIPv4Address(ip);
        mask = maskStr2InetMask(submask);
        inetgateway = getIPv4Address(gateway);
        inetdns = getIPv4Address(dns);
        mStaticIpConfiguration.ipAddress = new LinkAddress(inetAddress,mask);
        mStaticIpConfiguration.gateway = inetgateway;
        mStaticIpConfiguration.dnsServers.add(inetdns);
        mIpConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.STATIC,
                IpConfiguration.ProxySettings.NONE, mStaticIpConfiguration, null);
        mEthManager.setConfiguration("eth0", mIpConfiguration);
    }

    public int getHdmiinStatus() {
        String stringbuf = null;
        int bufvalue = 0;
        try{
            // Reads the status through a shell "cat"; any failure, including non-numeric output,
            // returns 0, the same as a real status of 0.
            stringbuf= executer("cat " + "/sys/class/hdmiin_reg/hdmiin_status");
            bufvalue = Integer.parseInt(stringbuf);
            return bufvalue;
        } catch (Exception localException) {
            Log.e(TAG, "[getScreenNumber] Exception");
            return 0;
        }
    }

    public int getScreenNumber() {
        String stringbuf = null;
        int bufvalue = 0;
        try{
            // Same pattern as getHdmiinStatus: shell "cat" then parseInt, with 0 on any failure.
            stringbuf= executer("cat " + "/sys/class/param/smdt_param/screen_number");
            bufvalue = Integer.parseInt(stringbuf);
            return bufvalue;
        } catch (Exception localException) {
            Log.e(TAG, "[getScreenNumber] Exception");
            return 0;
        }
    }
    public int getExtendScreenHeight() {
        String stringbuf = null;
        int bufvalue = 0;
        try{
            stringbuf= executer("cat sys/class/graphics/fb4/screen_info");
            // Takes the text between "yres:" and the following "\nfps" line, so
            // "xres:1280\nyres:800\nfps..." yields 800. Missing markers or non-numeric text end in
            // the catch and return 0.
            String result = stringbuf.substring(stringbuf.indexOf("yres:") + 5, stringbuf.indexOf("\nfps"));
            Log.e(TAG, "===================extend screen height:"+result);
            bufvalue = Integer.parseInt(result);
            return bufvalue;
        } catch (Exception localException) {
            Log.e(TAG, "[getExtendScreenHeight] Exception");
            return 0;
        }
    }
    public int getExtendScreenWidth() {
        String stringbuf = null;
        int bufvalue = 0;
        try{
            stringbuf= executer("cat sys/class/graphics/fb4/screen_info");
            // Width is the text between "xres:" and the "\nyres" line of the same file.
            String result = stringbuf.substring(stringbuf.indexOf("xres:") + 5, stringbuf.indexOf("\nyres"));
            Log.e(TAG, "===================extend screen width:"+result);
            bufvalue = Integer.parseInt(result);
            return bufvalue;
        } catch (Exception localException) {
            Log.e(TAG, "[getExtendScreenWidth] Exception");
            return 0;
        }
    }
        public String getCurrentNetType() {
            String str = null;
            try {
                // Returns null after logging when the binder call fails.
                str = mService.getCurrentNetType();
            } catch (RemoteException localRemoteException) {
                Log.e(TAG, "[getValue] RemoteException");
            }
            return str;
        }
        /**
         * Returns the first address that is neither loopback nor link-local across all interfaces
         * in enumeration order, so it may come from any interface and may be IPv4 or IPv6; null
         * when none is found or enumeration fails.
         */
        public String smdtGetEthIPAddress() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e("WifiPreference IpAddress", ex.toString());
            }
            return null;
        }
    public String[] smdtGetSerialPorts() {
            try {
                // Returns null after logging when the binder call fails.
                return mService.getSerialPorts();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in getSerialPorts", e);
                return null;
            }
        }
    /**
     * The service opens the device and returns a descriptor, which a new SmdtSerialPort takes over
     * at the given baud rate. A null descriptor throws IOException, while a RemoteException is
     * logged and returns null, so callers must handle both.
     */
    public SmdtSerialPort smdtOpenSerialPort(String path, int baudrate) throws IOException {
            try {
                ParcelFileDescriptor pfd = mService.openSerialPort(path);
                if (pfd == null) {
                    throw new IOException("Could not open serial port " + path);
                }
                SmdtSerialPort port = new SmdtSerialPort(path);
                port.open(pfd, baudrate);
                return port;
            } catch (RemoteException e) {
                Log.e(TAG, "exception in UsbManager.openDevice", e);
            }
            return null;
        }	

    public WifiUtils getWifiInterface(Context mContext) {
        // Creates a new WifiUtils on every call; nothing is cached.
        return new WifiUtils(mContext);
    }	

    public String smdtGetSDcardPath(Context context){
            // The context argument is not used; getSDpath reads mContext instead.
            return  getSDpath();
        }

    public int smdtGetEdpMipiBlPol(){
            // Returns a signed byte, so stored values above 127 come back negative.
            return blParam[2];
        }

    public int smdtGetEdpMipiBlMinLimit(){
            return blParam[0];
        }

    public int smdtGetEdpMipiBlMaxLimit(){
            return blParam[1];
        }

    // Frequency is stored as a little-endian 16-bit value in bytes 3 and 4
    public int smdtGetEdpMipiBlFreq(){
            // Masking prevents sign extension of each byte: bytes 0x20 at index 3 and 0x4E at
            // index 4 give 0x4E20, which is 20000.
            return (blParam[4] << 8 & 0xff00) + (blParam[3] & 0xff);
        }

    public String interMask2String(int inetmask) {
            int times = inetmask % 8;
            int inetmasklen1 = inetmask / 8;
            int sum = 0;
            for (int i = 8; i > 8 - times; i--) {
                sum = sum + (int) (Math.pow(2, (i - 1)));
            }
            if (inetmasklen1 == 0) {
                return sum + ".0.0.0";
            } else if (inetmasklen1 == 1) {
                return "255." + sum + ".0.0";
            } else if (inetmasklen1 == 2) {
                return "255.255." + sum + ".0";
            } else if (inetmasklen1 == 3) {
                return "255.255.255." + sum;
            } else if (inetmasklen1 == 4) {
                return "255.255.255.255";
            }
            return null;
        }

    public String smdtGetAPIVersion() {
        // Returns a constant string built into the class; the device is not queried.
        String version = "rk3288-V1-" + "2018-9-20";
        return version;
        }

    public String getMCUVersion() {
            try {

                // Returns null after logging when the binder call fails.
                return mService.getMCUVersion();

            } catch (RemoteException localRemoteException
                    ) {
                Log.e(TAG, "[getValue] RemoteException");
                return null;
            }
        }

    /**
     * Native entry points behind the wrappers above; the wrappers add range checks, type
     * conversion and exception handling around them.
     */
    private static native void exit(int status);

    public static native int getControl(int number);

    public static native int getGpioDirection(int number);

    public static native int getLcdLight();

    public static native int getRelayIoMode();

    public static native int getRelayIoValue();

    public static native int getXrm117xGpioDirection(int gpioNumber);

    public static native int getXrm117xGpioValue(int gpioNumber);

    private static native int getfwver(int index);

    private static native int getpwmrate();

    private static native int getpwmratio();

    private static native int ioctlDIR(int value);

    private static native int ioctlR();

    private static native int ioctlW(int value);

    private static native long lseek(int fd, long offset, int whence);

    private static native int mcusetcmd(char cmd, char data, int paramLength);

    private static native int open();

    private static native int poweronoff(char selName, char onoff, char onOffTime1, char onOffTime2, char pwmRatio);

    private static native String read(int key, int num);

    public static native byte[] readEeprom(int i, int j, int size, int length);

    public static native int readGpioValue(int number);

    /**
     * Called by the blParam field initializer; the backlight getters read its bytes 0 to 4.
     */
    private static native byte[] readMipiEdpBlParam();

    private static native byte[] readWiegandData();

    private static native int sendcard(String hid, String pid, char type);

    public static native int setBackLight(int value);

    public static native int setControl(int number, int value);

    public static native int setGpioDirection(int number, int direction, int value);

    public static native int setGpioValue(int number, int value);

    public static native int setRelayIoMode(int mode, int value);

    public static native int setRelayIoValue(int value);

    public static native int setUSBPower(int type, int num, int value);

    public static native int setXrm117xGpioDirection(int gpioNumber, int direction, int value);

    public static native int setXrm117xGpioValue(int gpioNumber, int value);

    private static native int setpwmreg(int reg, char value);

    private static native String version();

    public static native int watchDogEnable(char second);

    public static native int watchDogFeed();

    private static native int write(int key, byte[] data);

    public static native int writeEeprom(int i, int j, int size, int length, byte[] data);
}
