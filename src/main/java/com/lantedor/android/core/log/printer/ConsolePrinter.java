/*
 * Writes each line to Android logcat, cutting long text into fixed-size pieces first; the seven
 * LogPrinter methods only choose a level constant, and printLog maps it to a Log call, sending
 * both ERROR and ASSERT to Log.e and the custom WTF level to Log.d.
 */
package com.lantedor.android.core.log.printer;

import android.text.TextUtils;
import android.util.Log;

import com.lantedor.android.core.log.config.LogPrinter;

/**
 * 输出到控制台
 */

public class ConsolePrinter implements LogPrinter {

  // 单段日志的最大长度
  private final static int CHUNKED_SIZE = 1354;
  // wtf 级别
  private final static int WTF = 8;


  private void printChunked(int logType, String tag, String msg) {
    // Entries with an empty tag or message are dropped without output.
    if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
      return;
    }
    if (msg.length() <= CHUNKED_SIZE) {
      printLog(logType, tag, msg);
    } else {
      // Example: a 3000-char message prints as 1354 chars, then 1354, then the remaining 292, all
      // with the same tag and level.
      while (msg.length() > CHUNKED_SIZE) {
        String chunk = msg.substring(0, CHUNKED_SIZE);
        msg = msg.substring(CHUNKED_SIZE);
        printLog(logType, tag, chunk);
      }
      printLog(logType, tag, msg);
    }
  }


  private void printLog(final int type, final String tag, final String msg) {
    // A type with no case prints nothing.
    switch (type) {
      case Log.ERROR:
      case Log.ASSERT:
        Log.e(tag, msg);
        break;
      case Log.INFO:
        Log.i(tag, msg);
        break;
      case Log.WARN:
        Log.w(tag, msg);
        break;
      case Log.DEBUG:
      case WTF:
        Log.d(tag, msg);
        break;
      case Log.VERBOSE:
        Log.v(tag, msg);
        break;
    }
  }

  @Override
  public void debug(String tag, String msg) {
    printChunked(Log.DEBUG, tag, msg);

  }

  @Override
  public void error(String tag, String msg) {
    printChunked(Log.ERROR, tag, msg);
  }

  @Override
  public void warn(String tag, String msg) {
    printChunked(Log.WARN, tag, msg);
  }

  @Override
  public void info(String tag, String msg) {
    printChunked(Log.INFO, tag, msg);
  }

  @Override
  public void verbose(String tag, String msg) {
    printChunked(Log.VERBOSE, tag, msg);
  }

  @Override
  public void assertLog(String tag, String msg) {
    printChunked(Log.ASSERT, tag, msg);
  }

  @Override
  public void wtf(String tag, String msg) {
    printChunked(WTF,tag,msg);
  }
}
