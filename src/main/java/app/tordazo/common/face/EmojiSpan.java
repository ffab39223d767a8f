/*
 * An ImageSpan that draws the given bitmap inline in text using the context's resources.
 */
package app.tordazo.common.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {
    public EmojiSpan(Context context, Bitmap b, String shortcode) {
        super(context, b);
    }
}
