/*
 * Static helpers for the local file system. They check that a path or URI names a non-empty file,
 * delete files, extract extensions, create a root directory and read a whole file into memory.
 * createRootDir chooses external storage when it is mounted and the context's cache directory
 * otherwise, appends AppInfo.PACKAGE_NAME, and keeps the result in a shared static path. The
 * validity and delete helpers catch every exception, print it, and give false or do nothing;
 * getContent throws IOException instead.
 */
package com.drarevan.merchantcitycar.data;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileManager {
    /**
     * Root directory path; stays null until createRootDir runs.
     */
    private static String CATCH_PATH;

    /**
     * Treats uri.getPath() as a filesystem path, so it fits file URIs. A null path makes new File
     * throw NullPointerException, which the catch turns into false. Returns true only for an
     * existing file of nonzero length.
     */
    public static boolean isLocalFileValid(Uri uri) {
        boolean isValid = false;
        try {
            File file = new File(uri.getPath());
            if(file != null && file.exists() && file.length() != 0)
                isValid = true;
        }
        catch(Exception ex){ex.printStackTrace();}
        return isValid;
    }

    public static boolean isLocalFileValid(String strPath) {
        boolean isValid = false;
        try {
            File file = new File(strPath);
            if(file != null && file.exists() && file.length() != 0){
                isValid = true;
            }
        }
        catch(Exception ex){ex.printStackTrace();}
        return isValid;
    }

    /**
     * Ignores the boolean that File.delete returns, so a failed delete goes unnoticed.
     */
    public static void deleteFile(Uri uri) {
        try {
            File file = new File(uri.getPath());
            if(file != null && file.exists())
                file.delete();
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    public static void deleteFile(File file) {
        try {
            if(file != null && file.exists())
                file.delete();
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    private static boolean isSDCardExisted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the text after the last dot: "photo.jpg" gives "jpg", "a.tar.gz" gives "gz", "name."
     * gives an empty string, and no dot gives null. The dot may sit in a directory part, so
     * "dir.v2/readme" gives "v2/readme"; a null argument throws.
     */
    public static String getFileExtent(String strFile) {
        String strExt = null;
        int nIndex = strFile.lastIndexOf(".");
        if (nIndex != -1)
            strExt = strFile.substring(nIndex + 1);
        return strExt;
    }

    /**
     * mkdir creates only the last path element, so the parent must already exist; the result is
     * not checked.
     */
    private static void createDir(String strPath) {
        File fPath = new File(strPath);
        if (!fPath.exists())
            fPath.mkdir();
    }

    public static void createRootDir(Context ctx) {
        if (isSDCardExisted()) {
            File fSdCard = Environment.getExternalStorageDirectory();
            // If PACKAGE_NAME is still null, string concatenation yields a directory literally
            // named "null".
            CATCH_PATH = fSdCard.getPath() + "/" + AppInfo.PACKAGE_NAME;
        }
        else {
            CATCH_PATH = ctx.getCacheDir().getPath() + "/" + AppInfo.PACKAGE_NAME;
        }
        // create root dir
        createDir(CATCH_PATH);
    }

    /**
     * Sizes the buffer from File.length() before reading. A missing file reports length 0, but the
     * FileInputStream constructor then throws FileNotFoundException.
     */
    public static byte[] getContent(String filePath) throws IOException {
        File file = new File(filePath);
        long fileSize = file.length();
        // Returns null rather than throwing when the length cannot fit a Java array.
        if (fileSize >Integer.MAX_VALUE) {
            System.out.println("file too big...");
            return null;
        }
        FileInputStream fi = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) fileSize];
            int offset = 0;
            int numRead;
            // read may return fewer bytes than requested, so the loop repeats until the buffer is
            // full or read returns -1 at end of stream.
            while (offset < buffer.length
                    && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            // 确保所有数据均被读取
            if (offset != buffer.length) {
                throw new IOException("Could not completely read file "
                        + file.getName());
            }
            return buffer;
        } finally {
            // Runs on both the return path and the throw path, so the stream is closed either way.
            fi.close();
        }
    }
}
