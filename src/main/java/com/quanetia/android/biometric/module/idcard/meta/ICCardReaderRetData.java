package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

/**
 * One answer frame of the IC part of the reader, the counterpart of ICCardReaderSendData: STX
 * 0x02, a 2-byte big-endian length, a status byte (0 is success), data, an XOR checksum of length,
 * status and data, and ETX 0x03. The length counts the status and the data, so the shortest frame
 * is 6 bytes.
 */
public class ICCardReaderRetData {
    public final static int min_len = 6;

    byte len1;
    byte len2;
    byte status;
    byte[] data;
    byte checksum;

    public byte calcCheckSum() {
        byte check = (byte) (len1 ^ len2 ^ status);
        if (null != data) {
            for (byte b : data) {
                check ^= b;
            }
        }
        return check;
    }

    public void free() {
        len1 = 0;
        len2 = 0;
        status = 0;
        data = null;
        checksum = 0;
    }

    public byte getChecksum() {
        return checksum;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getData() {
        return null != data ? data : new byte[0];
    }

    public int getDataLen() {
        return null != data ? data.length : 0;
    }

    /**
     * Total frame size from the header, or 0 for a short buffer or a wrong start byte.
     */
    public int PreGetLen(byte[] recvdata) {
        if (null == recvdata || recvdata.length < min_len || recvdata[0] != ICCardReaderSendData.STX) {
            LogHelper.e("invalid buffer1");
            return 0;
        }
        return (((recvdata[1] << 8) & 0xFF00) + (recvdata[2] & 0xFF)) + 5;
    }

    public boolean UnPacket(byte[] recvdata) {
        int total = PreGetLen(recvdata);
        if (total < min_len || total > recvdata.length || recvdata[total - 1] != ICCardReaderSendData.ETX) {
            LogHelper.e("invalid buffer2");
            return false;
        }
        len1 = recvdata[1];
        len2 = recvdata[2];
        status = recvdata[3];
        int datalen = total - min_len;
        data = new byte[datalen];
        System.arraycopy(recvdata, 4, data, 0, datalen);
        checksum = recvdata[4 + datalen];
        return calcCheckSum() == checksum;
    }
}
