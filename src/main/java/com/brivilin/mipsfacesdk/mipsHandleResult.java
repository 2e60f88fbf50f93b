/*
 * Bundles up to two native handles as longs with a result code; detect_v uses the second handle
 * only for SDK version 2.
 */
package com.brivilin.mipsfacesdk;

public class mipsHandleResult {
    public long mHandle;
    public long mHandle2;
    public mipsHandleResult(long handle,long handle2,int ResultCode) {
        this.mResultCode = ResultCode;
        mHandle = handle;
        mHandle2 = handle2;
    }
    public int mResultCode;

    public long getHandle(){
        return  mHandle;
    }
    public long getHandle2(){
        return  mHandle2;
    }
    public int getResultCode(){return mResultCode;}
}
