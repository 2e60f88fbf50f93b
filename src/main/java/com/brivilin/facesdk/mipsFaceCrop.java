/*
 * Pairs a ReadFace instance with a crop size in package-private fields set by the constructor.
 */
package com.brivilin.facesdk;

import com.intellif.sx.ReadFace;

public class mipsFaceCrop {
    int cropSize = 0;
    ReadFace readFace = null;

    public mipsFaceCrop(ReadFace readFace, int cropSize) {
        this.readFace = readFace;
        this.cropSize = cropSize;
    }

}
