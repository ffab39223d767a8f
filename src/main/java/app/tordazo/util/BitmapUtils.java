/*
 * Shrinks images and decodes resources. compressImage resolves a Uri through UriUtils. It returns
 * that path unchanged if the image already fits, and otherwise downsamples, scales and writes a
 * JPEG to the crop folder from FileUtils. decodeResource reads the resource density before
 * decoding.
 */
package app.tordazo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import tordazo.app.base.AppContext;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

  /**
   * Doubles the sample size while one more halving would still leave both sides above the request.
   * Example: 4000x3000 toward 1024x768 goes from 1 to 2, then stops because 4000/2/2=1000 is not
   * above 1024.
   */
  private static int computeSampleSize(int width, int height, int reqWidth,
      int reqHeight) {
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      while ((height / 2 / inSampleSize) > reqHeight && (width / 2 / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  private static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException ignored) {
    }
  }

  public static String compressImage(Uri uri, int maxSize) {
    if (uri == null) {
      return null;
    } else {
      String path = UriUtils.getFilePath(uri);
      if (TextUtils.isEmpty(path)) {
        return null;
      } else {
        File file = new File(path);
        if (file.exists() && file.length() != 0L) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(path, options);
          // An image whose two sides both fit maxSize is returned as is, without a copy.
          if (options.outWidth <= maxSize && options.outHeight <= maxSize) {
            return path;
          } else {
            // The longer side is set to maxSize and the other follows the aspect ratio. Example:
            // 4000x3000 with maxSize 1024 gives ratio 1.333 and a target of 1024x768. A square
            // image gets maxSize on both sides.
            float ratio = (float) options.outWidth * 1.0F / (float) options.outHeight;
            int newWidth = maxSize;
            int newHeight = maxSize;
            if (ratio > 1.0F) {
              newHeight = (int) ((float) maxSize / ratio);
            } else if (ratio < 1.0F) {
              newWidth = (int) ((float) maxSize * ratio);
            }

            // Sampling only shrinks by powers of two, so createScaledBitmap below brings the
            // bitmap to the exact target.
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, newWidth,
                newHeight);
            options.inJustDecodeBounds = false;
            BufferedOutputStream bos = null;
            String newPath = null;

            try {
              Bitmap bytes = BitmapFactory.decodeFile(path, options);
              Bitmap newBitmap = Bitmap.createScaledBitmap(bytes, newWidth, newHeight, false);
              bytes.recycle();
              newPath = FileUtils.cropPicPath();
              bos = new BufferedOutputStream(new FileOutputStream(newPath));
              newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
              newBitmap.recycle();
            } catch (Exception e) {
              e.printStackTrace();
              // Any failure while decoding, scaling or writing returns null.
              newPath = null;
            } finally {
              closeQuietly(bos);
            }

            return newPath;
          }
        } else {
          return null;
        }
      }
    }
  }

  public static Bitmap decodeResource(int resourceId) {
    if (resourceId == 0) {
      return null;
    } else {
      TypedValue typedValue = new TypedValue();
      Resources resources = AppContext.getContext().getResources();
      // Opening the raw resource fills typedValue with the matching resource's density. The stream
      // is closed at once, and only that density is used.
      closeQuietly(resources.openRawResource(resourceId, typedValue));
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inTargetDensity = typedValue.density;
      return BitmapFactory.decodeResource(resources, resourceId, options);
    }
  }
}
