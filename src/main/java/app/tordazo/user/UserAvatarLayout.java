/*
 * Compound view that draws a user's avatar with an optional frame. setAvatar loads the avatar,
 * then picks one frame mode from the border URL: none, a static image loaded by Glide, or an
 * animated SVGA file decoded from a locally stored copy. The SVGA view's tag holds the path it was
 * last asked to show. The asynchronous decode callback compares its path against that tag, so a
 * decode that finishes after the view was rebound or hidden is dropped. Showing either frame type
 * hides the other one first.
 */
package app.tordazo.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.model.StringPair;
import app.tordazo.util.FileUtils;

import com.bumptech.glide.Glide;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class UserAvatarLayout extends RelativeLayout {
    private ImageView avatarView;
    private ImageView avatarBorderView;
    private SVGAImageView svgaBorderView;
    private SVGAParser svgaParser;

    /**
     * Constructor used when the view is inflated from XML. It delegates with a default style of 0.
     */
    public UserAvatarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.user_avatar_layout, this);

        avatarView = findViewById(R.id.avatar);
        avatarBorderView = findViewById(R.id.avatar_border);
        svgaBorderView = findViewById(R.id.avatar_svga_border);

        svgaParser = SVGAParser.Companion.shareParser();
    }

    public void setAvatar(String avatarUrl, String borderUrl) {
        GlideEngine.loadImage(avatarView, avatarUrl);

         // An empty border clears both frame views, so a reused view does not keep the previous
         // user's frame.
         if(TextUtils.isEmpty(borderUrl)) {
            hideBorder();
            hideSvga();
        } else if(borderUrl.endsWith(".svga")) {
            showSvgaBorder(borderUrl);
        } else {
            showBorderImage(borderUrl);
        }
    }

    /**
     * Returns this for chaining. The two values go into the avatar's layout params unchanged, and
     * nothing happens if the view has no params yet.
     */
    public UserAvatarLayout setAvatarSize(int widthDp, int heightDp) {
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        if(layoutParams == null) {
            return this;
        }
        layoutParams.width = widthDp;
        layoutParams.height = heightDp;
        avatarView.setLayoutParams(layoutParams);
        return this;
    }

    private void hideBorder() {
        avatarBorderView.setVisibility(GONE);
        avatarBorderView.setImageDrawable(null);
    }

    private void hideSvga() {
        svgaBorderView.setVisibility(GONE);
        // Clearing the tag makes any decode still in progress fail the tag match in SvgaCallback,
        // so it is never shown.
        svgaBorderView.setTag(null);
        if(svgaBorderView.isAnimating()) {
            svgaBorderView.stopAnimation();
        }
    }

    private void showBorderImage(String imageUrl) {
        hideSvga();
        avatarBorderView.setVisibility(VISIBLE);
        Glide.with(avatarBorderView).load(imageUrl).into(avatarBorderView);
    }

    private void showSvgaBorder(String svgaPath) {
       hideBorder();
       loadSvgaBorder(svgaPath);
    }

    private void loadSvgaBorder(String svgaPath) {
        // The view stays hidden until SvgaCallback shows it. It therefore remains hidden on a
        // decode error, or when no local copy is recorded.
        svgaBorderView.setVisibility(GONE);
        svgaBorderView.setTag(svgaPath);

        String svgaKey = FileUtils.getFileNameWithoutExt(svgaPath);
        // Looks up the local copy by the file name without its extension. dbInfo.second is opened
        // as the file to decode, and dbInfo.first is passed to the parser along with it.
        StringPair dbInfo = TordazoDataBase.getInstance().lottieDao().findById(svgaKey);
        if(dbInfo == null || !KSongHelper.isSvgaFile(svgaPath)) {
          return;
        }

        try {
            SvgaCallback svgaCallback = new SvgaCallback(svgaBorderView, svgaPath);
            svgaParser.decodeFromInputStream(new FileInputStream(dbInfo.second), dbInfo.first,
                    svgaCallback, true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the whole layout also drops both frames and stops the animation, so the next
        // setAvatar starts from a blank state.
        if(visibility == View.GONE) {
            hideBorder();
            hideSvga();
        }
    }

    private static class SvgaCallback implements SVGAParser.ParseCompletion {
        /**
         * A weak reference, so a pending decode does not keep a detached view alive.
         */
        final WeakReference<SVGAImageView> viewRef;
        final String tag;

        public SvgaCallback(SVGAImageView imageView, String tag) {
            this.viewRef = new WeakReference<>(imageView);
            this.tag = tag;
        }

        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            SVGAImageView svgaImageView = viewRef.get();
            if(svgaImageView == null) {
                return;
            }

            // Skip if the view has since been bound to another border
            String expectTag = (String)svgaImageView.getTag();
            if(!TextUtils.equals(expectTag, tag)) {
                return;
            }

            svgaImageView.setVisibility(VISIBLE);
            svgaImageView.setImageDrawable(new SVGADrawable(videoItem));
            svgaImageView.startAnimation();
        }

        @Override
        public void onError() {

        }
    }
}
