/*
 * Builds the app's file locations and does basic file I/O. The path helpers join a fixed subfolder
 * of the cache, files or external storage with a name, often the current time in milliseconds, and
 * many create the folder first through ensureDir. copyStream and flushAndClose move bytes and sync
 * them to disk, and clearFolder and deleteRecursively remove trees.
 */
package app.tordazo.util;

import android.content.Context;
import android.os.Environment;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    private static final String TAG = "f";

    public static boolean isFileNonEmpty(File file) {
        return file != null && file.exists() && file.length() > 0L;
    }

    /**
     * A plain file at the directory's path is deleted first so mkdirs can create the directory
     * there. An existing directory is left as it is.
     */
    public static void ensureDir(File dir) {
        if (dir.exists() && dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Empties a directory but keeps the directory itself. A plain file is deleted instead, and a
     * missing path is ignored.
     */
    public static void clearFolder(File target) {
        if (!target.exists()) {
            return;
        }

        if (target.isFile()) {
            target.delete();
            return;
        }

        // listFiles gives null when the folder cannot be listed, and then nothing is removed.
        File[] files = target.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    public static void flushAndClose(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }

            // Flush and sync push buffered and OS-cached bytes to storage before closing. A failed
            // sync is only logged, and the close still happens.
            if (closeable instanceof FileOutputStream) {
                // a failed flush skips the close
                ((FileOutputStream) closeable).flush();
                try {
                    ((FileOutputStream) closeable).getFD().sync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (closeable instanceof RandomAccessFile) {
                try {
                    ((RandomAccessFile) closeable).getFD().sync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole stream in 8 KB chunks and replaces any existing content of output. A null
     * stream or file does nothing. Once opened, the output is flushed, synced and closed even if
     * reading fails. The input is closed only when closeInput is true. Read and write errors still
     * reach the caller.
     */
    public static void copyStream(InputStream in, File output, boolean closeInput)
            throws IOException {
        if (in == null || output == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(output);
            byte[] buffer = new byte[8192];
            int numRead;
            while ((numRead = in.read(buffer)) != -1) {
                fos.write(buffer, 0, numRead);
            }
        } finally {
            flushAndClose(fos);
            if (closeInput) {
                flushAndClose(in);
            }
        }
    }

    /**
     * Children go before their directory, because File.delete removes only empty directories.
     */
    private static void deleteRecursively(File target) {
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        target.delete();
    }

    public static void deleteMusicDir(String musicId) {
        deleteRecursively(musicDir(musicId));
    }

    public static String cropPicPath() {
        File cropPicDir = new File(AppContext.getContext().getExternalCacheDir(), "cropPic");
        ensureDir(cropPicDir);
        // Names come from the current time in milliseconds, so two calls in the same millisecond
        // return the same path.
        File cropPicFile = new File(cropPicDir, System.currentTimeMillis() + ".jpeg");
        return cropPicFile.getAbsolutePath();
    }

    public static String importMusicPath(String musicId, String name) {
        File musicDir = musicDir(musicId);
        ensureDir(musicDir);
        File file = new File(musicDir, name + ".mp3");
        String songFilePath = file.getAbsolutePath();
        Logger.info(TAG, "import music path: " + songFilePath);
        return songFilePath;
    }

    private static File lottieDir() {
        File lottieDir = new File(AppContext.getContext().getFilesDir(), "Lottie");
        ensureDir(lottieDir);
        return lottieDir;
    }

    public static String getFileNameWithoutExt(String url) {
        // Keeps the text between the last slash and the last dot, or all text after the slash when
        // no dot follows it. Example: a/b/song.mp3 gives song, and a.b/song gives song.
        int start = url.lastIndexOf("/") + 1;
        int end = url.lastIndexOf(".");
        return url.substring(start, end < start ? url.length() : end);
    }

    public static String lottieFilePath(String name) {
        return new File(lottieDir(), name).getAbsolutePath();
    }

    public static File lrcDir(boolean ensure) {
        File dir = new File(AppContext.getContext().getCacheDir(), "Lrc");
        if (ensure) {
            ensureDir(dir);
        }
        return dir;
    }

    public static String lrcPath(String url) {
        File lrcDir = lrcDir(true);
        // The file name is everything after the url's last slash, so urls ending the same way
        // share one file.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(lrcDir, fileName);
        String lrcPath = file.getAbsolutePath();
        Logger.info(TAG, "lrc path: " + lrcPath);
        return lrcPath;
    }

    public static File mvFile(String mvName) {
        File mvDir = AppContext.getContext().getExternalFilesDir("mv");
        ensureDir(mvDir);
        File mvFile = new File(mvDir, mvName);
        // An existing file is reused as it is. Otherwise the asset mv/<name> is copied in. If the
        // copy fails, the partial file is deleted and the same, now missing, File is returned.
        if (mvFile.exists()) {
            return mvFile;
        }

        String assetPath = "mv/" + mvName;
        try {
            InputStream inputStream = AppContext.getContext().getAssets().open(assetPath);
            copyStream(inputStream, mvFile, true);
        } catch (IOException e) {
            e.printStackTrace();
            mvFile.delete();
        }
        return mvFile;
    }

    public static String mvEditPath() {
        File mvEditDir = new File(AppContext.getContext().getExternalCacheDir(), "mvEdit");
        ensureDir(mvEditDir);
        File mvFile = new File(mvEditDir, System.currentTimeMillis() + ".mp4");
        return mvFile.getAbsolutePath();
    }

    public static File placeholderMvFile() {
        return mvFile("placehold.mp4");
    }

    public static File localMvFile(long id) {
        File mvDir = AppContext.getContext().getExternalFilesDir("mv");
        ensureDir(mvDir);
        // Only builds the path; no file is created or copied, unlike mvFile.
        return new File(mvDir, "local_" + id + ".mp4");
    }

    private static File musicDir(String musicId) {
        Context context = AppContext.getContext();
        File musicRoot = context.getExternalFilesDir("Music");
        return new File(musicRoot, String.valueOf(musicId));
    }

    public static String musicPath(String musicId, String url, boolean ensure) {
        File musicDir = musicDir(musicId);
        // With ensure false the folder is not created, so the path may point into a directory that
        // does not exist.
        if (ensure) {
            ensureDir(musicDir);
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(musicDir, fileName);
        String path = file.getAbsolutePath();
        Logger.info(TAG, "music path: " + path);
        return path;
    }

    /**
     * Drama and song folders sit in shared external storage, not the app's own folders, and are
     * not created here.
     */
    public static File dramaDir() {
        return new File(Environment.getExternalStorageDirectory(), "tordazo/opus/drama");
    }

    public static File songDir() {
        return new File(Environment.getExternalStorageDirectory(), "tordazo/opus/song");
    }

    /**
     * Goes under the cache folder, which the system may clear, while productPath uses the app's
     * external files folder.
     */
    public static String productCachePath() {
        File cacheDir = new File(AppContext.getContext().getExternalCacheDir(), "product");
        ensureDir(cacheDir);
        File cacheFile = new File(cacheDir, System.currentTimeMillis() + ".aac");
        String path = cacheFile.getAbsolutePath();
        Logger.info(TAG, "product cache path: " + path);
        return path;
    }

    public static String productPath() {
        File productDir = AppContext.getContext().getExternalFilesDir("product");
        ensureDir(productDir);
        File productFile = new File(productDir, System.currentTimeMillis() + ".aac");
        String path = productFile.getAbsolutePath();
        Logger.info(TAG, "product path: " + path);
        return path;
    }

    public static File createTempFile() {
        long currentTimeMillis = System.currentTimeMillis();
        return tempFileNamed(currentTimeMillis + ".temp");
    }

    public static File tempFileNamed(String name) {
        File tempDir = new File(AppContext.getContext().getExternalCacheDir(), "Temp");
        ensureDir(tempDir);
        return new File(tempDir, name);
    }

    public static String vodPlayDir() {
        // Unlike the other cache paths, the vodPlay folder is not created here.
        File vodPlayDir = new File(AppContext.getContext().getExternalCacheDir(), "vodPlay");
        return vodPlayDir.getAbsolutePath();
    }
}
