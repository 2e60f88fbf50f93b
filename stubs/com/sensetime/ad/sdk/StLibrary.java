// Stand-in for the SenseTime "ad" face SDK (com.sensetime.ad, not served by any registry; its engine is a device library):
// the licence check against the device's licence chip. There is no chip here: the check always
// refuses, so the SDK's licence stays in force.
package com.sensetime.ad.sdk;

public class StLibrary {
    /** The SDK's "invalid licence" result. */
    private static final int ST_E_INVALID_AUTH = -13;

    public static int checkLicenseWithClipper(String product, String license) {
        return ST_E_INVALID_AUTH;
    }

    public static void setClipperI2CBusNum(int bus) {
    }
}
