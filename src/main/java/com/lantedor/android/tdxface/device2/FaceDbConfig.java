/*
 * Holds the face database path: folder mipsVipFaceDB inside the directory from getSmdtPath.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.util.PathManager;

import java.io.File;

public class FaceDbConfig {
    public static final String dbPath = PathManager.getInstance().getSmdtPath()
            + File.separator + "mipsVipFaceDB";
}
