/*
 * Builds and creates a folder tree under JDIM on external storage for image cache, images, audio,
 * smileys, crash traces and camera shots, and returns paths inside it. Most getters go through
 * getJdimRootPath, which makes the root on demand, then append a fixed subpath and call mkdirs
 * when the folder is absent, so callers need not create directories first. The smiley methods fall
 * back to the app's external files folder when storage is not mounted. Loading the class creates a
 * .nomedia file in the image cache. createCameraImageUri and consumePendingCameraUri share one
 * static Uri, so consume must follow create.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 管理磁盘存储的工具类，包括缓存、图片、表情、音频等目录
 *
 */
public final class StorageUtils {

    static {
        // 初始后生成一个.nomedia文件,防止图片文件被系统图库扫描
        File f = new File(getImageCacheDir(), ".nomedia");
        // getImageCacheDir has already made the JDIM and cache/image folders, so this only adds
        // the empty marker file; if it already exists, createNewFile leaves it as is.
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测外部存储卡是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the root with no trailing separator, as <external dir>/JDIM, and creates it on each
     * call if absent; a failed mkdirs is ignored and the path is still returned.
     */
    static String getJdimRootPath() {
        StringBuffer sb = new StringBuffer();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/JDIM");
        String path = sb.toString();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 获取图片缓存目录路径
     */
    public static File getImageCacheDir() {
        StringBuffer sb = new StringBuffer();
        String rootPath = getJdimRootPath();
        String imgPath = sb.append(rootPath).append("/cache/image").toString();
        File imgDir = new File(imgPath);
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        return imgDir;
    }

    /**
     * 获取图片目录路径
     */
    public static File getImageDir() {
        StringBuffer sb = new StringBuffer();
        String rootPath = getJdimRootPath();
        String imgPath = sb.append(rootPath).append("/image").toString();
        File imgDir = new File(imgPath);
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        return imgDir;
    }

    /**
     * 获取表情文件途径
     */
    public static File getSmileyDir(Context context) {
        // When storage is mounted the folder is JDIM/smiley; otherwise it is the app's external
        // files subfolder for "/smiley". Any exception, including one caused by a null from
        // getExternalFilesDir, is logged and turns into a null result.
        try {
            if (isExternalStorageMounted()) {
                StringBuffer sb = new StringBuffer();

                String rootPath = getJdimRootPath();

                String imgPath = sb.append(rootPath).append("/smiley")
                        .toString();
                File imgDir = new File(imgPath);
                if (!imgDir.exists()) {
                    imgDir.mkdirs();
                }
                return imgDir;
            } else {
                String path = "/smiley";
                File file = context.getExternalFilesDir(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;

            }
        } catch (Exception e) {
            Log.i("获取表情目录出错", e.toString());
        }
        return null;

    }

    /**
     * 获取压缩表情地址
     */
    public static File getSmileyZipFile(Context context) {

        // Only the parent folder is created on the mounted path; the returned File names
        // base_smiley.zip, which may not exist yet. The unmounted branch creates nothing.
        try {
            if (isExternalStorageMounted()) {
                StringBuffer sb = new StringBuffer();

                String rootPath = getJdimRootPath();

                String imgPath = sb.append(rootPath)
                        .append("/smiley/base_smiley.zip").toString();
                File imgDir = new File(imgPath);
                if (!imgDir.getParentFile().exists()) {
                    imgDir.getParentFile().mkdirs();
                }
                return imgDir;
            } else {
                String path = "/smiley";
                return new File(context.getExternalFilesDir(path), "base_smiley.zip");

            }
        } catch (Exception e) {
            Log.i("getDecompressSmileyDir", e.toString());
        }
        return null;
    }

    /**
     * 检查压缩包文件是否下载
     */
    public static boolean isSmileyZipDownloaded(Context context) {
        // On mounted storage this checks the same path getSmileyZipFile returns; any exception
        // yields false.
        boolean isDownLoad = false;
        try {
            if (isExternalStorageMounted()) {
                StringBuffer sb = new StringBuffer();

                String rootPath = getJdimRootPath();

                String imgPath = sb.append(rootPath)
                        .append("/smiley/base_smiley.zip").toString();
                File imgDir = new File(imgPath);
                isDownLoad = imgDir.exists();
            } else {
                String path = "/smiley/base_smiley.zip";
                File file = context.getExternalFilesDir(path);
                isDownLoad = file.exists();
            }
        } catch (Exception e) {
            Log.i("isDownLoadSmiletZip", e.toString());
            isDownLoad = false;
        }
        return isDownLoad;
    }

    /**
     * 获取音频文件目录路径
     */
    public static File getAudioDir() {
        StringBuffer sb = new StringBuffer();
        String rootPath = getJdimRootPath();
        String audioPath = sb.append(rootPath).append("/audio").toString();
        File audioDir = new File(audioPath);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir;
    }

    /**
     * 获取项目异常用日志路径
     */
    public static String getCrashTracePath() {
        // Only the crash folder is created; the returned string names crash.trace inside it
        // without creating the file.
        StringBuffer sb = new StringBuffer();
        String rootPath = getJdimRootPath();
        String path = sb.append(rootPath).append("/crash").toString();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StringBuffer traceFile = new StringBuffer();
        traceFile.append(path).append(File.separator).append("crash.trace");

        return traceFile.toString();
    }

    /**
     * 创建并获取音频文件路径
     */
    public static String createAudioFilePath() {
        // The name is the current time in milliseconds plus .spx, so two calls in the same
        // millisecond return the same path; the file itself is not created.
        StringBuffer sb = new StringBuffer();
        String rootPath = getJdimRootPath();
        String audioPath = sb.append(rootPath).append("/audio").toString();
        File audioDir = new File(audioPath);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        StringBuffer fileName = new StringBuffer();
        fileName.append(audioPath).append(File.separator)
                .append(new Date().getTime()).append(".spx");
        return fileName.toString();
    }

    /**
     * 获取存储sd卡备份目录
     */
    public static String getCopyDir() {
        // Lives in DCIM/copy at the storage root, outside the JDIM tree. The returned string ends
        // with a separator so a file name can be appended directly.
        StringBuffer sb = new StringBuffer();
        String rootPath = Environment.getExternalStorageDirectory().toString();
        String path = sb.append(rootPath).append("/DCIM/copy").toString();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        StringBuffer dirName = new StringBuffer();
        dirName.append(path).append(File.separator);

        return dirName.toString();
    }

    /**
     * 根据文件名来获得图片缓存文件
     *
     * @param imgName
     */
    public static File getImageCacheFile(String imgName) {
        // Resolves imgName inside the cache folder without checking that the file exists.
        return new File(getImageCacheDir(), imgName);
    }

    /**
     * 根据url获取图片 缓存路径
     *
     * @param url
     */
    public static String getImageCachePath(String url) {
        // The url is flattened into one file name by turning "/" into "@" and ":" into "&".
        StringBuffer sb = new StringBuffer();
        sb.append(getImageCacheDir()).append("/")
                .append(!TextUtils.isEmpty(url) ? url.replaceAll("/", "@").replaceAll(":", "&") : url);
        // 扩展名取自原始url
        String ext = null;
        if (url != null) {
            int index = url.lastIndexOf(".");
            if (index > 0 && index > url.lastIndexOf("/")) {
                ext = url.substring(index);
            }
        }
        if (ext != null) {
            sb.append(ext);
        }
        return sb.toString();
    }

    /**
     * 调用系统相机通过该方法创建uri
     */
    public static Uri createCameraImageUri() {
        // Any file already at the new name is deleted so the camera writes a fresh one, and the
        // Uri is recorded for consumePendingCameraUri.
        StringBuffer sb = new StringBuffer();
        sb.append("JDIM.").append(System.currentTimeMillis()).append(".jpg");
        String fileName = sb.toString();
        sb.setLength(0);
        String path = sb.append(getJdimRootPath()).append("/Camera").toString();
        File dirF = new File(path);
        if (!dirF.exists()) {
            dirF.mkdirs();
        }
        File imgF = new File(dirF, fileName);
        if (imgF.exists()) {
            imgF.delete();
        }
        pendingCameraUri = Uri.fromFile(imgF);
        return pendingCameraUri;
    }

    private static Uri pendingCameraUri = null;

    /**
     * Returns the Uri from the last createCameraImageUri and clears it, so a second call returns
     * null until a new one is created.
     */
    public static Uri consumePendingCameraUri() {
        Uri u = pendingCameraUri;
        pendingCameraUri = null;
        return u;
    }

    /**
     * 获取文件名，不含路径信息；路径中没有"/"时返回null
     */
    public static String getFileNameFromPath(String filePath) {
        // "/sdcard/a.jpg" gives "a.jpg"; "a.jpg" gives null; "/a.jpg" also gives null because its
        // only slash is at index 0.
        String relFileName = filePath;
        if (relFileName != null) {
            int index = relFileName.lastIndexOf("/");
            if (index > 0) {
                relFileName = relFileName.substring(index + 1);
            } else {
                relFileName = null;
            }
        }
        return relFileName;
    }

    private static String logTag = "TAG";

    /**
     * 清空整个图片缓存目录
     */
    public static void removeAllImageCache() {
        Log.d(logTag, "removeAllImageCache() ---->");
        removeAllFilesInDir(getImageCacheDir());
    }

    /**
     * 清空整个语音目录
     */
    public static void removeAllAudioFiles() {
        Log.d(logTag, "removeAllAudioFile() ---->");
        removeAllFilesInDir(getAudioDir());
    }

    /**
     * Only the direct children of dir are deleted, and delete results are ignored. A subfolder
     * that is not empty stays, because File.delete removes only empty directories.
     */
    private static void removeAllFilesInDir(File dir) {
        Log.d(logTag, "removeAllFileFromDir() ---->");
        if (null != dir && dir.exists() && dir.isDirectory()) {
            File[] fs = dir.listFiles();
            if (null != fs && fs.length > 0) {
                for (File f : fs) {
                    if (null == f || "".equals(f.getAbsolutePath())) {
                        continue;
                    }
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Names the cache file from DigestUtils.digest of the bare file name plus the path's
     * extension. For example, /x/pic.png gives <cache>/<digest>.png, a path without an extension
     * gets no dot, and a null input returns null.
     */
    public static File getCacheFileFor(File fullPath) {
        File result;
        if (fullPath != null) {
            String fileName = fullPath.getName();
            String ext = MimeTypeMap.getFileExtensionFromUrl(fullPath
                    .getAbsolutePath());
            if (ext.length() != 0) {
                ext = "." + ext;
            }
            result = new File(getImageCacheDir() + "/"
                    + DigestUtils.digest(fileName) + ext);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 把文件名中的"/"、":"用"@"，和"&"替代
     *
     * @param fileName
     */
    public static String sanitizeFileName(String fileName) {
        // fileName must not be null. For example, "a/b:c" becomes "a@b&c", the same mapping
        // getImageCachePath applies.
        fileName = fileName.replaceAll("/", "@");
        fileName = fileName.replaceAll(":", "&");
        return fileName;
    }

    public static File getThumbnailDir() {
        StringBuffer sb = new StringBuffer();
        String rootPath = Environment.getExternalStorageDirectory().toString();
        // The path is built straight from the storage root rather than through getJdimRootPath;
        // mkdirs below still creates JDIM along the way if needed.
        String path = sb.append(rootPath).append("/").append("/JDIM")
                .toString();
        String imgPath = path + "/thumbnail";
        File imgDir = new File(imgPath);
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
        return imgDir;
    }
}
