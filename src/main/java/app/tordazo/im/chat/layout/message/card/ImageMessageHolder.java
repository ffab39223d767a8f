/*
 * Shows an image message by loading its media uri into the content image view with Glide, with the
 * same drawable as placeholder and error image. findViews must have set imageView before bind
 * runs, since bind hands that view to Glide.
 */
package app.tordazo.im.chat.layout.message.card;

import android.view.View;
import android.widget.ImageView;

import app.tordazo.R;
import app.tordazo.im.message.MessageInfo;

import com.bumptech.glide.Glide;

/**
 * A picture message, shown from the file it was sent from.
 */
public class ImageMessageHolder extends BaseMessageHolder {
    private ImageView imageView;

    public ImageMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MessageInfo messageInfo, int position) {
        super.bind(messageInfo, position);
        Glide.with(imageView).load(messageInfo.getMediaUri()).placeholder(R.drawable.im_chat_input_more_pic)
                .error(R.drawable.im_chat_input_more_pic).into(imageView);
    }

    @Override
    public void findViews() {
        imageView = itemView.findViewById(R.id.content_image_iv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_message_adapter_content_image;
    }
}
