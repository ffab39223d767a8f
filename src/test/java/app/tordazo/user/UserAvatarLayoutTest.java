package app.tordazo.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tordazo.AppDriver;
import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.StringPair;
import app.tordazo.util.FileUtils;

/**
 * The avatar with its frame: an image frame is loaded as a picture, an animated .svga frame is
 * played from the file the app downloaded for it, and only one frame shows at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAvatarLayoutTest {

    @Test
    public void frameShowsAsImageOrAnimationOrNotAtAll() throws Exception {
        String host = AppDriver.server().url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserAvatarLayout avatar = new UserAvatarLayout(activity, null);
        View image = avatar.findViewById(R.id.avatar_border);
        View svga = avatar.findViewById(R.id.avatar_svga_border);
        String face = host + "/files/image/avatar_1.png";

        avatar.setAvatar(face, host + "/files/image/border_1.png");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, svga.getVisibility());

        // An animation not downloaded yet stays hidden.
        avatar.setAvatar(face, host + "/files/anim/frame_gold.svga");
        AppDriver.settle(300);
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.GONE, svga.getVisibility());

        // Once downloaded (as LottieDownloader records it), it plays.
        File file = new File(FileUtils.lottieFilePath("frame_gold.svga"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'S', 'V', 'G', 'A', 1, 2, 3});
        }
        StringPair row = new StringPair();
        row.first = "frame_gold";
        row.second = file.getAbsolutePath();
        TordazoDataBase.getInstance().lottieDao().insert(row);
        avatar.setAvatar(face, host + "/files/anim/frame_gold.svga");
        AppDriver.settle(300);
        assertEquals(View.VISIBLE, svga.getVisibility());

        avatar.setAvatar(face, null);
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.GONE, svga.getVisibility());
    }
}
