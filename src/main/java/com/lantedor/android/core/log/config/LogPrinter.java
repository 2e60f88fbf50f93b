/*
 * Output target for LogManager.dispatch, which calls one of these methods per line with the
 * already-prefixed tag.
 */
package com.lantedor.android.core.log.config;

/**
 * 打印器
 */

public interface LogPrinter {

  void debug(String tag, String msg);

  void error(String tag, String msg);

  void warn(String tag, String msg);

  void info(String tag, String msg);

  void verbose(String tag, String msg);

  void assertLog(String tag, String msg);

  void wtf(String tag, String msg);

}
