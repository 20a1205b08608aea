/*
 * Extracts zip archives from the app's assets into a directory, and writes native libraries from a
 * stream into the app-private "libs" directory before loading them with System.load. unZipDir and
 * unZip(Context, ...) walk every entry, creating directories and copying file entries through a 1
 * MiB buffer; they differ in how they decide extraction is already done and in what they delete on
 * failure. loadFromSd writes a library as a plain copy through streamToFile, or from the first zip
 * entry through unZip(File, ZipInputStream). Errors are printed rather than thrown.
 */
package com.lantenor.ifrfu;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压zip数据到指定的目录
     * @param context
     * @param zipName assets中的zip文件名
     * @param destDir 解压的目的路径
     */
    public static void unZipDir(final Context context, String zipName,final String destDir) {
        try {
            File f = new File(destDir);
            // An existing destDir counts as already extracted. A run that fails with an exception
            // deletes destDir again, so the next call extracts anew.
            if (f.exists()) return;
            f.mkdirs();
            InputStream in = context.getAssets().open(zipName);
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry ze;
            ze = zin.getNextEntry();
            byte [] buffer = new byte[1024 * 1024];
            /*  循环遍历zip包 */
            while (ze!=null){
                if (!ze.isDirectory()) {
                    // A file entry whose parent directory was not created by an earlier directory
                    // entry makes createNewFile throw, which sends the whole run to the cleanup
                    // below.
                    File destFile = new File(destDir + File.separator+ze.getName());
                    /** 初始化压缩文件 */
                    destFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(destFile);
                    int len = -1;
                        /* 读取文件内容 */
                    while ((len = zin.read(buffer)) > 0)
                        fout.write(buffer, 0, len);
                        /* 关闭文件流 */
                    fout.close();
                }else{
                    File createDir = new File(destDir + File.separator+ze.getName());
                    createDir.mkdirs();
                }
                ze = zin.getNextEntry();
            }
            zin.close();
        }catch (Exception e){
            e.printStackTrace();
            try {
                File f = new File(destDir);
                deleteDir(f);
            }catch (Exception ee){

            }
        }
    }

    /**
     * 写出并加载so库
     * @param context
     * @param libname 包内文件name
     * @param isZip 包内文件是否是压缩文件
     */
    public static void loadFromSd(Context context, String libname, InputStream in ,boolean isZip) {
        try {
            File libDir = context.getDir("libs", Context.MODE_PRIVATE);
            File libFile = new File(libDir, libname);
            if (!libFile.exists()) {
                if(!isZip) {
                    if (streamToFile(libFile, in, false) == 0) {
                        libFile.delete();
                    }
                } else{
                    // Only the first entry of the zip is written to libFile.
                    unZip(libFile,new ZipInputStream(in));
                }
            }

            // Loads whatever file is present, including one left from an earlier run.
            if (libFile.exists()) {
                System.load(libFile.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除文件，目录连同其中的内容一起删除 */
    private static void deleteDir(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        f.delete();
    }

    /**
     * Copies only the first entry's bytes into destFile, and on any exception deletes destFile so
     * loadFromSd does not load it.
     */
    public static void unZip(File destFile, ZipInputStream zin) {
        try {
            /** 初始化压缩文件 */
            destFile.createNewFile();
            /** 定位到第一个ZipEntry */
            zin.getNextEntry();
            FileOutputStream fout = null;
            byte[] buffer = new byte[1024 * 1024];
            int len = -1;
            fout = new FileOutputStream(destFile);
            /* 读取文件内容 */
            while ((len = zin.read(buffer)) > 0) {
                fout.write(buffer, 0, len);
            }
            /* 关闭文件流 */
            fout.close();
            zin.close();
        }catch (Exception e){
            try {
                destFile.delete();
            }catch (Exception e1){
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 after copying the whole stream and 0 on any exception; ins is closed only on
     * success.
     */
    public static int streamToFile(File file, InputStream ins,boolean delOld) {
        try {
            file.createNewFile();
            // delOld == true truncates any existing content; false appends to it.
            FileOutputStream fos = new FileOutputStream(file,!delOld);

            byte[] buffer = new byte[1024 * 1024];
            int readLen = 0;
            while ((readLen = ins.read(buffer)) != -1) {
                fos.write(buffer, 0 , readLen);
            }
            fos.flush();
            ins.close();
            fos.close();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void unZip(Context context, String zipName,final String destDir, int fileLength) {
        try {
            File f = new File(destDir);
            // A missing destDir is created and extracted in full.
            if(!f.exists()){
                f.mkdirs();
            }else {
                File resDir = new File(destDir+"/res");
                if(resDir.exists()){
                    // listFiles counts only direct children of res, directories included; for
                    // example, with fileLength 120 and 120 entries in res, extraction is skipped.
                    int fileCount = resDir.listFiles().length;
                    if(fileCount == fileLength)
                        return ;
                    // File.delete removes res only when it is empty; otherwise its files stay and
                    // entries of the same name overwrite them.
                    resDir.delete();
                }
                resDir.mkdirs();
            }
            InputStream in = context.getAssets().open(zipName);
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry ze;
            ze = zin.getNextEntry();
            byte [] buffer = new byte[1024 * 1024];
            /*  循环遍历zip包 */
            while (ze!=null){
                if (!ze.isDirectory()) {
                    File destFile = new File(destDir + File.separator+ze.getName());
                    /** 初始化压缩文件 */
                    destFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(destFile);
                    int len = -1;
                        /* 读取文件内容 */
                    while ((len = zin.read(buffer)) > 0)
                        fout.write(buffer, 0, len);
                        /* 关闭文件流 */
                    fout.close();
                } else {
                    File createDir = new File(destDir + File.separator+ze.getName());
                    createDir.mkdirs();
                }
                ze = zin.getNextEntry();
            }
            zin.close();
        }catch (Exception e){
            try {
                // Unlike unZipDir, failure deletes only destDir/res, leaving the rest of destDir
                // in place.
                File f = new File(destDir+"/res");
                deleteDir(f);
            }catch (Exception ee){
            }
            e.printStackTrace();
            return;
        }
    }
}
