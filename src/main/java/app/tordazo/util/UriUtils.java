/*
 * Turns a Uri into a local file path. Content Uris are copied into a new temp file through
 * FileUtils, http and https give null, and any other scheme, file included, returns the Uri's own
 * path.
 */
package app.tordazo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import tordazo.app.base.AppContext;

import java.io.File;
import java.io.InputStream;

public class UriUtils {

    public static String getFilePath(Uri uri) {
        String filePath = null;
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            return copyUriToTempFile(uri);
        } else if ("file".equals(scheme)) {
            // file uri: the path below is used
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            // web uri
            return filePath;
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * Each call makes a new temp copy, so callers get a cache path rather than the content
     * location. Any exception while opening or copying returns null.
     */
    private static String copyUriToTempFile(Uri uri) {
        Context context = AppContext.getContext();
        ContentResolver resolver = context.getContentResolver();

        // 先在 cache 目录下创建一个 临时文件
        File tempFile = FileUtils.createTempFile();

        try {
            InputStream inputStream = resolver.openInputStream(uri);
            FileUtils.copyStream(inputStream, tempFile, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tempFile.getAbsolutePath();
    }
}
