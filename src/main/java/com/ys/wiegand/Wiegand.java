/*
 * Binds to the native wiegand library, loaded when the class initializes, for Wiegand 26 and 34
 * output and for opening, reading and closing input and output.
 */
package com.ys.wiegand;

public class Wiegand {

    static{
        System.loadLibrary("wiegand");
    }

    public native static int Output26(long data1);

    public native static int Output34(long data3);

    public native static int inputOpen();

    public native static void inputClose();

    public native static int inputRead();

    public native static int outputOpen();

    public native static void outputClose();

    public native static int readoutputWrite26();

    public native static int readoutputWrite34();

}
