/*
 * Plays gift animations one at a time. The gift's type picks the Lottie or SVGA player, and a gift
 * that cannot be played is only bound to the gift bar. While the bar is showing, incoming gifts
 * wait in pendingGifts; otherwise a gift plays at once. The queue drains through the three end
 * listeners set in the constructor, each of which calls playNext. release and stop empty the
 * queue, cancel all three animations and block animations that finish loading later.
 */
package app.tordazo.opus.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.view.KSongGiftBar;
import app.tordazo.model.StringPair;
import app.tordazo.util.FileUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class GiftAnimationQueue {

    /**
     * Waiting gifts in play order; index 0 plays next, and VIP gifts are inserted there.
     */
    private final List<GiftMessage> pendingGifts = new ArrayList<>();
    private final LottieAnimationView lottieView;
    private final SVGAImageView svgaView;
    private final KSongGiftBar giftBar;
    private final SVGAParser svgaParser;
    /**
     * Set by release and never cleared, so Lottie or SVGA results that arrive afterwards are
     * dropped instead of shown.
     */
    private boolean released;

    private final AnimatorListenerAdapter lottieEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            giftBar.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
            playNext();
        }
    };

    private final SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            giftBar.setVisibility(View.GONE);
            svgaView.setVisibility(View.GONE);
            playNext();
        }

        @Override
        public void onStep(int frame, double percentage) {
        }

        @Override
        public void onRepeat() {
        }
    };

    /**
     * The gift bar's own animation end also advances the queue; this is the path that follows
     * skipGift, which only binds the gift to the bar.
     */
    private final Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            playNext();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public GiftAnimationQueue(LottieAnimationView lottieView, SVGAImageView svgaView, KSongGiftBar giftBar) {
        this.lottieView = lottieView;
        this.lottieView.addAnimatorListener(lottieEndListener);
        // A repeat count of 0 here and one SVGA loop below make each animation play once, so its
        // end callback fires and the queue moves on.
        this.lottieView.setRepeatCount(0);

        this.svgaView = svgaView;
        this.svgaView.setLoops(1);
        this.svgaView.setCallback(svgaCallback);
        this.svgaParser = SVGAParser.Companion.shareParser();

        this.giftBar = giftBar;
        this.giftBar.setAnimationListener(animListener);
    }

    /**
     * Takes the head of the queue; when it is empty, hides all three views so nothing stays on
     * screen.
     */
    private void playNext() {
        if (pendingGifts.isEmpty()) {
            lottieView.setVisibility(View.GONE);
            svgaView.setVisibility(View.GONE);
            giftBar.setVisibility(View.GONE);
            return;
        }

        GiftMessage gift = pendingGifts.remove(0);
        playGift(gift);
    }

    private void playGift(GiftMessage gift) {
        // A gift with no resource name cannot be looked up, so it goes straight to the bar.
        if (TextUtils.isEmpty(gift.gift.resource)) {
            skipGift(gift);
            return;
        }
        // Type 1 plays with Lottie and type 2 with SVGA; any other value is skipped.
        switch (gift.gift.type) {
            case 1:
                playLottie(gift);
                break;
            case 2:
                playSvga(gift);
                break;
            default:
                skipGift(gift);
                break;
        }
    }

    private void playLottie(GiftMessage gift) {
        // Looks up the stored record by the resource's file name without extension. The pair's
        // second value is opened as a zip file, and its first is passed to Lottie as the cache
        // key. With no record, the gift is skipped.
        StringPair lottiePair = TordazoDataBase.getInstance().lottieDao().findById(FileUtils.getFileNameWithoutExt(gift.gift.resource));
        if (lottiePair == null) {
            skipGift(gift);
            return;
        }
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(lottiePair.second));
            LottieTask composition = LottieCompositionFactory.fromZipStream(zipInputStream, lottiePair.first);
            // Runs when the composition is ready; the bar is bound with true only once the
            // animation is playing.
            composition.addListener((LottieListener<LottieComposition>) result -> {
                if (released) {
                    return;
                }
                lottieView.setVisibility(View.VISIBLE);
                lottieView.setComposition(result);
                lottieView.playAnimation();
                giftBar.bindGift(gift, true);
            });
            composition.addFailureListener((LottieListener<Throwable>) result -> {
                result.printStackTrace();
                skipGift(gift);
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            skipGift(gift);
        }
    }

    private void skipGift(GiftMessage gift) {
        giftBar.bindGift(gift, false);
    }

    private void playSvga(GiftMessage gift) {
        // Same lookup as playLottie: the second value is the file that is read, and the first is
        // the key passed to the parser.
        StringPair lottiePair = TordazoDataBase.getInstance().lottieDao().findById(FileUtils.getFileNameWithoutExt(gift.gift.resource));
        if (lottiePair == null) {
            skipGift(gift);
            return;
        }
        try {
            svgaParser.decodeFromInputStream(new FileInputStream(lottiePair.second), lottiePair.first, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (released) {
                        return;
                    }
                    svgaView.setVisibility(View.VISIBLE);
                    svgaView.setImageDrawable(new SVGADrawable(videoItem));
                    svgaView.startAnimation();
                    giftBar.bindGift(gift, true);
                }

                @Override
                public void onError() {
                    skipGift(gift);
                }
            }, true, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            skipGift(gift);
        }
    }

    /**
     * While the bar is showing, a VIP gift goes to the front: with [A, B] waiting, VIP gift C
     * gives [C, A, B], and a normal C gives [A, B, C]. Otherwise the gift plays at once and never
     * enters the queue.
     */
    public void enqueueGift(GiftMessage gift, boolean vip) {
        if (giftBar.isShowing()) {
            if (vip) {
                pendingGifts.add(0, gift);
            } else {
                pendingGifts.add(gift);
            }
            return;
        }
        playGift(gift);
    }

    public void enqueueGifts(List<GiftMessage> gifts) {
        // Starts draining only when the bar is idle, since a showing bar calls playNext itself
        // when it ends.
        pendingGifts.addAll(gifts);
        if (!giftBar.isShowing()) {
            playNext();
        }
    }

    public void stop() {
        // Also hides the views, which release leaves as they are.
        release();
        lottieView.setVisibility(View.GONE);
        svgaView.setVisibility(View.GONE);
        giftBar.setVisibility(View.GONE);
    }

    public void release() {
        released = true;
        pendingGifts.clear();
        lottieView.cancelAnimation();
        svgaView.stopAnimation(true);
        giftBar.cancelAnimation();
    }
}
