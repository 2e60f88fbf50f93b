/*
 * Pairs a validity flag with an int status code, both set by the constructor and changeable
 * through setters. Because the fields are primitives, neither can be null; toString prints both.
 */
package com.lantedor.android.tdxface.model;

public class MaskInfo {

    private boolean isValid;
    private int status;

    public MaskInfo(boolean isValid, int status) {
        this.isValid = isValid;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @Override
    public String toString() {
        return "MaskInfo{" +
                "isValid=" + isValid +
                ", status=" + status +
                '}';
    }
}
