/*
 * Maps server URLs to local storage paths and downloads files into them. getPicPath and
 * getVoicePath take the text after the URL's last "/" and place it either under netschool/.pic
 * with an IMG prefix or under netschool/audio. downloadFromServer picks one of the two by type and
 * streams the response there. UPLOAD_PATH stays null until initUploadUrl sets it.
 */
package com.im.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件流媒体服务器交互类
 */
public class HttpUtil {

    // 服务器存放图片路径
    public static String DOWNLOAD_PATH = "http://192.168.3.112/apps";
    public static String UPLOAD_PATH;


    // 获取图片存放的本地路径
    public static String getPicPath(String url) {
        // A URL ending in /files/a1.jpg saves as IMGa1.jpg; with no "/" at all, lastIndexOf gives
        // -1 and the whole URL becomes the name.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/.pic/"
                + "IMG" + url.substring(url.lastIndexOf("/") + 1, url.length());

    }

    public static void initUploadUrl(String ip, int port) {
        // Builds an http URL from ip and port with the path /upload.
        HttpUtil.UPLOAD_PATH = "http://" + ip + ":" + port + "/upload";
    }


    // 获取声音再本地的路径
    public static String getVoicePath(String url) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio/"
                + url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    // 根据url和type（图片的type为1，声音的type为2）：保存文件，并返回保存后的绝对路径
    public static String downloadFromServer(String url, int type) {

        URL url_pic;
        String path = null;
        InputStream inStream = null;
        FileOutputStream fos = null;

        try {
            url_pic = new URL(url);

            URLConnection urlConn = url_pic.openConnection();

            // The length is only logged and may be -1 when the server sends none; the copy below
            // does not rely on it.
            int len = urlConn.getContentLength();//获取文件大小
            AppLog.d("HttpUtil", "length :" + len);

            inStream = urlConn.getInputStream();

            byte[] bs = new byte[1024 * 4];

            int count = 0;
            // 获取文件保存路径地址
            switch (type) {
                // Any type other than 1 or 2 leaves path null, so nothing is written and null is
                // returned.
                case 1:
                    path = getPicPath(url);
                    break;
                case 2:
                    path = getVoicePath(url);
                    break;
            }

            boolean result = false;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // 如果文件夹不存在,则创建文件夹
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                // An existing file at path is overwritten, and data is copied in 4 KB chunks until
                // read returns -1.
                fos = new FileOutputStream(path);
                //读取一定数目的字节放入bs中
                while ((count = inStream.read(bs)) != -1) {
                    fos.write(bs, 0, count);
                    //每次写入少部分文件
                }

                // Success is judged only by the file existing, not by its size.
                result = file.exists();
            }

            if (result) {
                return path;
            } else {
                return null;
            }

        } catch (Exception e) {
            // Connection or write errors fall through to the final null return, and the finally
            // block closes the streams.
            e.printStackTrace();
        } finally {

            try {
                if (fos != null)
                    fos.close();

                if (inStream != null)
                    inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
