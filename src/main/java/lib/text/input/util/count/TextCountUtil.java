package lib.text.input.util.count;

/**
 * Counts text by characters as the user sees them (code points), so an emoji made of two chars
 * counts once, and cuts text by that count without splitting one.
 */
public class TextCountUtil {

    public static int getLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        return Character.codePointCount(text, 0, text.length());
    }

    /**
     * The part from the start-th to before the end-th counted character; end is capped at the
     * text's length.
     */
    public static CharSequence subSequence(CharSequence text, int start, int end) {
        int length = getLength(text);
        int from = Character.offsetByCodePoints(text, 0, Math.min(start, length));
        int to = Character.offsetByCodePoints(text, 0, Math.min(end, length));
        return text.subSequence(from, to);
    }
}
