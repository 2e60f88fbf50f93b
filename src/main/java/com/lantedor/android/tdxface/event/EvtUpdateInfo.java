package com.lantedor.android.tdxface.event;

import com.lantedor.android.tdxface.model.UpdateInfo;

/**
 * Wraps one UpdateInfo reference that is fixed at construction and read back through
 * getUpdateInfo.
 */
public class EvtUpdateInfo {

    private UpdateInfo updateInfo;

    public EvtUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
