// Stand-in for the licence natives of com.sensetime.mid.faceapi.FaceLibrary (the SenseTime "mid"
// library jni_cvface_api is a device engine that can't be had): a Robolectric shadow, routed in
// through robolectric.properties. There is no licence here: initLicense always refuses and
// activateLicense gives no code, so the SDK's licence stays in force.
package com.sensetime.mid.faceapi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sensetime.mid.faceapi.FaceLibrary")
public class ShadowMidFaceLibrary {
    private static final int ST_E_INVALID_AUTH = -13;

    @Implementation
    protected static int initLicense(String activeCode, String secondaryActiveCode) {
        return ST_E_INVALID_AUTH;
    }

    @Implementation
    protected static String activateLicense(String path) {
        return null;
    }
}
