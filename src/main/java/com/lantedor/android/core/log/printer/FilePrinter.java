/*
 * Appends timestamped lines to new_log.txt in a given directory, only for assertLog and wtf calls;
 * the other level methods are empty. writeLog creates the file on demand and, once it exceeds 2
 * MiB, starts a background task that copies it to temp_log.txt and deletes it, while the rotating
 * flag makes writes discard entries until that task finishes.
 */
package com.lantedor.android.core.log.printer;

import android.util.Log;

import com.lantedor.android.core.log.config.LogPrinter;
import com.lantedor.android.core.thread.TaskExecutor;
import com.lantedor.android.core.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 输出到文件
 */

public class FilePrinter implements LogPrinter {
  // 当前日志文件路径
  private static String logPath;
  // 临时储存日志文件
  private static String tempPath;
  /**
   * Shared by all instances; gives month-day and 24-hour time with no year.
   */
  private static final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
  private AtomicBoolean rotating = new AtomicBoolean(false);

  /**
   * Both paths are static, so each new instance points every FilePrinter at its own directory.
   */
  public FilePrinter(String filePath) {
    logPath = filePath + "/new_log.txt";
    tempPath = filePath + "/temp_log.txt";
  }

  private synchronized void writeLog(int logType, String tag, String msg) {
    OutputStreamWriter oStreamWriter = null;
    BufferedWriter writer = null;
    try {
      // During rotation the entry is discarded and only noted in logcat, so nothing is appended to
      // a file that is being copied.
      if (rotating.get()) {
        Log.d("dealFile", "deal file doing");
        return;
      }
      // 日志文件
      File logFile = new File(logPath);
      if (!logFile.exists()) {
        File parent = logFile.getParentFile();
        if (!parent.exists()) {
          parent.mkdirs();
        }
        logFile.createNewFile();
      }
      // 检查日志文件大小
      if (logFile.length() > 2 * 1024 * 1024) {
        Log.d("dealFile", "deal file start");
        rotateFile();
        return;
      }
      // true opens in append mode; a new writer per entry means no stream stays open between
      // calls.
      oStreamWriter = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
      writer = new BufferedWriter(oStreamWriter);
      //时间
      Date now = new Date(System.currentTimeMillis());
      writer.write(format.format(now) + " " + tag + ": " + msg + "\r\n");
    } catch (Exception e) {
    } catch (Error error) {
    } finally {
      // Failures above are swallowed so a log call never throws to its caller; closing the
      // BufferedWriter first flushes the buffered line.
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (Exception e) {
      }
      try {
        if (oStreamWriter != null) {
          oStreamWriter.close();
        }
      } catch (Exception e) {
      }
    }
  }

  private void rotateFile() {
    // Set before the task is queued, so writes that arrive in between are already discarded.
    rotating.set(true);
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        File oldFile = new File(logPath);
        File tempFile = new File(tempPath);
        FileUtils.copyFile(oldFile, tempFile);
        if (FileUtils.deleteFile(logPath)) {
          Log.d("dealFile", "deal file suc");
        }
        // Reached whether or not the delete succeeded, so writing resumes either way.
        rotating.set(false);
      }
    });
  }

  /**
   * Only assertLog and wtf reach the file; this and the other level methods ignore their input.
   */
  @Override
  public void debug(String tag, String msg) {
  }

  @Override
  public void error(String tag, String msg) {
  }

  @Override
  public void warn(String tag, String msg) {
  }

  @Override
  public void info(String tag, String msg) {
  }

  @Override
  public void verbose(String tag, String msg) {
  }

  @Override
  public void assertLog(String tag, String msg) {
    writeLog(Log.ERROR, tag, msg);
  }

  @Override
  public void wtf(String tag, String msg) {
    writeLog(Log.DEBUG, tag, msg);
  }
}
