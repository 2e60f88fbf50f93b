package com.quanetia.android.biometric.module.idcard.meta;

/**
 * One command frame to the ID card reader, the counterpart of IDCardReaderRetData: preamble
 * AA AA AA 96 69, a 2-byte big-endian length, command, parameter, data and one checksum byte. The
 * length counts command, parameter, data and checksum; the checksum is the XOR of the length,
 * command, parameter and data bytes. The HID frame is the same without the preamble.
 */
public class IDCardReaderSendData {
    private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};

    byte cmd;
    byte para;
    byte[] data;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setPara(byte para) {
        this.para = para;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void free() {
        cmd = 0;
        para = 0;
        data = null;
    }

    private int getLen() {
        return 3 + (null != data ? data.length : 0);
    }

    public int getPacketLen() {
        return PREAMBLE.length + getHIDPacketLen();
    }

    public int getHIDPacketLen() {
        return 2 + getLen();
    }

    public boolean packet(byte[] buffer) {
        if (null == buffer || buffer.length < getPacketLen()) {
            return false;
        }
        System.arraycopy(PREAMBLE, 0, buffer, 0, PREAMBLE.length);
        return packetAt(buffer, PREAMBLE.length);
    }

    public boolean packetHID(byte[] buffer) {
        if (null == buffer || buffer.length < getHIDPacketLen()) {
            return false;
        }
        return packetAt(buffer, 0);
    }

    private boolean packetAt(byte[] buffer, int pos) {
        int len = getLen();
        buffer[pos++] = (byte) (len >> 8);
        buffer[pos++] = (byte) len;
        buffer[pos++] = cmd;
        buffer[pos++] = para;
        byte check = (byte) ((len >> 8) ^ len ^ cmd ^ para);
        if (null != data) {
            for (byte b : data) {
                buffer[pos++] = b;
                check ^= b;
            }
        }
        buffer[pos] = check;
        return true;
    }
}
