/*
 * Plays mount effects one at a time, each an animation file with a name bar that slides in.
 * enqueue plays an entry at once unless a Lottie or SVGA animation is running, in which case it
 * appends the entry to a pending list. playEntry looks the file up in the local database, then
 * uses the Lottie player for zip files or the SVGA player for svga files. When playback ends,
 * hideMount hides the views and playNext takes the oldest pending entry, or hides the root view
 * once the list is empty. A failed lookup, unknown type or load error also calls playNext, so one
 * bad entry does not block the rest.
 */
package app.tordazo.ksong.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.StringPair;
import app.tordazo.util.FileUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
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

public class MountEffectView {
    private View rootView;

    private View barView;
    private TextView nameText;
    private LottieAnimationView lottieView;
    private SVGAImageView svgaView;
    private SVGAParser svgaParser;

    /**
     * Entries waiting while an animation plays. In each entry, first is the effect file name and
     * second is the name shown on the bar.
     */
    private List<StringPair> pendingQueue = new ArrayList<>();

    /**
     * Added once in the constructor, this Lottie end hook moves the chain on to the next pending
     * entry.
     */
    private AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            hideMount();
        }
    };
    /**
     * hideMount runs from onFinished(); the other two callbacks do nothing.
     */
    private SVGACallback svgaCallback = new SVGACallback(){
        @Override
        public void onFinished() {
            hideMount();
        }

        @Override
        public void onStep(int frameIndex, double percentage) {
        }

        @Override
        public void onRepeat() {
        }
    };


    public MountEffectView(View rootView) {
        this.rootView = rootView;
        barView = rootView.findViewById(R.id.ksong_mount_bar);
        nameText = (TextView) rootView.findViewById(R.id.ksong_mount_bar_name);
        lottieView = (LottieAnimationView) rootView.findViewById(R.id.ksong_mount_lottie);
        // Zero repeats here, and one SVGA loop below, make each effect play once, so the end
        // callbacks fire and the queue advances.
        lottieView.setRepeatCount(0);
        lottieView.addAnimatorListener(hideListener);
        svgaView = (SVGAImageView)rootView.findViewById(R.id.ksong_mount_svga);
        svgaView.setLoops(1);
        svgaView.setCallback(svgaCallback);
        svgaParser = SVGAParser.Companion.shareParser();
    }

    /**
     * clearAnimation drops the bar's kept slide-in position before hiding it, so the next showName
     * starts off-screen again.
     */
    private void hideMount() {
        barView.clearAnimation();
        barView.setVisibility(View.GONE);
        lottieView.setVisibility(View.GONE);
        svgaView.setVisibility(View.GONE);
        playNext();
    }

    private void playNext() {
        if (pendingQueue.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // remove(0) takes the oldest entry, which gives first-in, first-out order.
        playEntry(pendingQueue.remove(0));
    }

    private void playEntry(StringPair info) {
        rootView.setVisibility(View.VISIBLE);
        // The database key is the file name without its extension, so "rocket.zip" looks up
        // "rocket". The returned record's second value is the path that gets opened, and its first
        // is the cache key.
        app.tordazo.model.StringPair mount = TordazoDataBase.getInstance().lottieDao().findById(FileUtils.getFileNameWithoutExt(info.first));
        if (mount == null) {
            playNext();
            return;
        }
        // Zip is checked before svga, and a file that matches neither is skipped.
        if (KSongHelper.isZipFile(info.first)) {
            playLottie(mount, info.second);
            return;
        }

        if (KSongHelper.isSvgaFile(info.first)) {
            playSvga(mount, info.second);
            return;
        }
        playNext();
    }

    private void showName(String name) {
        barView.setVisibility(View.VISIBLE);
        nameText.setText(name);

        // The bar starts one full width to its left (-1 relative to itself) and ends at its
        // laid-out position. fillAfter keeps it there once the 500 ms run ends.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        animation.setFillAfter(true);
        barView.startAnimation(animation);
    }

    private void playLottie(app.tordazo.model.StringPair file, String name) {
        try {
            // file.first, the effect's id, is the Lottie cache key. A missing file skips to the next entry, so the
            // queue does not stall.
            LottieTask<LottieComposition> task = LottieCompositionFactory.fromZipStream(new ZipInputStream(new FileInputStream(file.second)), file.first);
            task.addListener(result -> {
                lottieView.setVisibility(View.VISIBLE);
                lottieView.setComposition(result);
                lottieView.playAnimation();
                showName(name);
            });
            task.addFailureListener(error -> {
                error.printStackTrace();
                playNext();
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            playNext();
        }
    }

    private void playSvga(app.tordazo.model.StringPair file, String name) {
        try {
            // The decoded animation is shown only on success. onError skips to the next entry, the
            // same as a missing file does.
            svgaParser.decodeFromInputStream(new FileInputStream(file.second), file.first, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    svgaView.setVisibility(View.VISIBLE);
                    svgaView.setImageDrawable(new SVGADrawable(videoItem));
                    svgaView.startAnimation();
                    showName(name);
                }

                @Override
                public void onError() {
                    playNext();
                }
            }, true, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            playNext();
        }
    }

    /**
     * Entries with no file name are dropped. The busy check only sees animations that are already
     * running.
     */
    public void enqueue(StringPair info) {
        if (info == null || TextUtils.isEmpty(info.first)) {
            return;
        }

        if (lottieView.isAnimating() || svgaView.isAnimating()) {
            pendingQueue.add(info);
            return;
        }

        playEntry(info);
    }

    /**
     * The pending list is emptied first, so if stopping fires an end callback, playNext finds
     * nothing and hides the root view.
     */
    public void clear() {
        pendingQueue.clear();

        barView.clearAnimation();
        lottieView.cancelAnimation();
        svgaView.stopAnimation();
    }
}
