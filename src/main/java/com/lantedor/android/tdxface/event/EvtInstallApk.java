package com.lantedor.android.tdxface.event;

/**
 * Carries a single boolean install flag that is fixed at construction and read back through
 * getInstall.
 */
public class EvtInstallApk {

    private boolean install;

    public EvtInstallApk(boolean install) {
        this.install = install;
    }

    public boolean getInstall() {
        return install;
    }

    @Override
    public String toString() {
        return "EvtInstallApk{" +
                "install=" + install +
                '}';
    }
}
