/*
 * Each subclass supplies its own view through getView and reports user picks through the shared
 * listener; the visibility setters are optional overrides.
 */
package app.tordazo.ksong.view;

import android.view.View;

import app.tordazo.ksong.KSongConst;

/**
 * k歌互动面板页面的基类
 *
 * */
public abstract class JoyPage {
    public interface JoyPageListener {
        /**
         * The SVGA page calls this with the picked effect; the game page's entries call the other
         * six.
         */
        void onSvgaSelected(KSongConst.Svga svga);
        void onWatermelonClick();
        void onKnockClick();
        void onGachaClick();
        void onMoraClick();
        void onDiceClick();
        void onDrawGuessClick();
    }

    public abstract View getView();

    // 控制部分入口的显示，默认不处理
    public void setKnockVisible(boolean visible) {

    }
    public void setGachaVisible(boolean visible) {

    }
}
