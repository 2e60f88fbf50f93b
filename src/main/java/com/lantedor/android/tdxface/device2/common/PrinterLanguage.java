/*
 * Lists the printer command languages: ESC, TSC and CPCL.
 */
package com.lantedor.android.tdxface.device2.common;

/**
 * 打印指令
 */
public enum PrinterLanguage {
    ESC,
    TSC,
    CPCL
}
