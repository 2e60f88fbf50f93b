/*
 * Each add call appends its TSPL line as ASCII bytes to one growing byte vector, which getCommand
 * hands out as the live vector; nothing ever clears it, so each label needs its own LabelCommand.
 */
package com.printer.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Stand-in for the GPrinter SDK's label (TSC / TSPL) command builder (not served by Maven
 * Central): each add call appends its TSPL command line, and getCommand gives the bytes to send.
 */
public class LabelCommand {

    public enum DIRECTION { FORWARD, BACKWARD }

    public enum MIRROR { NORMAL, MIRROR }

    public enum RESPONSE_MODE { ON, OFF, BATCH }

    public enum BITMAP_MODE { OVERWRITE, OR, XOR }

    public enum FOOT { F2, F5 }

    private final Vector<Byte> command = new Vector<>();

    private void add(String text) {
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            command.add(b);
        }
    }

    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm\r\n");
    }

    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm\r\n");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.ordinal() + "," + mirror.ordinal() + "\r\n");
    }

    public void addTear(EscCommand.ENABLE enable) {
        add("SET TEAR " + enable + "\r\n");
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        add("SET RESPONSE " + mode + "\r\n");
    }

    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y + "\r\n");
    }

    public void addCls() {
        add("CLS\r\n");
    }

    /** The bitmap scaled to the given width in dots, one bit a dot, 0 for a dark dot. */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int widthBytes = (width + 7) / 8;
        add("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode.ordinal() + ",");
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < widthBytes; col++) {
                int b = 0xFF;
                for (int bit = 0; bit < 8; bit++) {
                    int px = col * 8 + bit;
                    if (px < width) {
                        int c = scaled.getPixel(px, row);
                        boolean dark = Color.alpha(c) > 127 && (Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < 128;
                        if (dark) {
                            b &= ~(0x80 >> bit);
                        }
                    }
                }
                command.add((byte) b);
            }
        }
        add("\r\n");
    }

    public void addPrint(int sets, int copies) {
        add("PRINT " + sets + "," + copies + "\r\n");
    }

    public void addSound(int level, int interval) {
        add("SOUND " + level + "," + interval + "\r\n");
    }

    public void addCashdrwer(FOOT foot, int t1, int t2) {
        add("CASHDRAWER " + foot.ordinal() + "," + t1 + "," + t2 + "\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
