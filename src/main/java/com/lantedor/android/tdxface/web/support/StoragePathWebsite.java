/*
 * Serves static files from the web directory that PathManager reports, reading the path once at
 * construction.
 */
package com.lantedor.android.tdxface.web.support;

import com.lantedor.android.tdxface.util.PathManager;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

public class StoragePathWebsite extends StorageWebsite {

    public StoragePathWebsite() {
        super(PathManager.getInstance().getWebDirPath());
    }
}
