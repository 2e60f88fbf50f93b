// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// the error the SDK's engine classes throw.
package com.sensetime.ad.core;

public class StFaceException extends com.sensetime.ad.sdk.StFaceException {
    public StFaceException(int code) {
        super(code);
    }
}
