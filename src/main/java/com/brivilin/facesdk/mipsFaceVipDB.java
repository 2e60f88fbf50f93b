/*
 * Describes one registered face: image path, VIP id, an optional source bitmap and its slot in the
 * face database, which both constructors set equal to the VIP id.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;

public class mipsFaceVipDB {
    public Bitmap sourceBitmapFace;
    public String imagePath;
    public int vipID;

    public void setImagePath(String path)
    {
        imagePath = path;
    }
    public void setVipID(int id)
    {
        vipID = id;
    }
    /**
     * Changes only the database slot; vipID keeps its value.
     */
    public void updateIdxInFaceDB(int id)
    {
        idxInFaceDB = id;
    }

    public int idxInFaceDB;
    public mipsFaceVipDB(String path, int id, Bitmap bm)
    {
        imagePath = path;
        vipID = id;
        idxInFaceDB = vipID;
        sourceBitmapFace = bm;
    }
    public mipsFaceVipDB(String path, int id)
    {
        imagePath = path;
        vipID = id;
        idxInFaceDB = vipID;
    }
}
