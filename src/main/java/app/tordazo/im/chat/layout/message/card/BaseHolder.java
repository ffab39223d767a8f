package app.tordazo.im.chat.layout.message.card;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.im.chat.layout.message.MessageListAdapter;
import app.tordazo.im.message.MessageInfo;

/**
 * A row of the chat's message list. The adapter sets adapter and style before the first bind.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    /**
     * How the time above a message looks; set through MessageLayout. 0 and null mean "as laid
     * out".
     */
    public static class Style {
        private Drawable background;
        private int textColor;
        private int textSize;

        public Drawable getBackground() {
            return background;
        }

        public void setBackground(Drawable background) {
            this.background = background;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }
    }

    /**
     * The row view, kept in a field of its own (ViewHolder's is final) so subclasses may set it.
     */
    public View itemView;
    public MessageListAdapter adapter;
    public Style style;

    public BaseHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public abstract void bind(MessageInfo messageInfo, int position);
}
