/*
 * Downloads a single URL into a local file and prepares a temp path for it, with a static volatile
 * flag that lets another thread stop a running download.
 */
package com.veldelin.simpleness.utils;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFile {
    /**
     * May be set from any thread to stop iniDownload at its next chunk; iniDownload resets it to
     * false when it stops, so one setting stops one download.
     */
    public static volatile boolean needStop = false;

    /**
     * Returns a file path named temp inside netschool/temp on external storage. It falls back to
     * the relative path mnt/sdcard/netschool/temp when that directory cannot be created, and
     * returns null when neither can be made.
     */
    public static String CreateSdCardPath() {
        String mSdRootPath = Environment.getExternalStorageDirectory().getPath();
        String dir = mSdRootPath + "/netschool/temp";
        String softPath = null;
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                File file2 = new File("mnt/sdcard/netschool/temp");
                if (!file2.exists()) {
                    if (!file2.mkdirs()) {
                        return softPath;
                    }
                }
                dir = "mnt/sdcard/netschool/temp";
            }
        }
        softPath = dir + "/" + "temp";
        return softPath;
    }

    /**
     * 下载文件到 softPath，先按文件大小设定本地文件长度；needStop 为 true 时中止下载
     */
    public static boolean iniDownload(String path, String softPath) throws Exception {

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        InputStream input = null;
        RandomAccessFile rdf = null;
        try {
            input = conn.getInputStream();//URl地址的File

            int fileSize = conn.getContentLength();//获取文件的大小
            // A zero length aborts the download. The local file is pre-sized to the reported
            // length, or emptied when the length is unknown.
            if (fileSize == 0) return false;

            // Mode "rwd" writes file content through to storage on each write.
            rdf = new RandomAccessFile(softPath, "rwd");
            rdf.setLength(Math.max(fileSize, 0));

            byte[] buf = new byte[1024];
            int len = 0;
            // Reads in 1024-byte chunks. The stop flag is checked after each read and before the
            // write, so a stop drops the chunk just read and returns false, leaving the file
            // partly written.
            while ((len = input.read(buf)) != -1) {
                if (needStop) {
                    needStop = false;
                    return false;
                }
                rdf.write(buf, 0, len);
            }
            return true;
        } finally {
            // Runs on every exit path, including the early returns and thrown exceptions.
            if (rdf != null) rdf.close();
            if (input != null) input.close();
            conn.disconnect();
        }
    }
}
