/*
 * Drives an ID-card reader attached over USB (vendor id 0x400, product id 0xc35a) through the
 * IDCardReader library, as one process-wide instance. Unlike the serial reader, the reader object
 * is not built up front. The constructor registers a broadcast receiver and requests USB
 * permission for each matching device already connected. The receiver builds the reader when
 * permission is granted or a device is attached, and closes it on detach; until one of those
 * broadcasts arrives, readCard returns null. Opening, reading and mapping into CardInfo follow the
 * serial reader's steps, with card type 3 handled like type 1.
 */
package com.lantedor.android.tdxface.device2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.outdevice.model.CardInfo;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.IDReader.WLTService;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.module.idcard.IDCardReader;
import com.quanetia.android.biometric.module.idcard.IDCardReaderFactory;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.util.HashMap;
import java.util.Map;

public class UsbIdCardReader {
    /**
     * Used both as the action of the permission PendingIntent and in the receiver's filter, so the
     * two always match.
     */
    private final String usbPermissionAction = "com.lantedor.android.tdxface.idcardreader.USB_PERMISSION";
    private boolean opened;
    private IDCardReader reader = null;
    private Context context;
    /**
     * Registered in the constructor on the application context taken from App.
     */
    private UsbEventReceiver receiver;
    private UsbManager usbManager;

    /**
     * The receiver is registered before permission is requested, so the permission result
     * broadcast has a listener when it arrives. When no matching device is connected, no request
     * is made and reader stays null until an attach broadcast comes in.
     */
    private UsbIdCardReader() {
        this.context = App.getContext();
        receiver = new UsbEventReceiver();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(usbPermissionAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        context.registerReceiver(receiver, filter);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            if (usbDevice.getVendorId() == 0x400 && usbDevice.getProductId() == 0xc35a) {
                // The grant result comes back to UsbEventReceiver as the EXTRA_PERMISSION_GRANTED
                // flag on this action.
                PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(usbPermissionAction), 0);
                usbManager.requestPermission(usbDevice, intent);
            }
        }
    }

    private static class Holder {
        private static final UsbIdCardReader instance = new UsbIdCardReader();
    }

    public static UsbIdCardReader getInstance() {
        return Holder.instance;
    }

    /**
     * Called only from the receiver. It passes the same vendor and product ids the constructor
     * scans for, and it does nothing when a reader already exists, so repeated attach or
     * permission broadcasts create only one reader.
     */
    private void initReader() {
        if (reader == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("param.key.vid", 0x400);
            params.put("param.key.pid", 0xc35a);
            reader = IDCardReaderFactory.createIDCardReader(context, TransportType.USB, params);
        }
    }

    /**
     * Returns at once when already connected. Failures are logged at debug level and leave opened
     * false.
     */
    public void open() {
        if (opened) {
            return;
        }
        try {
            reader.open(0);
            opened = true;
            Logger.withTag("IDUsbReader").debug("身份证阅读器连接成功");
        } catch (IDCardReaderException e) {
            Logger.withTag("IDUsbReader").debug("身份证阅读器连接失败, 错误码："
                    + e.getErrorCode() + "\n错误信息：" + e.getMessage()
                    + "\n 内部错误码=" + e.getInternalErrorCode());
        }
    }

    /**
     * Destroys the reader and drops it. A later attach broadcast, or a granted permission, builds
     * a new one through initReader.
     */
    public void close() {
        try {
            if (reader != null) {
                reader.close(0);
                IDCardReaderFactory.destroy(reader);
                reader = null;
            }
            opened = false;
            Logger.withTag("IDUsbReader").debug("身份证阅读器关闭成功");
        } catch (IDCardReaderException e) {
            Logger.withTag("IDUsbReader").error("身份证阅读器关闭失败, 错误码："
                    + e.getErrorCode() + "\n错误信息：" + e.getMessage()
                    + "\n 内部错误码=" + e.getInternalErrorCode());
        }
    }

    /**
     * Returns null until the receiver has built a reader, and also when opening, finding,
     * selecting or reading fails, or when the card type is not handled.
     */
    CardInfo readCard() {
        if (reader == null) {
            return null;
        }
        open();
        if (!opened) {
            Logger.withTag("IDUsbReader").debug("请先连接身份证阅读器");
            return null;
        }
        try {
            reader.findCard(0);
            reader.selectCard(0);
            // A fixed 50 ms pause between selecting the card and reading it.
            SystemClock.sleep(50);
        } catch (IDCardReaderException e) {
            Logger.withTag("IDUsbReader").error("读卡失败，错误信息：" + e.getMessage());
            return null;
        }
        try {
            int cardType = reader.readCardEx(0, 0);
            switch (cardType) {
                // Types 1 and 3 share this path and both map from getLastIDCardInfo.
                case 1:
                case 3:
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setDeviceKey(DeviceUtils.getDeviceKey());
                    cardInfo.setCreateTime(System.currentTimeMillis());
                    cardInfo.setCompareResult(true);
                    IDCardInfo idCardInfo = reader.getLastIDCardInfo();

                    cardInfo.setName(idCardInfo.getName());
                    cardInfo.setSex(idCardInfo.getSex());
                    cardInfo.setNation(idCardInfo.getNation());
                    // "2001.12.31" becomes "20011231", giving "2001", "12", "31" and birthday
                    // "2001-12-31". Anything that is not exactly eight digits leaves the birth
                    // fields unset.
                    String birthday = idCardInfo.getBirth().replaceAll("[^0-9]", "");
                    if (birthday.length() == 8) {
                        cardInfo.setBirthYear(birthday.substring(0, 4));
                        cardInfo.setBirthMonth(birthday.substring(4, 6));
                        cardInfo.setBirthDay(birthday.substring(6, 8));
                        cardInfo.setBirthday(cardInfo.getBirthYear() + "-" + cardInfo.getBirthMonth() + "-" + cardInfo.getBirthDay());
                    }
                    cardInfo.setAddress(idCardInfo.getAddress());
                    cardInfo.setIdNum(idCardInfo.getId());
                    cardInfo.setIssuingOrgan(idCardInfo.getDepart());
                    cardInfo.setUsefulLife(idCardInfo.getValidityTime());
                    // The photo is optional. With no photo bytes, or when wlt2Bmp does not return
                    // 1, the card is still returned without a photo.
                    if (idCardInfo.getPhotolength() > 0) {
                        // 102 x 126 pixels, 3 bytes per pixel
                        byte[] buf = new byte[38556];
                        if (1 == WLTService.wlt2Bmp(idCardInfo.getPhoto(), buf)) {
                            Bitmap bmp = IDPhotoHelper.rgb2Bitmap(buf, 102, 126);
                            cardInfo.setPhoto(bmp);
                        } else {
                            Logger.withTag("IDUsbReader").log("WLTService.wlt2Bmp failed");
                        }
                    } else {
                        Logger.withTag("IDUsbReader").log("idCardInfo.getPhotolength() <= 0");
                    }
                    Logger.withTag("IDUsbReader").debug(cardInfo.toString());

                    return cardInfo;

                // Type 2 reads from getLastPRPIDCardInfo, uses the Chinese name, and fills no
                // nation or address.
                case 2:
                    CardInfo prpCardInfo = new CardInfo();
                    prpCardInfo.setDeviceKey(DeviceUtils.getDeviceKey());
                    prpCardInfo.setCreateTime(System.currentTimeMillis());
                    prpCardInfo.setCompareResult(true);
                    IDPRPCardInfo idprpCardInfo = reader.getLastPRPIDCardInfo();

                    prpCardInfo.setName(idprpCardInfo.getCnName());
                    prpCardInfo.setSex(idprpCardInfo.getSex());
                    String prpBirthday = idprpCardInfo.getBirth().replaceAll("[^0-9]", "");
                    if (prpBirthday.length() == 8) {
                        prpCardInfo.setBirthYear(prpBirthday.substring(0, 4));
                        prpCardInfo.setBirthMonth(prpBirthday.substring(4, 6));
                        prpCardInfo.setBirthDay(prpBirthday.substring(6, 8));
                        prpCardInfo.setBirthday(prpCardInfo.getBirthYear() + "-" + prpCardInfo.getBirthMonth() + "-" + prpCardInfo.getBirthDay());
                    }
                    prpCardInfo.setIdNum(idprpCardInfo.getId());
                    prpCardInfo.setUsefulLife(idprpCardInfo.getValidityTime());
                    // The issuing organ is a fixed string, not read from the card.
                    prpCardInfo.setIssuingOrgan("公安部");
                    if (idprpCardInfo.getPhotolength() > 0) {
                        byte[] buf = new byte[38556];
                        if (1 == WLTService.wlt2Bmp(idprpCardInfo.getPhoto(), buf)) {
                            Bitmap bmp = IDPhotoHelper.rgb2Bitmap(buf, 102, 126);
                            prpCardInfo.setPhoto(bmp);
                        } else {
                            Logger.withTag("IDUsbReader").assertLog("WLTService.wlt2Bmp failed");
                        }
                    } else {
                        Logger.withTag("IDUsbReader").assertLog("idCardInfo.getPhotolength() <= 0");
                    }
                    Logger.withTag("IDUsbReader").debug(prpCardInfo.toString());
                    return prpCardInfo;
            }

        } catch (IDCardReaderException e) {
            Logger.withTag("IDUsbReader").error("读卡失败, 错误码："
                    + e.getErrorCode() + "\n错误信息：" + e.getMessage()
                    + "\n 内部错误码=" + e.getInternalErrorCode());
        }
        // Reached for card types other than 1, 2 and 3, and after a read exception.
        return null;
    }

    /**
     * Keeps reader in step with the USB bus. It is an inner class, so it works directly on the
     * enclosing reader and opened fields.
     */
    private class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A denied permission only logs, so reader stays null and readCard keeps returning
            // null.
            if (usbPermissionAction.equals(action)) {
                synchronized (this) {
                    boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (permission) {
                        initReader();
                    } else {
                        Logger.withTag("IDUsbReader").debug("USB未授权");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Any attached USB device triggers this, not only the matching one. Errors from
                // building the reader are printed and swallowed so that the receiver returns
                // normally.
                try {
                    initReader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.withTag("IDUsbReader").debug("usb connect");
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // A detach of any device closes the connection but keeps the reader object, unlike
                // close(). Clearing opened makes the next readCard reopen it.
                try {
                    if (reader != null) {
                        reader.close(0);
                    }
                    opened = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.withTag("IDUsbReader").debug("usb disconnect");
            }
        }
    }
}
