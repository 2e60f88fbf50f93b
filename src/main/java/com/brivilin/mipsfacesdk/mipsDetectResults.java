/*
 * Holds a detection call's result code and its list of faces; faces stays null until something
 * assigns it.
 */
package com.brivilin.mipsfacesdk;

import java.util.List;

public class mipsDetectResults {
    public mipsDetectResults(int mResultCode, int index) {
        this.mResultCode = mResultCode;
    }
    public int mResultCode;
    public List<mipsDetectResult> faces;

    public List<mipsDetectResult> getDetectResults(){
        return faces;
    }
    public int getResultCode(){return mResultCode;}
}
