package com.quanetia.android.biometric.module.idcard.meta;

/**
 * One command frame to the IC (Mifare / ISO 14443 / ISO 15693) part of the reader: STX 0x02, a
 * 2-byte big-endian length, command, data, an XOR checksum of length, command and data, and ETX
 * 0x03. The length counts the command and the data.
 */
public class ICCardReaderSendData {
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    byte cmd;
    byte[] data;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void free() {
        cmd = 0;
        data = null;
    }

    public int getPacketLen() {
        return 6 + (null != data ? data.length : 0);
    }

    public boolean Packet(byte[] buffer) {
        if (null == buffer || buffer.length < getPacketLen()) {
            return false;
        }
        int len = 1 + (null != data ? data.length : 0);
        int pos = 0;
        buffer[pos++] = STX;
        buffer[pos++] = (byte) (len >> 8);
        buffer[pos++] = (byte) len;
        buffer[pos++] = cmd;
        byte check = (byte) ((len >> 8) ^ len ^ cmd);
        if (null != data) {
            for (byte b : data) {
                buffer[pos++] = b;
                check ^= b;
            }
        }
        buffer[pos++] = check;
        buffer[pos] = ETX;
        return true;
    }
}
