package app.tordazo.ksong;

import app.tordazo.R;

import java.util.Arrays;
import java.util.List;

/**
 * Constants of the karaoke room.
 */
public class KSongConst {

    /**
     * The expressions a user can play on his seat. The name is what user.sendmsg.animate sends
     * and HammerMessage.content brings back to every seat view; the animation is the asset
     * svga/expression/&lt;name&gt;.svga, and the icon its still picture, shown in the picker and
     * when the animation cannot be played.
     */
    public enum Svga {
        Applause("applause", R.string.ksong_expression_applause, R.drawable.ksong_expression_applause),
        Cheer("cheer", R.string.ksong_expression_cheer, R.drawable.ksong_expression_cheer),
        Kiss("kiss", R.string.ksong_expression_kiss, R.drawable.ksong_expression_kiss),
        Laugh("laugh", R.string.ksong_expression_laugh, R.drawable.ksong_expression_laugh),
        Cry("cry", R.string.ksong_expression_cry, R.drawable.ksong_expression_cry),
        Love("love", R.string.ksong_expression_love, R.drawable.ksong_expression_love),
        Cool("cool", R.string.ksong_expression_cool, R.drawable.ksong_expression_cool),
        Flower("flower", R.string.ksong_expression_flower, R.drawable.ksong_expression_flower);

        private final String key;
        private final int displayName;
        private final int resId;

        Svga(String key, int displayName, int resId) {
            this.key = key;
            this.displayName = displayName;
            this.resId = resId;
        }

        public String getName() {
            return key;
        }

        public int getDisplayName() {
            return displayName;
        }

        public int getResId() {
            return resId;
        }

        public static List<Svga> getAll() {
            return Arrays.asList(values());
        }

        public static String getSvgaPath(String name) {
            return "svga/expression/" + name + ".svga";
        }

        /**
         * The still picture of the named expression, 0 for a name that is none of them.
         */
        public static int getSvgaResId(String name) {
            for (Svga svga : values()) {
                if (svga.key.equals(name)) {
                    return svga.resId;
                }
            }
            return 0;
        }
    }
}
