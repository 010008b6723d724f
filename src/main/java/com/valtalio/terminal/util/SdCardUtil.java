/*
 * Reports whether external storage is mounted, gives its root path, and computes partition sizes
 * from StatFs as block count times block size. The size methods return 0 for a blank path, an
 * unmounted card or any StatFs exception, so 0 also stands for failure. The remaining helpers
 * resolve the app's external cache and files directories, falling back to a path built under the
 * external storage root.
 */
package com.valtalio.terminal.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdCardUtil {
    /**
     * 检查是否存在SDCard
     *
     * @return
     */
    public static boolean checkSdCardExist() {
        // Only MEDIA_MOUNTED counts, so read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 取得SDCard文件路径 名称末尾有/
     *
     * @return
     */
    public static String getSDCardPath() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // The trailing separator means getFreeBytes matches only paths inside the card directory,
        // not a sibling directory that shares its prefix.
        String sdcardPath = sdcardDir.getAbsolutePath() + File.separator;
        return sdcardPath;
    }

    public static long getSDCardAllSize() {
        if (checkSdCardExist()) {
            StatFs fs = null;
            long count = 0;
            long size = 0;
            try {
                fs = new StatFs(getSDCardPath());
                count = fs.getBlockCount();
                size = fs.getBlockSize();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If StatFs throws, count and size keep their initial 0 and the product is 0.
            return count * size;
        }

        return 0;
    }

    /**
     * 获取某个目录的可用的大小
     *
     * @param path
     * @return
     */
    public static long getAvailaleSize(String path) {
        if (StringUtil.isBlank(path)) return 0;
        try {
            StatFs fs = new StatFs(path);
            long count;
            long size;
            // Before KitKat only the int getters exist; from KitKat the long variants are used. In
            // both cases the product is taken as long, e.g. 1,000,000 blocks of 4096 bytes gives
            // 4,096,000,000.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                size = fs.getBlockSize();
                count = fs.getAvailableBlocks();
            } else {
                size = fs.getBlockSizeLong();
                count = fs.getAvailableBlocksLong();
            }

            return count * size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获得某个目录的总的大小
     * @param path
     * @return
     */
    public static long getAllSize(String path) {
        if (StringUtil.isBlank(path)) return 0;

        long size = 0;
        long count = 0;

        try {
            StatFs fs = new StatFs(path);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                size = fs.getBlockSize();
                count = fs.getBlockCount();
            } else {
                size = fs.getBlockSizeLong();
                count = fs.getBlockCountLong();
            }

          return count * size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 取得指定路径所在分区的可用大小
     *
     * @param path
     * @return
     */
    public static long getFreeBytes(String path) {
        // Any path under the card measures the card root; every other path measures the data
        // partition.
        String sdcard = getSDCardPath();

        if (path.startsWith(sdcard)) {
            path = sdcard;
        } else {
            path = Environment.getDataDirectory().getAbsolutePath();
        }

        StatFs fs = new StatFs(path);
        // 可用磁盘块数量
        long count = fs.getAvailableBlocks() - 4;

        // 块大小
        long size = fs.getBlockSize();
        // 可用容量大小
        long TotalSize = count * size;
        return TotalSize;
    }

    /**
     *  获取到的存储地址为： /storage/emulated/0/Android/data/<application package>/cache
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File appCacheDir = context.getExternalCacheDir();
            // A null external cache directory, or a version below FROYO, falls through to the
            // conventional path built below.
            if (appCacheDir != null) {
                return appCacheDir;
            }
        }

        // 8 以下版本根据约定返回
        String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * 获取外部存储中应用的 files 目录
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalFilesDir(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File appFilesDir = context.getExternalFilesDir("");
            if (appFilesDir != null) {
                return appFilesDir;
            }
        }
        // 8 以下版本根据约定返回
        String filesDir = "/Android/data/" + context.getPackageName() + "/files/";
        return new File(Environment.getExternalStorageDirectory().getPath() + filesDir);
    }

}
