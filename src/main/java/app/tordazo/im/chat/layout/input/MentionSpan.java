/*
 * Marks a mention in the editor. toSpannable produces "@name " with this span over the "@name"
 * part, and isBreak compares the covered text with that same form.
 */
package app.tordazo.im.chat.layout.input;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.sunhapper.x.spedit.mention.span.BreakableSpan;
import com.sunhapper.x.spedit.mention.span.IntegratedSpan;

public class MentionSpan implements BreakableSpan, IntegratedSpan, Mentionable {

    private CharSequence displayName;
    private String userId;

    public MentionSpan(CharSequence displayName, String userId) {
        this.displayName = displayName;
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public Spannable toSpannable() {
        Spannable spannable = new SpannableString("@" + displayName.toString());
        spannable.setSpan(this, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return new SpannableStringBuilder().append(spannable).append(' ');
    }

    // Check if this span should disappear if the corresponding text is modified
    @Override
    public boolean isBreak(Spannable spannable) {
        // Both offsets are -1 when the span is not attached, and then the method returns false.
        // E.g. "@Ann" edited to "@An" returns true.
        int start = spannable.getSpanStart(this);
        int end = spannable.getSpanEnd(this);
        if (start >= 0 && end >= 0) {
            // The span covers "@" and the name; an edit inside it breaks the mention.
            CharSequence spanText = spannable.subSequence(start, end);
            return !spanText.toString().equals("@" + displayName);
        }
        return false;
    }
}
