/*
 * Static front end over one shared LogManager: the init overloads add a ConsolePrinter and store
 * tag, stack depth and minimum level in its LogConfig, enableFileLog adds a FilePrinter, and
 * withTag returns the manager that does the actual logging.
 */
package com.lantedor.android.core.log;

import com.lantedor.android.core.log.printer.ConsolePrinter;
import com.lantedor.android.core.log.printer.FilePrinter;
import com.lantedor.android.core.log.printer.LogManager;

/**
 * 方便的日志打印核心类
 */
public final class Logger {

  private static LogManager manager = new LogManager();

  private Logger() {
  }

  public static void init(String tag) {
    init(tag, 0);
  }

  public static void init(String tag, int methodCount) {
    // The 2 here equals Log.VERBOSE, the lowest Android level, so the level filter in
    // LogManager.log drops nothing.
    init(tag, methodCount, 2);
  }

  public static void init(String tag, int methodCount, int methodOffset) {
    manager.getConfig().addPrinter(new ConsolePrinter()).setTag(tag).setMethodCount(methodCount).setMethodOffset(methodOffset);
  }

  public static void setFileOnly(boolean fileOnly) {
    manager.getConfig().setFileOnly(fileOnly);
  }

  public static void enableFileLog(boolean consoleDefault, String path) {
    manager.getConfig().addPrinter(new FilePrinter(path)).setConsoleDefault(consoleDefault);
  }

  public static boolean isFileOnly() {
    return manager.getConfig().isFileOnly();
  }

  public static LogManager withTag(String tag) {
    // The tag is kept per thread and used only by the next entry that thread logs, as in
    // Logger.withTag("Net").debug("x").
    return manager.setTag(tag);
  }

}
