package standin.devices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for a Chinese ID card reader on a serial line or on USB (not part of the app). It
 * answers the reader's frames (AA AA AA 96 69, length, command, parameter, data, XOR checksum)
 * with the same framing and the status byte of the reader protocol: 0x9F card found, 0x90 done,
 * 0x80 no card. The card on the reader is the file BASE.idcard under DeviceDir (serial/NAME.idcard
 * on a serial line, usb/VVVV_PPPP.idcard on USB; a serial reader without a card is present when
 * BASE.idreader exists), key=value lines: name, sex (1 male, 2 female), nation (code), birth
 * (yyyyMMdd), address, id, depart, validity (yyyyMMddyyyyMMdd) and optionally photo (an image
 * file). The 256-byte text block is laid out in UTF-16LE fields as the reader sends it; the photo
 * block is the picture as 32×32 grey levels, which the WLTService stand-in decodes.
 */
final class IdCardReaderDevice {
    private static final int[] FIELDS = {15, 1, 2, 8, 35, 18, 15, 16, 18};

    private final String base;
    private final boolean attached;

    /** attached: the reader is there whether or not BASE.idreader exists (a USB reader on the bus). */
    IdCardReaderDevice(String base, boolean attached) {
        this.base = base;
        this.attached = attached;
    }

    private Properties card() {
        String text = DeviceDir.read(base + ".idcard");
        if (text == null) {
            return null;
        }
        Properties p = new Properties();
        try {
            p.load(new StringReader(text));
        } catch (IOException e) {
            return null;
        }
        return p;
    }

    byte[] answer(byte[] frame) {
        if (frame.length < 10 || frame[0] != (byte) 0xAA || frame[3] != (byte) 0x96 || frame[4] != 0x69) {
            return null;
        }
        if (!attached && DeviceDir.read(base + ".idcard") == null && !DeviceDir.file(base + ".idreader").exists()) {
            return null;
        }
        Properties card = card();
        int cmd = frame[7] & 0xff;
        int para = frame[8] & 0xff;
        if (cmd == 0x20 && para == 0x01) {
            return reply(card != null ? 0x9F : 0x80, null);
        }
        if (cmd == 0x20 && para == 0x02) {
            return reply(card != null ? 0x90 : 0x81, null);
        }
        if (cmd == 0x30) {
            if (card == null) {
                return reply(0x41, null);
            }
            byte[] text = text(card);
            byte[] photo = photo(card.getProperty("photo"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(text.length >> 8);
            out.write(text.length);
            out.write(photo.length >> 8);
            out.write(photo.length);
            if (para == 0x10) {
                out.write(0);
                out.write(0);
            }
            out.write(text, 0, text.length);
            out.write(photo, 0, photo.length);
            return reply(0x90, out.toByteArray());
        }
        if (cmd == 0x12) {
            // SAM id: the reader's name, padded
            byte[] sam = new byte[16];
            byte[] n = base.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(n, 0, sam, 0, Math.min(n.length, sam.length));
            return reply(0x90, sam);
        }
        return reply(0x90, null);
    }

    private static byte[] text(Properties card) {
        String[] values = {card.getProperty("name", ""), card.getProperty("sex", ""), card.getProperty("nation", ""),
                card.getProperty("birth", ""), card.getProperty("address", ""), card.getProperty("id", ""),
                card.getProperty("depart", ""), card.getProperty("validity", ""), ""};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < FIELDS.length; i++) {
            StringBuilder field = new StringBuilder(values[i]);
            field.setLength(Math.min(field.length(), FIELDS[i]));
            while (field.length() < FIELDS[i]) {
                field.append(' ');
            }
            sb.append(field);
        }
        while (sb.length() < 128) {
            sb.append(' ');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] photo(String path) {
        byte[] grey = new byte[1024];
        Bitmap bmp = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bmp != null) {
            Bitmap small = Bitmap.createScaledBitmap(bmp, 32, 32, true);
            for (int i = 0; i < grey.length; i++) {
                int c = small.getPixel(i % 32, i / 32);
                grey[i] = (byte) ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
            }
        }
        return grey;
    }

    private static byte[] reply(int sw3, byte[] data) {
        int dataLen = data != null ? data.length : 0;
        int len = dataLen + 4;
        byte[] r = new byte[len + 7];
        r[0] = (byte) 0xAA;
        r[1] = (byte) 0xAA;
        r[2] = (byte) 0xAA;
        r[3] = (byte) 0x96;
        r[4] = 0x69;
        r[5] = (byte) (len >> 8);
        r[6] = (byte) len;
        r[9] = (byte) sw3;
        if (data != null) {
            System.arraycopy(data, 0, r, 10, dataLen);
        }
        byte check = 0;
        for (int i = 5; i < 10 + dataLen; i++) {
            check ^= r[i];
        }
        r[10 + dataLen] = check;
        return r;
    }
}
