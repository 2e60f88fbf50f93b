/*
 * Drives an ID-card reader on serial port /dev/ttyS3 at 115200 baud through the IDCardReader
 * library, as one process-wide instance. The constructor builds the reader, open connects it once
 * and records that in opened, and close disconnects and destroys it. readCard opens on demand,
 * finds and selects a card, reads it, and maps the result into a CardInfo with a split birth date
 * and a decoded photo. Every failing step makes readCard return null, so callers treat null as no
 * card.
 */
package com.lantedor.android.tdxface.device2;

import android.content.Context;
import android.graphics.Bitmap;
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

public class SerialIdCardReader {
    private IDCardReader reader = null;
    private boolean opened;
    private Context context;

    /**
     * Builds the reader at once. This is the only call to initReader, so once close has destroyed
     * the reader, every later readCard returns null.
     */
    private SerialIdCardReader() {
        this.context = App.getContext();
        initReader();
    }

    /**
     * The JVM initializes Holder only on the first getInstance call, so the reader is created
     * lazily and exactly once.
     */
    private static class Holder {
        private static final SerialIdCardReader instance = new SerialIdCardReader();
    }

    public static SerialIdCardReader getInstance() {
        return Holder.instance;
    }

    /**
     * Does nothing when a reader already exists; the parameter map carries the serial device path
     * and baud rate to the factory.
     */
    private void initReader() {
        if (reader == null) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("param.key.serialname", "/dev/ttyS3");
            params.put("param.key.baudrate", 115200);
            reader = IDCardReaderFactory.createIDCardReader(context, TransportType.SERIALPORT, params);
        }
    }

    /**
     * Returns at once when already connected. On failure opened stays false and the error codes
     * are logged instead of thrown, so callers must check opened.
     */
    public void open() {
        if (opened) {
            return;
        }
        try {
            reader.open(0);
            opened = true;
            Logger.withTag("IDTtlReader").debug("身份证阅读器连接成功");
        } catch (IDCardReaderException e) {
            Logger.withTag("IDTtlReader").assertLog("身份证阅读器连接失败, 错误码："
                    + e.getErrorCode() + "\n错误信息：" + e.getMessage()
                    + "\n 内部错误码=" + e.getInternalErrorCode());
        }
    }

    /**
     * If close(0) throws, destroy is skipped, reader stays set and opened keeps its old value;
     * otherwise the reader is destroyed and dropped.
     */
    public void close() {
        try {
            if (reader != null) {
                reader.close(0);
                IDCardReaderFactory.destroy(reader);
                reader = null;
            }
            opened = false;
            Logger.withTag("IDTtlReader").debug("身份证阅读器关闭成功");
        } catch (IDCardReaderException e) {
            e.printStackTrace();
            Logger.withTag("IDTtlReader").assertLog("身份证阅读器关闭失败, 错误码："
                    + e.getErrorCode() + "\n错误信息：" + e.getMessage()
                    + "\n 内部错误码=" + e.getInternalErrorCode());
        }
    }

    /**
     * Returns a filled CardInfo, or null when there is no reader, the connection cannot be opened,
     * find or select throws, the read throws, or the card type is not handled.
     */
    CardInfo readCard() {
        if (reader == null) {
            return null;
        }
        open();
        if (!opened) {
            return null;
        }
        try {
            // Both findCard and selectCard must succeed before readCardEx; if either throws, the
            // attempt ends with null.
            reader.findCard(0);
            reader.selectCard(0);
            // A fixed 50 ms pause between selecting the card and reading it.
            SystemClock.sleep(50);
        } catch (IDCardReaderException e) {
            Logger.withTag("IDTtlReader").debug("读卡失败，错误信息：" + e.getMessage());
            return null;
        }
        try {
            // The returned type decides which getter holds the data: 1 uses getLastIDCardInfo and
            // 2 uses getLastPRPIDCardInfo; any other value falls through to return null.
            int cardType = reader.readCardEx(0, 0);
            switch (cardType) {
                case 1:
                    CardInfo cardInfo = new CardInfo();
                    cardInfo.setDeviceKey(DeviceUtils.getDeviceKey());
                    cardInfo.setCreateTime(System.currentTimeMillis());
                    // Set to true for every card read here; no comparison is made in this method.
                    cardInfo.setCompareResult(true);
                    IDCardInfo idCardInfo = reader.getLastIDCardInfo();
                    cardInfo.setName(idCardInfo.getName());
                    cardInfo.setSex(idCardInfo.getSex());
                    cardInfo.setNation(idCardInfo.getNation());
                    // Non-digits are stripped first: "1990年01月02日" becomes "19900102", giving year
                    // "1990", month "01", day "02" and birthday "1990-01-02". Any result that is
                    // not exactly eight digits leaves all birth fields unset.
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
                    // The photo is optional. With no photo bytes, or when wlt2Bmp returns anything
                    // but 1, the CardInfo is still returned, only without a photo.
                    if (idCardInfo.getPhotolength() > 0) {
                        // 102 x 126 pixels, 3 bytes per pixel
                        byte[] buf = new byte[38556];
                        if (1 == WLTService.wlt2Bmp(idCardInfo.getPhoto(), buf)) {
                            // The decoded buffer becomes a 102 x 126 bitmap, the same size the
                            // buffer was allocated for.
                            Bitmap bmp = IDPhotoHelper.rgb2Bitmap(buf, 102, 126);
                            cardInfo.setPhoto(bmp);
                        } else {
                            Logger.withTag("IDTtlReader").log("WLTService.wlt2Bmp failed");
                        }
                    } else {
                        Logger.withTag("IDTtlReader").log("idCardInfo.getPhotolength() <= 0");
                    }
                    Logger.withTag("IDTtlReader").debug(cardInfo.toString());
                    return cardInfo;
                case 2:
                    CardInfo prpCardInfo = new CardInfo();
                    prpCardInfo.setDeviceKey(DeviceUtils.getDeviceKey());
                    prpCardInfo.setCreateTime(System.currentTimeMillis());
                    prpCardInfo.setCompareResult(true);
                    IDPRPCardInfo idprpCardInfo = reader.getLastPRPIDCardInfo();
                    // This card type fills no nation or address, and its Chinese name is used as
                    // the name.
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
                    // The issuing organ is not read from the card; it is set to a fixed string.
                    prpCardInfo.setIssuingOrgan("公安部");
                    if (idprpCardInfo.getPhotolength() > 0) {
                        byte[] buf = new byte[38556];
                        if (1 == WLTService.wlt2Bmp(idprpCardInfo.getPhoto(), buf)) {
                            Bitmap bmp = IDPhotoHelper.rgb2Bitmap(buf, 102, 126);
                            prpCardInfo.setPhoto(bmp);
                        } else {
                            // Photo failures for this type are logged through assertLog, not
                            // through log as for type 1.
                            Logger.withTag("IDTtlReader").assertLog("WLTService.wlt2Bmp failed");
                        }
                    } else {
                        Logger.withTag("IDTtlReader").assertLog("idCardInfo.getPhotolength() <= 0");
                    }
                    Logger.withTag("IDTtlReader").debug(prpCardInfo.toString());
                    return prpCardInfo;
            }
        } catch (IDCardReaderException e) {
            Logger.withTag("IDTtlReader").error("读卡失败, 错误码："
                    + e.getErrorCode() + "\n错误信息：" + e.getMessage()
                    + "\n 内部错误码=" + e.getInternalErrorCode());
        }
        // Reached for card types other than 1 and 2, and after a read exception.
        return null;
    }

}
