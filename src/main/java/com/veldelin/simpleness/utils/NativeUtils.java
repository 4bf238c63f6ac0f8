/*
 * Downloads a native library from a URL into the app's private jniLibs directory, and at startup
 * puts that directory in front of the application class loader's list of native library
 * directories. The class loader is edited by reflection. Both steps share one instance, created in
 * the static block. Both also overwrite its mSoPath field with the same getSoAbsolutePath result.
 * initNativeDirectory only edits the list when the directory already holds a file, so a successful
 * downloadSoFile in this or an earlier run must come first.
 */
package com.veldelin.simpleness.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import dalvik.system.PathClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载so库，并把so库所在目录加到ClassLoader的native库目录列表最前面
 */

public class NativeUtils {
    /**
     * Created once in the static block below; getInstance never creates it lazily.
     */
    private static NativeUtils nativeUtils;
    // 如果开发者本地有的so可以这里获取本地so路径，这里只写网校中so库路径
    private String mSoPath = Environment.getExternalStorageDirectory().getPath() + "/netschool/lib";

    public static float soVersion = 1.0f;

    public static NativeUtils getInstance() {
        return nativeUtils;
    }

    static {
        nativeUtils = new NativeUtils();
    }

    /**
     * Default name; downloadSoFile replaces it with the URL's last path segment, minus the version
     * suffix.
     */
    public String fileName = "libPlayerServer.so";

    private String CPU_ABI;

    public String getCPU_ABI() {
        return CPU_ABI;
    }

    public void setCPU_ABI(String CPU_ABI) {
        this.CPU_ABI = CPU_ABI;
    }

    /**
     * Returns true only when the whole response body was written to the file. Any exception closes
     * whichever streams were opened, empties the directory again and returns false.
     */
    public boolean downloadSoFile(Context context, String soUrl, float version) {
        // Example: for ".../libPlayerServer_1.0.so" with version 1.0f, the segment after the last
        // '/' is "libPlayerServer_1.0.so". Removing "_1.0" leaves "libPlayerServer.so".
        fileName = soUrl.substring(soUrl.lastIndexOf("/") + 1, soUrl.length()).replace("_" + version, "");
        mSoPath = getSoAbsolutePath(context);
        File soDir = new File(mSoPath);
        if (!soDir.exists()) {
            soDir.mkdirs();
        }
        // Clears existing entries first, so the new download is the only library file left in the
        // directory.
        deleteFiles(soDir);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(soUrl);
            URLConnection conn = url.openConnection();
            inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            File soFile = new File(mSoPath + File.separator + fileName);
            soFile.createNewFile();
            outputStream = new FileOutputStream(soFile);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            // Removes the partial file, so initNativeDirectory does not find a populated
            // directory.
            deleteFiles(soDir);
            return false;
        }
        return true;
    }

    public String getSoAbsolutePath(Context context) {
        File dir = context.getDir("jniLibs", Context.MODE_PRIVATE);
        String soAbsolutePath = dir.getAbsolutePath();
        return soAbsolutePath;
    }

    /**
     * Deletes only direct entries, not recursively; the guard covers listFiles returning null for
     * a non-directory or an I/O error.
     */
    private void deleteFiles(File soDir) {
        if (soDir.isDirectory() && soDir.listFiles() != null && soDir.listFiles().length > 0) {
            File[] files = soDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Used on the failure path, where either stream may still be null.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //注意classLoader路径的修改
    public void initNativeDirectory(Application application) {
        // Stops early when BaseDexClassLoader is absent, because getPathList reads a field
        // declared on that class.
        if (!hasDexClassLoader())
            return;
        try {
            // 如果开发者本地有的so可以这里获取本地so路径，这里只写网校中so库路径
            mSoPath = getSoAbsolutePath(application);
            File file = new File(mSoPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Acts only if the directory holds at least one entry; any exception here, including
            // from the reflection, is printed and swallowed.
            if (file.isDirectory() && file.listFiles().length > 0) {
                createNewNativeDir(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 把so目录插到pathList.nativeLibraryDirectories的第一个位置
    private void createNewNativeDir(Context context) throws Exception {
        // The cast needs the app's class loader to be a PathClassLoader; anything else throws, and
        // initNativeDirectory's catch absorbs it.
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(pathClassLoader);
        // The field is read from the pathList object. It holds either a File array or a List of
        // File, and each branch below handles one of these.
        Field declaredField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
        declaredField.setAccessible(true);
        if (declaredField.get(pathList) instanceof File[]) {
            Class<File> type = File.class;
            File[] elements = (File[]) declaredField.get(pathList);
            // Builds an array one longer, with the new directory at index 0. Example: existing [a,
            // b] becomes [mSoPath, a, b].
            Object newArray = Array.newInstance(type, elements.length + 1);
            Array.set(newArray, 0, new File(mSoPath));
            for (int i = 1; i < elements.length + 1; i++) {
                Array.set(newArray, i, elements[i - 1]);
            }
            // Stores a new reference instead of editing the old array in place.
            declaredField.set(pathList, newArray);
        } else if (declaredField.get(pathList) instanceof List) {
            List<File> elements = (List<File>) declaredField.get(pathList);
            List<File> newElements = new ArrayList<>();
            File newFile = new File(mSoPath);
            newElements.add(0, newFile);
            // Each existing entry moves up one index, keeping its relative order behind the new
            // directory.
            for (int i = 1; i < elements.size() + 1; i++) {
                newElements.add(i, elements.get(i - 1));
            }
            declaredField.set(pathList, newElements);

        }

    }

    // 获取pathList
    private static Object getPathList(Object baseDexClassLoader)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // The field is looked up on BaseDexClassLoader itself, because getDeclaredField does not
        // see fields inherited by the runtime subclass.
        return getField(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    // 获取值
    private static Object getField(Object object, Class<?> cl, String field)
            throws NoSuchFieldException, IllegalAccessException {

        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(object);
    }

    private static boolean hasDexClassLoader() {
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

}
