/*
 * Parses reader response frames and checks their XOR checksum. The serial form starts with the
 * preamble AA AA AA 96 69, then a big-endian length, three status bytes, an optional payload and
 * one checksum byte. The HID form is the same without the preamble. preGetDataLen and
 * preGetHIDDataLen read only the header to give the total frame size; unPacket or unPacketHID then
 * fills the fields the getters return.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

public class IDCardReaderRetData {
    /**
     * The smallest serial frame is 5 preamble, 2 length, 3 status and 1 checksum byte; the HID
     * minimum of 6 drops the preamble.
     */
    public final static int min_len = 11;
    public final static int min_hid_len = 6;

    byte    len1;
    byte    len2;
    byte    sw1;
    byte    sw2;
    byte    sw3;

    byte    []data;
    byte    checksum;

    public IDCardReaderRetData(){
        len1 = 0;
        len2 = 0;
        sw1 = 0;
        sw2 = 0;
        sw3 = 0;
        data = null;
        checksum = 0;
    }

    /**
     * XORs both length bytes, the three status bytes and every payload byte; for example, length
     * 00 04, status 00 00 90 and no payload give 0x94.
     */
    public byte calcCheckSum(){
        byte check = 0;
        check ^= len1;
        check ^= len2;
        check ^= sw1;
        check ^= sw2;
        check ^= sw3;

        if( null!=data ){
            for (byte aData : data) {
                check ^= aData;
            }
        }

        return	check;
    }

    public void free(){
        len1 = 0;
        len2 = 0;
        sw1 = 0;
        sw2 = 0;
        sw3 = 0;
        data = null;
        checksum = 0;
    }

    public byte getChecksum() {
        return checksum;
    }

    /**
     * Copies into the caller's array, which must hold at least getDataLen() bytes; nothing is
     * copied when there is no payload.
     */
    public void getData(byte[] data_) {
        if( null!=data && data.length>0 ){
            System.arraycopy(data, 0, data_, 0, data.length);
        }
    }

    public int getDataLen() {
        return ( null!=data ? data.length : 0 );
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public byte getSw3() {
        return sw3;
    }

    public int preGetDataLen(byte[] recvdata){
        if( null==recvdata || recvdata.length < min_len ){
            LogHelper.e("invalid buffer1");
            return 0;
        }

        if( recvdata[0] != (byte)0xAA || recvdata[1] != (byte)0xAA
                || recvdata[2] != (byte)0xAA || recvdata[3] != (byte)0x96
                || recvdata[4] != 0x69 ){
            LogHelper.e("invalid buffer1");
            return 0;
        }

        int len = 0;
        //读取长度域
        len += (recvdata[5]<<8) & 0xFF00;
        len += recvdata[6] & 0xFF;

        // The length field counts status, payload and checksum bytes, so adding the 7 header bytes
        // gives the whole frame; for example, length 0x0104 means 267 bytes.
        return (len+7);
    }

    public int preGetHIDDataLen(byte[] recvdata){
        if( null==recvdata || recvdata.length < min_hid_len ){
            LogHelper.e("invalid buffer1");
            return 0;
        }

        int len = 0;
        //读取长度域
        len += (recvdata[0]<<8) & 0xFF00;
        len += recvdata[1] & 0xFF;

        // Adds only the 2 length bytes, since the HID form has no preamble.
        return (len+2);
    }

    public boolean unPacket(byte[] recvdata){
        if( null==recvdata || recvdata.length < min_len ){
            LogHelper.e("invalid buffer1");
            return false;
        }

        if( recvdata[0] != (byte)0xAA || recvdata[1] != (byte)0xAA
                || recvdata[2] != (byte)0xAA || recvdata[3] != (byte)0x96
                || recvdata[4] != 0x69 ){
            LogHelper.e("invalid buffer1");
            return false;
        }

        len1 = recvdata[5];
        len2 = recvdata[6];

        int len = 0;
        //读取长度域
        len += (len1<<8) & 0xFF00;
        len += len2 & 0xFF;
        // Ensures the whole frame is present; the checksum then sits at index len+6, inside the
        // array.
        if( (len + 7) > recvdata.length ){
            LogHelper.e("invalid buffer2");
            return false;
        }
        int datalen = len;

        sw1 = recvdata[7];
        sw2 = recvdata[8];
        sw3 = recvdata[9];
        // Payload length is the length field minus 3 status bytes and 1 checksum byte, so a field
        // of 4 or less leaves no payload.
        datalen -= 4;

        int pos = 10;
        //读取后续内容
        data = null;
        if( datalen>0 ){
            // With no payload, data stays null, so calcCheckSum covers only the length and status
            // bytes.
            data = new byte[datalen];
            System.arraycopy(recvdata, pos, data, 0, datalen);
            pos += datalen;
        }

        //校验和
        checksum = recvdata[pos];

        // The fields stay filled even when the checksum does not match and false is returned.
        if( calcCheckSum() == checksum ){
            return true;
        }

        return false;
    }

    public boolean unPacketHID(byte[] recvdata){
        if( null==recvdata || recvdata.length < min_hid_len ){
            LogHelper.e("invalid buffer1");
            return false;
        }

        len1 = recvdata[0];
        len2 = recvdata[1];

        int len = 0;
        //读取长度域
        len += (len1<<8) & 0xFF00;
        len += len2 & 0xFF;
        if( (len + 2) > recvdata.length ){
            LogHelper.e("invalid buffer2");
            return false;
        }
        int datalen = len;

        sw1 = recvdata[2];
        sw2 = recvdata[3];
        sw3 = recvdata[4];
        // Same length rule as unPacket, with status at indexes 2-4 and the payload starting at 5.
        datalen -= 4;

        int pos = 5;
        //读取后续内容
        data = null;
        if( datalen>0 ){
            data = new byte[datalen];
            System.arraycopy(recvdata, pos, data, 0, datalen);
            pos += datalen;
        }

        //校验和
        checksum = recvdata[pos];

        byte calcsum = calcCheckSum();
        if( calcsum == checksum ){
            return true;
        }
        else{
            LogHelper.e("Unpack buffer failed, because checksum is incorrect, check-read="+checksum+",but check-calc="+calcsum);
        }

        return false;
    }
}
