package com.quanetia.android.biometric.module.idcard;

import com.quanetia.android.biometric.core.device.BiometricInterface;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;

/**
 * Package-private. Open, close and getSAMID take a port, while card operations take a mode.
 */
interface IDCardReaderInterface extends BiometricInterface {
    void close(int port) throws IDCardReaderException;

    void open(int port) throws IDCardReaderException;

    /**
     * 读取感应区的卡的信息
     * @param mode 读取模式
     * @param type 读取的卡类型
     * @param cardInfo 卡信息
     * @return true:读取成功
     */
    boolean readCard(int mode, int type, IDCardInfo cardInfo);


    /**
     * 查找当前的ID卡
     */
    boolean findCard(int mode) throws IDCardReaderException;

    /**
     * 选择当前的ID卡
     */
    boolean selectCard(int mode) throws IDCardReaderException;

    /**
     * 获取0级卡指定扇区中的数据
     * @param nMode 卡类型
     * @param nAreaNum 扇区号
     * @param nPass  密码(0x00表示A密码 ， 0x01表示B密码)
     * @param szData   密码数据
     * @param szBuf   卡内数据
     * @param szSnr  卡号
     */
    boolean MF_Read(int nMode, byte nAreaNum, byte nPass, byte nBlockNum, byte[] szData, byte[] szBuf, byte[] szSnr) throws IDCardReaderException;

    /**
     * Takes the same parameters as MF_Read and writes szBuf to the given block.
     */
    boolean MF_Write(int nMode, byte nAreaNum, byte nPass, byte nBlockNum, byte[] szData, byte[] szBuf, byte[] szSnr)throws IDCardReaderException;

    /**
     * Unlike readCard, which reports failure only through its return value, these calls may also
     * throw IDCardReaderException.
     */
    boolean MF_GET_SNR(int nMode, byte nType, byte nDataLen, byte[] data)throws IDCardReaderException;

    boolean Get_VersionNum(int nMode, byte[] buf)throws IDCardReaderException;

    boolean getStatus(int mode)throws IDCardReaderException;

    boolean reset(int mode)throws IDCardReaderException;

    /**
     * 销毁模块
     */
    void destroy();

    /**
     * Takes a port, like open and close, rather than a mode.
     */
    String getSAMID(int port) throws IDCardReaderException;
}
