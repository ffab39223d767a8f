/*
 * Checks FileUtils and BitmapUtils on Robolectric's app files. The placeholder video is compared
 * with the asset it is copied from, and a second call must not rewrite it. Names are taken from
 * download URLs with and without an extension. A generated 2000 by 1000 PNG is run through
 * compressImage with two limits, and a web URI is passed as well.
 */
package app.tordazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * File helpers the recording and upload screens rest on: the placeholder video copied out of the
 * assets, a picture scaled down for upload, and names taken from download URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void placeholderVideoIsCopiedFromTheAssetsOnce() throws Exception {
        File video = FileUtils.placeholderMvFile();
        long size;
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("mv/placehold.mp4")) {
            // The asset's available bytes serve as its size; the copy's length must match it.
            size = asset.available();
        }
        assertTrue(video.getPath().endsWith("/mv/placehold.mp4"));
        assertEquals(size, video.length());
        long copied = video.lastModified();
        // An unchanged modification time on the second call shows the file was not copied again.
        assertEquals(copied, FileUtils.placeholderMvFile().lastModified());

        assertEquals("gift_rocket", FileUtils.getFileNameWithoutExt("http://127.0.0.1:8321/files/anim/gift_rocket.svga"));
        // With no extension, the whole last path segment is the name.
        assertEquals("gift_rocket", FileUtils.getFileNameWithoutExt("http://127.0.0.1:8321/files/anim/gift_rocket"));
    }

    @Test
    public void largePictureIsScaledDownAndSmallOneKept() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // A blank 2000 by 1000 picture written to the cache, wider than the 1000 limit used
            // below.
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String scaled = BitmapUtils.compressImage(Uri.fromFile(big), 1000);
        assertTrue(scaled, scaled.contains("/cropPic/") && scaled.endsWith(".jpeg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled, bounds);
        assertEquals(1000, bounds.outWidth);
        // The longer side 2000 is scaled to the 1000 limit and the height by the same factor: 1000
        // × 1000 / 2000 = 500.
        assertEquals(500, bounds.outHeight);

        // A limit equal to the longest side leaves the picture as it is, and the original path
        // comes back.
        assertEquals(big.getPath(), BitmapUtils.compressImage(Uri.fromFile(big), 2000));
        // A URI that is not a file gives null.
        assertNull("a web picture is no file", BitmapUtils.compressImage(Uri.parse("http://127.0.0.1/a.png"), 1000));
    }
}
