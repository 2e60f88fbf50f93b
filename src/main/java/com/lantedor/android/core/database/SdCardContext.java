/*
 * Wraps a Context so that SQLite databases opened through it are placed in a directory given by
 * the caller, but only while external storage reports MEDIA_MOUNTED. getDatabasePath creates the
 * directory if it is missing, joins the optional prefix and an underscore to the name, and creates
 * an empty file when none exists yet. If that creation returns false or throws, it falls back to
 * the wrapped context's default path. It returns null when storage is not mounted or the directory
 * is empty. Both openOrCreateDatabase overloads go through getDatabasePath and pass on only the
 * file and the factory.
 */
package com.lantedor.android.core.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 在sd卡的目录下创建数据库文件
 */
public class SdCardContext extends ContextWrapper {
    private String fileNamePrefix; //文件名称开头
    private String directory;   //文件路径

    public SdCardContext(Context base, String directory, String fileNamePrefix) {
        super(base);
        this.directory = directory;
        this.fileNamePrefix = fileNamePrefix;
    }

    @Override
    public File getDatabasePath(String name) {
        //判断是否存在sd卡
        boolean sdExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        //不存在sd卡啥也别玩
        if (!sdExist) {
            Logger.withTag("SDCardContext").debug("SD卡不存在，请加载SD卡");
            return null;
        } else {    //存在再说
            //数据库路径
            String dbDir = directory;
            // The result of mkdirs is not used. If the directory still does not exist,
            // createNewFile below throws IOException, and the method then falls back to the
            // default path.
            if (!TextUtils.isEmpty(dbDir)) {
                //数据库文件夹
                File dirFile = new File(dbDir);
                //判断有没有存在，
                if (!dirFile.exists()) {
                    //不存在就自己创建
                    dirFile.mkdirs();
                }
                // 数据库文件是否创建成功
                boolean isFileCreateSuccess = false;
                StringBuffer sb = new StringBuffer();
                sb.append(dirFile.getPath());
                sb.append(File.separator);//路径分隔符
                if (TextUtils.isEmpty(fileNamePrefix)) {
                    sb.append(name);
                } else {//存在前缀就得是前缀
                    // Example: prefix "p" and name "a.db" append "p_a.db", giving
                    // "<directory>/p_a.db".
                    sb.append(fileNamePrefix + "_" + name);
                }
                //数据库文件路径
                String dbFilePath = sb.toString();
                //获取数据库文件
                File dbFile = new File(dbFilePath);
                //如果数据库文件不存在呢
                if (!dbFile.exists()) {
                    // createNewFile returns false if the file appeared between the exists check
                    // and this call. That case also ends on the default path, not on this file.
                    try {
                        isFileCreateSuccess = dbFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {//存在，很好嘛，创建成功了，返回true
                    isFileCreateSuccess = true;
                }
                if (isFileCreateSuccess) {
                    return dbFile;
                } else {
                    // 创建失败，使用默认路径
                    return super.getDatabasePath(name);
                }
            } else {
                Logger.withTag("SDCardContext").debug("数据库路径不能为空");
                return null;
            }
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
