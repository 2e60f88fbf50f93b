/*
 * Wraps a Context so that SQLite databases opened through it are placed in a directory given by
 * the caller, with an optional prefix and an underscore before the database name. getDatabasePath
 * builds this path only when DeviceUtils.isRooted() is true and the directory is not empty, and
 * returns null otherwise. When FileUtils.prepareFile rejects the built path, it uses the wrapped
 * context's default path instead. Both openOrCreateDatabase overloads route through
 * getDatabasePath and pass on only the file and the factory; mode and errorHandler are not used.
 */
package com.lantedor.android.core.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.DeviceUtils;
import com.lantedor.android.core.util.FileUtils;
import com.lantedor.android.core.util.StringUtils2;

import java.io.File;

/**
 * 主要是创建的是root下面的/data下面目录下的数据文件
 */
public class RootDataContext extends ContextWrapper {
    private String fileNamePrefix; //文件名称开头
    private String directory;   //文件路径

    public RootDataContext(Context base, String directory, String fileNamePrefix) {
        super(base);
        this.directory = directory;
        this.fileNamePrefix = fileNamePrefix;
    }

    @Override
    public File getDatabasePath(String name) {
        //判断是否有root权限，没有为null
        if (!DeviceUtils.isRooted()) {
            Logger.withTag("DataContext").debug("没有root权限，不能使用'/data'目录");
            return null;
        }
        //数据库路径
        String dbDir = directory;
        if (!TextUtils.isEmpty(dbDir)) {//数据库路径
            StringBuilder sb = new StringBuilder();
            sb.append(dbDir);
            sb.append(File.separator);//路径分割符
            if (!StringUtils2.isEmpty(fileNamePrefix)) {//文件名称开头
                sb.append(fileNamePrefix);
                sb.append("_");//分割符
            }
            // Example: with directory "/data/x", prefix "p" and name "a.db", the path is
            // "/data/x/p_a.db"; with an empty prefix it is "/data/x/a.db".
            sb.append(name);
            //文件里的包括文件路径的名称
            File file = new File(sb.toString());
            //文件是否有效
            if (FileUtils.prepareFile(file.getPath()))
                return file;
            else
                return super.getDatabasePath(name);
        } else
            Logger.withTag("DataContext").debug("数据库路径不能为空");
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // getDatabasePath returns null here when the device is not rooted or the directory is
        // empty, and that null is passed straight to SQLiteDatabase.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
