// Stand-in for the SenseTime "mid" face SDK's face record (obfuscated types.b_2; the SDK is not
// served by any registry). Not the readable types.FaceInfo2 beside it: this one carries the
// tracker's face id and the roll angle. Fields as mipsVideoFaceTrackV2 reads them: a the face box,
// c the face id, f the score, h yaw, i pitch, j roll.
package com.sensetime.mid.faceapi.types;

import android.graphics.Rect;

public class b_2 {
    public Rect a;
    public int c;
    public float f;
    public float h;
    public float i;
    public float j;

    /** A copy with its own box. */
    public b_2 a() {
        b_2 copy = new b_2();
        copy.a = new Rect(a);
        copy.c = c;
        copy.f = f;
        copy.h = h;
        copy.i = i;
        copy.j = j;
        return copy;
    }
}
