/*
 * Formats and routes log entries: every public call ends in the synchronized log method, which
 * filters by level, resolves tag, stack depth and the console flag from per-thread overrides or
 * the shared LogConfig, then sends either one line or a block of stack frames, queued messages and
 * message lines through dispatch to the printers. Per-thread state set by setTag, addMessage and
 * addObject lasts until the next entry on that thread passes the level filter, and is then
 * cleared.
 */
package com.lantedor.android.core.log.printer;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.log.config.LogConfig;
import com.lantedor.android.core.log.config.LogPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 能打印的日志管理器
 */

public final class LogManager {

  // wtf 级别
  private static final int WTF = 8;

  public static boolean enabled;

  /**
   * Per-thread one-shot overrides: each value is removed when an entry reads it, so it does not
   * carry into a later call.
   */
  private final ThreadLocal<String> threadTag = new ThreadLocal<>();
  private final ThreadLocal<Integer> methodCountLocal = new ThreadLocal<>();
  private final ThreadLocal<Boolean> consoleLocal = new ThreadLocal<>();
  private final ThreadLocal<List<String>> messageQueue = new ThreadLocal<>();
  private LogConfig config;
  /**
   * Digit last prefixed by randomDigit; starts at 0.
   */
  private int lastDigit;

  public LogManager() {
    config = new LogConfig();
  }

  /**
   * 查找调用类名,并返回堆栈顶部
   * @param stacks 堆栈
   * @return 索引
   */
  private int findCallerIndex(final StackTraceElement[] stacks) {
    if (stacks == null) {
      return -1;
    }
    // Scans from index 3 past every LogManager and Logger frame; returning i - 1 gives the last
    // logging frame, so index + 1 is the caller's frame, and -1 means no caller was found.
    for (int i = 3; i < stacks.length; i++) {
      StackTraceElement stack = stacks[i];
      if (stack == null)
        continue;
      String className = stack.getClassName();
      if (className != null && !className.equals(LogManager.class.getName()) && !className.equals(Logger.class.getName())) {
        return i - 1;
      }
    }
    return -1;
  }


  private void printStackTrace(int method, String tag, int depth, boolean isConsole) {
    StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
    String preTab = "";
    int index = findCallerIndex(stacks);
    // Clamps depth to the frames that exist, e.g. 10 frames, index 5 and depth 8 give depth 4,
    // printing levels 9 down to 6.
    if (depth + index > stacks.length) {
      depth = (stacks.length - index) - 1;
    }
    // Goes from the outermost frame inward, adding three spaces of indent each step, so the direct
    // caller at index + 1 prints last and deepest.
    for (int i = depth; i > 0; i--) {
      int level = i + index;
      if (level >= stacks.length || stacks[level] == null) {
        continue;
      }
      String className = getSimpleClassName(stacks[level].getClassName());
      String methodName = stacks[level].getMethodName();
      String fileName = stacks[level].getFileName();
      int lineNumber = stacks[level].getLineNumber();
      StringBuilder builder = new StringBuilder();
      builder.append("\u2551 ");
      builder.append(preTab);
      builder.append(className)
        .append(".")
        .append(methodName)
        .append("  ")
        .append("(")
        .append(fileName)
        .append(":")
        .append(lineNumber)
        .append(")");
      preTab += "   ";
      dispatch(method, tag, builder.toString(), isConsole);
    }
  }

  private void printLines(int method, String tag, String msg, boolean isConsole) {
    String separator = System.getProperty("line.separator");
    // split takes a regex; "a\n\nb" yields three lines, the middle one printed as a bare border,
    // and text made only of separators yields no parts and prints nothing.
    String[] parts = msg.split(separator);
    if (parts.length > 0) {
      for (String part : parts) {
        dispatch(method, tag, "\u2551 " + part, isConsole);
      }
    }
  }

  private synchronized void log(int method, String tag, Object... args) {
    try {
      // A level below the minimum returns before any per-thread state is read, so a tag or queued
      // messages set for this entry carry over to the thread's next entry.
      if (method < config.getMethodOffset()) {
        return;
      }
      String tagInfo = resolveTag();
      boolean isConsole = shouldPrintToConsole();
      if (config.isShowBorder()) {
        // Thread suffix: "[main]" for a thread named main, "[work]" for any other.
        if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {
          tagInfo += "[main]";
        } else {
          tagInfo += "[work]";
        }
      }
      // The second parameter carries the message text; a format error thrown here is caught at the
      // end of this method, dropping the whole entry.
      String msg = formatMessage(tag, args);
      int methodCount = resolveMethodCount();
      // A null or empty message still produces output through this placeholder.
      if (TextUtils.isEmpty(msg)) {
        msg = "Empty/NULL log message";
      }
      List<String> queue = messageQueue.get();
      // Cleared before printing, so staged lines belong to this entry only, even if printing
      // fails.
      messageQueue.remove();
      // Block form when stack frames are requested, lines are queued, or the message spans lines;
      // e.g. methodCount 0, no queue and "ok" go out as a single dispatch.
      if (methodCount > 0 || (queue != null && queue.size() != 0) || msg.contains(System.getProperty("line.separator"))) {
        printStackTrace(method, tagInfo, methodCount, isConsole);
        if (queue != null && queue.size() > 0) {
          for (String message : queue) {
            printLines(method, tagInfo, message, isConsole);
          }
        }
        printLines(method, tagInfo, msg, isConsole);
      } else {
        dispatch(method, tagInfo, msg, isConsole);
      }
    } catch (Throwable ignored) {
    }
  }

  private String randomDigit() {
    // Yields 0 to 9 but never the previous digit: a repeat moves up one, wrapping 9 to 0, so the
    // first call, with lastDigit 0, never returns 0.
    int digit = (int) (Math.random() * 10);
    if (digit == lastDigit) {
      digit += 1;
      digit %= 10;
    }
    lastDigit = digit;
    return String.valueOf(digit);
  }


  private void dispatch(int method, String tag, String msg, boolean isConsole) {
    List<LogPrinter> printers = config.getPrinters();
    LogPrinter lp;
    // Each line gets a fresh leading digit, so consecutive lines of one entry carry different tag
    // prefixes.
    tag = randomDigit() + tag;
    for (int i = 0, size = printers.size(); i < size; i++) {
      // A printer is used only when it is not a FilePrinter and fileOnly is set, or it is a
      // FilePrinter and the console flag is true; with both flags false no printer receives
      // anything.
      lp = printers.get(i);
      // 非文件打印器看 isFileOnly,文件打印器看 isConsole
      if (!(config.isFileOnly() && !(lp instanceof FilePrinter) || isConsole && lp instanceof FilePrinter))
        continue;
      switch (method) {
        case Log.DEBUG:
          lp.debug(tag, msg);
          break;
        case Log.WARN:
          lp.warn(tag, msg);
          break;
        case Log.VERBOSE:
        // Levels without a case fall back to verbose.
        default:
          lp.verbose(tag, msg);
          break;
        case Log.INFO:
          lp.info(tag, msg);
          break;
        case WTF:
          lp.wtf(tag, msg);
          break;
        case Log.ERROR:
          lp.error(tag, msg);
          break;
        case Log.ASSERT:
          lp.assertLog(tag, msg);
          break;
      }
    }
  }


  private String resolveTag() {
    // A non-empty thread tag is consumed by one entry; otherwise the config tag, then the literal
    // "LogConfig".
    String tag = threadTag.get();
    if (!TextUtils.isEmpty(tag)) {
      threadTag.remove();
      return tag;
    }
    tag = config.getTag();
    if (!TextUtils.isEmpty(tag)) {
      return tag;
    }
    return "LogConfig";
  }

  private String toJsonString(Object object) {
    String message;
    try {
      if (object != null) {
        // Each element must serialize to a JSON object; one string or number element turns the
        // whole result into "Invalid object content".
        if (object instanceof List) {
          JSONArray array = new JSONArray();
          for (Object o : (List) object) {
            array.put(new JSONObject(new Gson().toJson(o)));
          }
          message = array.toString(4);
        } else if (object instanceof Map) {
          Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization().create();
          message = new JSONObject(gson.toJson(object)).toString(4);
        } else {
          // Plain objects likewise must serialize to a JSON object; a String or number argument
          // ends as "Invalid object content".
          message = new JSONObject(new Gson().toJson(object)).toString(4);
        }
      } else {
        message = "Null object content";
      }
    } catch (Exception e) {
      message = "Invalid object content";
    }
    return message;
  }

  private String getSimpleClassName(String name) {
    String simpleName;
    try {
      // Without a dot lastIndexOf gives -1 and the whole name is kept; "a.b.Foo" becomes "Foo",
      // and a null name reaches the catch and yields an empty string.
      int lastIndex = name.lastIndexOf(".");
      simpleName = name.substring(lastIndex + 1);
    } catch (Exception e) {
      simpleName = "";
    }
    return simpleName;
  }

  private String formatJson(String message) {
    if (!TextUtils.isEmpty(message)) {
      message = message.trim();
      try {
        // Only text starting with { or [ after trimming is parsed; valid input is re-indented with
        // four spaces.
        if (message.startsWith("{")) {
          JSONObject jsonObject = new JSONObject(message);
          message = jsonObject.toString(4);
        } else if (message.startsWith("[")) {
          JSONArray jsonArray = new JSONArray(message);
          message = jsonArray.toString(4);
        } else {
          message = "Invalid json content";
        }
      } catch (Exception e) {
        message = "Invalid json content";
      }
    } else {
      message = "Empty/Null json content";
    }
    return message;
  }

  /**
   * 是否输出到文件打印器
   * @return true to print to FilePrinter
   */
  private boolean shouldPrintToConsole() {
    // A per-thread value wins once and is then cleared; otherwise consoleDefault decides.
    Boolean consoleLocal = this.consoleLocal.get();
    if (consoleLocal != null) {
      this.consoleLocal.remove();
      return consoleLocal;
    }
    return config.isConsoleDefault();
  }

  /**
   * 调用栈输出层数
   * @return >=0
   */
  private int resolveMethodCount() {
    Integer localCount = methodCountLocal.get();
    int count = config.getMethodCount();
    if (localCount != null) {
      count = localCount;
      methodCountLocal.remove();
    }
    if (count < 0) {
      count = 0;
    }
    return count;
  }

  private String formatMessage(String message, Object... args) {
    // Without args the message is kept verbatim, so a literal % needs no escaping; with args a
    // null message throws from String.format.
    return args.length == 0 ? message : String.format(message, args);
  }


  public LogConfig getConfig() {
    return config;
  }

  public LogManager addObject(Object object) {
    String message = toJsonString(object);
    // toJsonString never returns empty text, so even a failed conversion queues its placeholder.
    if (!TextUtils.isEmpty(message)) {
      List<String> queue = messageQueue.get();
      if (queue == null) {
        queue = new ArrayList<>();
        messageQueue.set(queue);
      }
      queue.add(message);
    }
    return this;
  }

  public LogManager setTag(String tag) {
    if (null != tag) {
      threadTag.set(tag);
    }
    return this;
  }

  public LogManager addMessage(String message, Object... args) {
    String msg = formatMessage(message, args);
    // Empty results are skipped rather than queued.
    if (!TextUtils.isEmpty(msg)) {
      List<String> queue = messageQueue.get();
      if (queue == null) {
        queue = new ArrayList<>();
        messageQueue.set(queue);
      }
      queue.add(msg);
    }
    return this;
  }


  public void logException(Throwable throwable, String message, Object... args) {
    // Logged at ASSERT level.
    assertException(throwable, message, args);
  }


  public void debugObject(Object object) {
    debug(toJsonString(object));
  }

  public void json(String message) {
    // Uses the WTF level, which ConsolePrinter writes with Log.d and FilePrinter appends to its
    // file.
    wtf(formatJson(message));
  }

  public void debug(String message, Object... args) {
    log(Log.DEBUG, message, args);
  }


  public void errorException(Throwable throwable, String message, Object... args) {
    // With both set, the stack trace follows the message; its line breaks force block output, and
    // any args are applied to the combined text.
    if (null != throwable && message != null) {
      message += " : " + Log.getStackTraceString(throwable);
    }
    if (null != throwable && message == null) {
      message = throwable.toString();
    }
    if (null == message) {
      message = "No message/exception is set";
    }
    log(Log.ERROR, message, args);
  }


  public void wtf(String message, Object... args) {
    log(WTF, message, args);
  }

  public void assertException(Throwable throwable, String message, Object... args) {
    if (null != throwable && message != null) {
      message += " : " + Log.getStackTraceString(throwable);
    }
    if (null != throwable && message == null) {
      message = throwable.toString();
    }
    if (null == message) {
      message = "No message/exception is set";
    }
    log(Log.ASSERT, message, args);
  }

  public void error(String message, Object... args) {
    errorException(null, message, args);
  }

  public void assertLog(String message, Object... args) {
    assertException(null, message, args);
  }


  public void log(String message, Object... args) {
    // The generic log call uses the WTF level.
    log(WTF, message, args);
  }

  public void info(String message, Object... args) {
    log(Log.INFO, message, args);
  }

  public void warn(String message, Object... args) {
    log(Log.WARN, message, args);
  }

}
