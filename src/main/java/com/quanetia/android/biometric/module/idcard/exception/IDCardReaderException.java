/*
 * Creates the failures raised by the card reader module. Each public static factory pairs a fixed
 * message text with a fixed negative error code in the -200xx range. It passes the reader's own
 * return value through as the internal code. A caller that gets a failing result from a reader
 * operation wraps it with the factory for that operation and throws it. Both constructors are
 * package-private, so code outside this package gets instances only through the factories;
 * message, error code and internal code all go to BiometricHandleException.
 */
package com.quanetia.android.biometric.module.idcard.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;

public class IDCardReaderException extends BiometricHandleException {

    /**
     * Message texts stay private and are reached only through the factories. Several factories
     * share one text, so the error code, not the message, is what tells those failures apart.
     */
    private static final String OPEN_CARD_READER_DEVICE_FAILED = "Open Card reader device failed";
    private static final String CLOSE_CARD_READER_DEVICE_FAILED = "Close Card reader device failed";
    private static final String CONTROL_CARD_READER_DEVICE_FAILED = "Control Card reader device failed";
    private static final String RESET_CARD_READER_DEVICE_FAILED = "Reset Card reader device failed";
    private static final String GET_CARD_READER_DEVICE_STATUS_FAILED = "Get Card reader device Status failed";
    private static final String FINDCARD_CARD_READER_STATUS_FAILED = "find Card failed";
    private static final String SELECT_CARD_READER_STATUS_FAILED = "select Card failed";
    private static final String GET_VERSION_NUM_CARD_READER_FAILED = "MF_write Card failed";
    private static final String READ_CARD_READER_STATUS_FAILED = "read Card failed";
    private static final String MF_TRANSPORTDEVICE_NOTSUPPORT = "not support";
    private static final String MF_READ_CARD_READER_FAILED = "MF_read Card failed";
    private static final String MF_WRITE_CARD_READER_FAILED = "MF_write Card failed";
    private static final String MF_GET_SNR_CARD_READER_FAILED = "MF_write Card failed";
    private static final String MF_GET_PhysicalCardNum_CARD_READER_FAILED = "MF_write Card failed";
    private static final String MF_ISO15693_INVNTORY = "ISO15693 Inventory fail";
    private static final String MF_SET_HALT_FAIL = "MF_SETHalt fail";
    private static final String MF_GET_BANKCARDNUM_FAIL = "Get Bank CardNum fail";
    private static final String MF_GET_DNCODE_FAIL = "Get DN code fail";
    private static final String MF_READ_CARDMANAGE_FAIL = "Get CardManage code fail";


    /**
     * Sets only the message and error code; this form does not record the raw reader result.
     */
    IDCardReaderException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Every factory below uses this form: errorCode names the failed operation and internalCode
     * carries the value the reader returned, unchanged.
     */
    IDCardReaderException(String message, int errorCode, int internalCode) {
        super(message, errorCode, internalCode);
    }

    // 打开设备失败
    public static IDCardReaderException openIDCardReaderFailed(int iRet) {
        // For example, an open call that returned -3 becomes errorCode -20001 with internalCode
        // -3; the other factories follow the same pattern with their own codes.
        return new IDCardReaderException(OPEN_CARD_READER_DEVICE_FAILED, -20001, iRet);
    }

    // 关闭设备失败
    public static IDCardReaderException closeIDCardReaderFailed(int iRet) {
        return new IDCardReaderException(CLOSE_CARD_READER_DEVICE_FAILED, -20002, iRet);
    }

    // 控制设备失败
    public static IDCardReaderException controlIDCardDeviceFailed(int iRet) {
        return new IDCardReaderException(CONTROL_CARD_READER_DEVICE_FAILED, -20003, iRet);
    }

    // 复位设备失败
    public static IDCardReaderException resetIDCardDeviceFailed(int iRet) {
        return new IDCardReaderException(RESET_CARD_READER_DEVICE_FAILED, -20006, iRet);
    }

    // 获取设备状态失败
    public static IDCardReaderException getstatusIDCardDeviceFailed(int iRet) {
        return new IDCardReaderException(GET_CARD_READER_DEVICE_STATUS_FAILED, -20007, iRet);
    }

    // 查找卡失败
    public static IDCardReaderException findCardIDCardDeviceFailed(int iRet) {
        return new IDCardReaderException(FINDCARD_CARD_READER_STATUS_FAILED, -20008, iRet);
    }

    // 选择卡失败
    public static IDCardReaderException selectCardIDCardDeviceFailed(int iRet) {
        return new IDCardReaderException(SELECT_CARD_READER_STATUS_FAILED, -20009, iRet);
    }

    // 读取卡失败
    public static IDCardReaderException readCardIDCardDeviceFailed(int iRet) {
        return new IDCardReaderException(READ_CARD_READER_STATUS_FAILED, -20010, iRet);
    }

    // 传输设备类型不支持
    public static IDCardReaderException TransportDeviceNotSupport(int iRet) {
        return new IDCardReaderException(MF_TRANSPORTDEVICE_NOTSUPPORT, -20011, iRet);
    }

    // Mifare写卡失败
    public static IDCardReaderException MFWriteICCardDeviceFailed(int iRet) {
        return new IDCardReaderException(MF_WRITE_CARD_READER_FAILED, -20013, iRet);
    }

    // Mifare读卡失败
    public static IDCardReaderException MFReadICCardDeviceFailed(int iRet) {
        return new IDCardReaderException(MF_READ_CARD_READER_FAILED, -20014, iRet);
    }

    // 获取版本信息失败
    public static IDCardReaderException Get_VersionNumICCardDeviceFailed(int iRet) {
        // Shares its text with the Mifare write failures, so -20015 is the only thing that marks a
        // version query failure.
        return new IDCardReaderException(GET_VERSION_NUM_CARD_READER_FAILED, -20015, iRet);
    }

    // 获取mifare SNR失败
    public static IDCardReaderException MF_GET_SNRICCardDeviceFailed(int iRet) {
        return new IDCardReaderException(MF_GET_SNR_CARD_READER_FAILED, -20016, iRet);
    }

    // 获取mifare物理卡号失败
    public static IDCardReaderException MF_GET_PhysicalCardNumICCardDeviceFailed(int iRet) {
        return new IDCardReaderException(MF_GET_PhysicalCardNum_CARD_READER_FAILED, -20019, iRet);
    }
    // ISO15693 Inventory Failed
    public static IDCardReaderException ISO15693_INVENTORY_Failed(int iRet) {
        // Inventory uses -20021 while the halt factory just below uses -20020, so error codes do
        // not rise in declaration order here.
        return new IDCardReaderException(MF_ISO15693_INVNTORY, -20021, iRet);
    }

    // SET HALT   Failed
    public static IDCardReaderException  MF_SET_HaltFailed(int iRet) {
        return new IDCardReaderException(MF_SET_HALT_FAIL, -20020, iRet);
    }

    // Get BankCard Num
    public static IDCardReaderException  GetBankCardNumFail(int iRet) {
        // The last three factories, for bank card number, DN code and card-manage reads, take
        // -20022 to -20024 in that order.
        return new IDCardReaderException(MF_GET_BANKCARDNUM_FAIL, -20022, iRet);
    }

    // Get DN
    public static IDCardReaderException  GetDNCodeFail(int iRet) {
        return new IDCardReaderException(MF_GET_DNCODE_FAIL, -20023, iRet);
    }
    // Get Cardmannage
    public static IDCardReaderException  ReadCardManageFaile(int iRet) {
        return new IDCardReaderException(MF_READ_CARDMANAGE_FAIL, -20024, iRet);
    }
}
