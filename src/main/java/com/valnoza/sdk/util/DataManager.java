/*
 * Copies a raw resource into the app's private data directory once, so it exists as a file. The
 * constructor sets the static DB_PATH and ResAPK from the context's package name. The public
 * openDatabase() passes ResAPK to the private copier, which streams the resource to that path and
 * deletes the target on failure.
 */
package com.valnoza.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataManager {

    private final int BUFFER_SIZE = 400000;
    public static String DB_PATH;

    /**
     * With a data directory of "/data", this gives "/data/data/", so DB_PATH becomes "/data/data/"
     * plus the package name.
     */
    private String dbdir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/";
    public static String ResAPK = "";
    private Context context;

    /**
     * DB_PATH and ResAPK are static, so each new instance overwrites them for every caller.
     */
    public DataManager(Context context) {
        this.context = context;
        DB_PATH = dbdir + context.getPackageName();
        ResAPK = DB_PATH + "/" + Constants.DB_NAME;
        L.D("ResAPK:" + ResAPK);
    }

    public boolean openDatabase() {
        return this.openDatabase(ResAPK);
    }

    /**
     * Copies only when no file exists at dbfile. Returns true if the file was copied or already
     * present, and false on an I/O exception, after which no partial file is left, so the next
     * call copies again.
     */
    private boolean openDatabase(String dbfile) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            File file = new File(dbfile);
            if (!file.exists()) {//判断数据库文件是否存在，若不存在则从raw资源导入
                L.D("数据开始写入");
                inputStream = this.context.getResources().openRawResource(this.getID(Constants.DB_NAME, "raw")); //欲导入的数据库
                fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // read returns -1 at end of stream, which ends the loop, and only the count bytes
                // actually read are written.
                while ((count = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                inputStream.close();
                return true;
            } else {
                L.D("数据不再重复写入");
                return true;
            }

        } catch (FileNotFoundException e) {
            L.D("Database", "File not found");
            e.printStackTrace();

        } catch (IOException e) {
            L.D("Database", "IO exception");
            e.printStackTrace();
        }
        // Reached only after an exception; close skips any stream that was never opened.
        close(inputStream);
        close(fos);
        new File(dbfile).delete();
        return false;
    }

    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * getIdentifier looks the resource up by name at run time and returns 0 when none matches.
     */
    private int getID(String name, String type) {
        return this.context.getResources().getIdentifier(name, type, this.context.getPackageName());
    }
}
