/*
 * Mutable settings owned by one LogManager; setters return this so calls chain, and LogManager
 * reads the values again on every entry, so a change applies from the next log call.
 */
package com.lantedor.android.core.log.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 一些配置项的设置
 */
public final class LogConfig {

  // 堆栈层数
  private int methodCount;
  // 最低输出级别
  private int methodOffset;
  // 标签后附加线程名
  private boolean showBorder;
  // 默认是否输出到文件打印器
  private boolean consoleDefault;
  // 是否输出到非文件打印器
  private boolean fileOnly;
  // 打印器列表
  private List<LogPrinter> printers;
  // 默认设置tag
  private String tag;


  /**
   * With consoleDefault and fileOnly both false, dispatch sends nothing to a FilePrinter or to any
   * other printer until one of them is set; a null tag is later replaced by "LogConfig".
   */
  public LogConfig() {
    methodCount = 1;
    showBorder = true;
    consoleDefault = false;
    fileOnly = false;
    printers = new ArrayList<>();
    methodOffset = 2;
  }

  public int getMethodCount() {
    return methodCount;
  }

  public LogConfig setMethodCount(int methodCount) {
    // Negative counts are clamped, e.g. -3 stores 0, meaning no stack frames are printed.
    this.methodCount = methodCount < 0 ? 0 : methodCount;
    return this;
  }

  public LogConfig addPrinter(LogPrinter printer) {
    // Null printers and printers already in the list (by equals) are ignored, so one instance is
    // not added twice.
    if (null == printer || printers.contains(printer)) {
      return this;
    }
    printers.add(printer);
    return this;
  }

  public LogConfig setTag(String tag) {
    this.tag = tag;
    return this;
  }

  public LogConfig setConsoleDefault(boolean consoleDefault) {
    this.consoleDefault = consoleDefault;
    return this;
  }

  public boolean isShowBorder() {
    return showBorder;
  }

  public LogConfig setFileOnly(boolean fileOnly) {
    this.fileOnly = fileOnly;
    return this;
  }

  public LogConfig setMethodOffset(int methodOffset) {
    // LogManager.log drops any level below this value, e.g. 4 suppresses VERBOSE (2) and DEBUG
    // (3).
    this.methodOffset = methodOffset;
    return this;
  }

  public int getMethodOffset() {
    return methodOffset;
  }

  public String getTag() {
    return tag;
  }

  public boolean isConsoleDefault() {
    return consoleDefault;
  }

  public boolean isFileOnly() {
    return fileOnly;
  }

  public List<LogPrinter> getPrinters() {
    // Returns the live list held by this object, which LogManager iterates on each dispatch.
    return printers;
  }
}
