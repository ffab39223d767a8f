package app.tordazo.common.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Emoji text: the groups the app loads from its assets at start turn each known [name] token
 * of a text into a picture, and leave unknown tokens as text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    @Test
    public void knownTokensBecomePicturesFromBothGroups() throws Exception {
        // The app starts the loading thread at start-up; wait for both groups.
        for (int i = 0; i < 200 && EmojiManager.getCachedBitmap("[emotion02]") == null; i++) {
            Thread.sleep(20);
        }
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        String source = "Bravo [keai][emotion01] [nosuch] [ zan]";
        EmojiManager.setTextWithEmoji(text, source);

        assertEquals(source, text.getText().toString());
        Spanned spanned = (Spanned) text.getText();
        EmojiSpan[] spans = spanned.getSpans(0, source.length(), EmojiSpan.class);
        assertEquals(2, spans.length);
        assertEquals("[keai]", source.substring(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])));
        assertEquals("[emotion01]", source.substring(spanned.getSpanStart(spans[1]), spanned.getSpanEnd(spans[1])));
        assertTrue(EmojiManager.getGroups().size() >= 2);
    }
}
