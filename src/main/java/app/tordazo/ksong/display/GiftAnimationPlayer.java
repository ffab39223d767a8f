/*
 * Plays gift effects on two tracks. Gifts that have a resource and type 1 or 2 use the full-screen
 * track: they play one after another as Lottie or SVGA from a stored file looked up by name, with
 * gift bar A bound alongside, and wait in pendingGifts while another gift plays or loads. All
 * other gifts, and full-screen gifts whose file is missing, of an unknown kind or fails to load,
 * go to gift bar B. Bar B shows one gift at a time and holds the rest in queuedEffects. End
 * callbacks from the views and from bar B advance each queue, and release stops playback so that
 * later successful loads do nothing.
 */
package app.tordazo.ksong.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.GiftMessage;
import app.tordazo.ksong.view.KSongGiftBar;
import app.tordazo.model.StringPair;
import app.tordazo.util.FileUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGACallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class GiftAnimationPlayer {
    /**
     * Set only by release, and checked in the load callbacks because they may return after the
     * player has been released.
     */
    private boolean released;
    /**
     * True from the moment a full-screen gift starts loading until playNext finds the queue empty.
     * This covers the gap before either view begins animating.
     */
    private boolean playing;
    private final LottieAnimationView lottieView;
    private final SVGAImageView svgaView;
    private final KSongGiftBar giftBarA;
    private final KSongGiftBar giftBarB;

    private final SVGAParser svgaParser;
    private List<GiftMessage> pendingGifts = new ArrayList<>();
    private List<GiftMessage> queuedEffects = new ArrayList<>();
    private Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When bar B's animation ends, the bar is free for the next queued gift.
            playNextQueued();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            giftBarA.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
            playNext();
        }
    };
    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            giftBarA.setVisibility(View.GONE);
            svgaView.setVisibility(View.GONE);
            playNext();
        }

        @Override
        public void onRepeat() {
        }

        @Override
        public void onStep(int frame, double percentage) {
        }
    };

    public GiftAnimationPlayer(LottieAnimationView lottieView, SVGAImageView svgaView, KSongGiftBar giftBarA, KSongGiftBar giftBarB) {
        this.lottieView = lottieView;
        this.lottieView.addAnimatorListener(animatorListener);
        // A repeat count of 0 here and one loop for SVGA below make each gift play once, so the
        // end callbacks fire and the queue moves on.
        this.lottieView.setRepeatCount(0);
        this.svgaView = svgaView;
        this.svgaView.setLoops(1);
        this.svgaView.setCallback(svgaCallback);
        this.svgaParser = SVGAParser.Companion.shareParser();
        this.giftBarA = giftBarA;
        this.giftBarB = giftBarB;
        this.giftBarB.setAnimationListener(animationEndListener);
    }

    private void enqueueOrPlay(GiftMessage intent) {
        // While either view is busy or a gift is still loading, the gift waits in pendingGifts.
        // playNext drains that list in arrival order after each animation ends.
        if (playing || lottieView.isAnimating() || svgaView.isAnimating()) {
            pendingGifts.add(intent);
        } else {
            playGift(intent);
        }
    }

    private void scheduleGift(GiftMessage intent) {
        // While bar B is showing, a new gift waits; playNextQueued shows it when bar B's animation
        // ends.
        if (giftBarB.isShowing()) {
            queuedEffects.add(intent);
        } else {
            showGiftBar(intent);
        }
    }

    /**
     * When nothing is pending, both views are hidden and playing is cleared, so the next play call
     * starts at once.
     */
    private void playNext() {
        if (pendingGifts.isEmpty()) {
            lottieView.setVisibility(View.GONE);
            svgaView.setVisibility(View.GONE);
            playing = false;
        } else {
            GiftMessage intent = pendingGifts.remove(0);
            playGift(intent);
        }
    }

    private void playGift(GiftMessage intent) {
        playing = true;
        // Fallback for a gift that cannot play full screen: it is shown on bar B instead and the
        // next pending gift starts, so one bad resource does not stall the queue.
        final Runnable updateView = () -> {
            scheduleGift(intent);
            playNext();
        };
        String resourceUrl = intent.gift.resource;
        // The resource's file name without its extension is the key in the local lottie table. A
        // null row means no stored file, and the gift takes the fallback.
        String fileName = FileUtils.getFileNameWithoutExt(resourceUrl);
        StringPair stringPair = TordazoDataBase.getInstance().lottieDao().findById(fileName);
        if (stringPair == null) {
            updateView.run();
            return;
        }
        try {
            // Zip resources play as Lottie and SVGA resources as SVGA; any other kind falls back.
            // Opening the stored file can throw FileNotFoundException, which is handled the same
            // way.
            if (KSongHelper.isZipFile(resourceUrl)) {
                playLottie(stringPair, intent, updateView);
            } else if (KSongHelper.isSvgaFile(resourceUrl)) {
                playSvga(stringPair, intent, updateView);
            } else {
                updateView.run();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            updateView.run();
        }
    }

    private void playLottie(StringPair stringPair, GiftMessage intent, Runnable updateView) throws FileNotFoundException {
        // stringPair.second is the file to read; stringPair.first is passed along with it.
        LottieTask<LottieComposition> task = LottieCompositionFactory.fromZipStream(new ZipInputStream(new FileInputStream(stringPair.second)), stringPair.first);
        // Runs after decoding. Gift bar A is bound only once the view has started playing.
        task.addListener(composition -> {
            if (released) return;
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setComposition(composition);
            lottieView.playAnimation();
            giftBarA.bindGift(intent, true);
        });
        task.addFailureListener(throwable -> {
            throwable.printStackTrace();
            updateView.run();
        });
    }

    private void showGiftBar(GiftMessage intent) {
        giftBarB.bindGift(intent, false);
    }

    private void playSvga(StringPair stringPair, GiftMessage intent, Runnable updateView) throws FileNotFoundException {
        FileInputStream inputStream = new FileInputStream(stringPair.second);
        // stringPair.first serves as the parser's cache key, and the true argument asks the parser
        // to close the stream after reading it.
        svgaParser.decodeFromInputStream(inputStream, stringPair.first, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                if (released) return;
                svgaView.setVisibility(View.VISIBLE);
                svgaView.setImageDrawable(new SVGADrawable(videoItem));
                svgaView.startAnimation();
                giftBarA.bindGift(intent, true);
            }

            @Override
            public void onError() {
                updateView.run();
            }
        }, true, null, null);
    }

    public void play(GiftMessage intent) {
        // Example: a gift with a non-empty resource and type 2 goes through enqueueOrPlay. The
        // same gift with type 3, or with an empty resource, goes straight to bar B.
        if (!TextUtils.isEmpty(intent.gift.resource) && (intent.gift.type == 1 || intent.gift.type == 2)) {
            enqueueOrPlay(intent);
        } else {
            scheduleGift(intent);
        }
    }

    public void release() {
        // The queues are cleared before the animations are cancelled, so any end callback
        // triggered by cancelling finds nothing left to start.
        released = true;
        pendingGifts.clear();
        queuedEffects.clear();

        lottieView.cancelAnimation();
        svgaView.stopAnimation(true);
        giftBarA.cancelAnimation();
        giftBarB.cancelAnimation();
    }

    private void playNextQueued() {
        if (queuedEffects.isEmpty()) {
            return;
        }
        showGiftBar(queuedEffects.remove(0));
    }
}
