/*
 * Holds emoji data shared across the app in static state: the pages built from an EmojiProvider, a
 * flat list of flagged emojis, and a bitmap cache keyed by emoji label. loadGroups decodes each
 * group's thumbnail and emoji images from assets on a background thread through loadEmoji, which
 * fills the cache and the list as it goes. setTextWithEmoji reads only the cache, turning
 * bracketed tokens in text into image spans, so it shows images only for labels already loaded.
 * Pages are appended while the loader runs, so callers of getGroups see whatever has been added so
 * far.
 */
package app.tordazo.common.face;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.LruCache;
import android.widget.EditText;
import android.widget.TextView;

import tordazo.app.base.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

    /**
     * Set once when the class is first loaded; loadEmoji reads resources and assets through it.
     */
    private static Context appContext;

    private static final int emojiSize = Emoji.DEFAULT_SIZE;
    /**
     * Only emojis loaded with the vip flag set end up here; group thumbnails are loaded with the
     * flag off and never do.
     */
    private static ArrayList<Emoji> allEmojis = new ArrayList<>();
    /**
     * With the default entry size an LruCache counts entries, so it keeps up to 1024 bitmaps and
     * drops the least recently used beyond that; an evicted label stops rendering in
     * setTextWithEmoji even though its Emoji still holds the bitmap.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<>(1024);
    private static ArrayList<EmojiPage> groups = new ArrayList<>();

    static {
        appContext = AppContext.getContext();
    }

    /**
     * dp与像素转换
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Linear search for the first page whose index equals group, then the first emoji on it whose
     * filter (its label) equals face; returns null if that page hasn't been added yet or nothing
     * matches.
     */
    public static Bitmap getBitmap(int group, String face) {
        for (int i = 0; i < groups.size(); i++) {
            EmojiPage page = groups.get(i);
            if (page.getPageIndex() == group) {
                ArrayList<Emoji> emojis = page.getEmojis();
                for (int j = 0; j < emojis.size(); j++) {
                    Emoji emoji = emojis.get(j);
                    if (emoji.getFilter().equals(face)) {
                        return emoji.getIcon();
                    }
                }
            }
        }
        return null;
    }

    public static ArrayList<EmojiPage> getGroups() {
        return groups;
    }

    public static Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    public static ArrayList<Emoji> getAllEmojis() {
        return allEmojis;
    }

    public static void setTextWithEmoji(final TextView tv, String source) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);

        // Matches a shortest non-empty run of non-whitespace inside square brackets; the whole
        // match, brackets included, is the cache key, so in "hi [ok]" the key "[ok]" covers
        // offsets 3 to 7.
        String regexEmotion = "\\[(\\S+?)\\]";

        Pattern patternEmotion = Pattern.compile(regexEmotion);
        Matcher matcherEmotion = patternEmotion.matcher(source);

        // 循环遍历
        while (matcherEmotion.find()) {
            // 获取匹配到的具体字符

            String key = matcherEmotion.group();
            // 利用表情名字获取到对应的图片
            Bitmap bitmap = EmojiManager.getCachedBitmap(key);
            // Tokens with no cached bitmap stay as plain text.
            if (bitmap != null) {
                EmojiSpan span = new EmojiSpan(AppContext.getContext(), bitmap, key);
                // 用这个span替换掉当前范围内的字符
                ssb.setSpan(span, matcherEmotion.start(), matcherEmotion.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            }
        }
        // The cursor offset is read before setText and restored afterwards for EditText; the
        // spanned text has the same length as the source, so the old offset still fits.
        int start = tv.getSelectionStart();
        tv.setText(ssb);
        if (tv instanceof EditText) {
            ((EditText) tv).setSelection(start);
        }

    }

    /**
     * Decodes one asset into an Emoji and caches it under label. A null decode still returns an
     * Emoji with no icon or filter set, any exception returns null, and the stream is closed in
     * every case.
     */
    private static Emoji loadEmoji(final String label, String face, boolean vip) {
        Emoji emoji = null;
        InputStream inputStream = null;
        try {
            emoji = new Emoji();
            Resources resources = appContext.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoded bitmap is scaled from the density given in inDensity to the screen's
            // densityDpi.
            options.inDensity = 480;
            options.inScreenDensity = resources.getDisplayMetrics().densityDpi;
            options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
            inputStream = appContext.getAssets().open(face);
            Bitmap bp = BitmapFactory.decodeStream(inputStream, new Rect(0, 0, emojiSize, emojiSize), options);
            String key = label;
            if (bp != null) {
                // A label loaded twice replaces the earlier cached bitmap, since the label is the
                // only key.
                bitmapCache.put(key, bp);
                emoji.setIcon(bp);
                emoji.setFilter(label);
                if (vip) {
                    allEmojis.add(emoji);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            emoji = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return emoji;
    }

    public static void loadGroups() {
        // Decoding runs off the calling thread: loadGroups returns at once and groups fills in
        // later, one page per provider group in provider order.
        Thread loader = new Thread() {

            @Override
            public void run() {
                EmojiProvider provider = EmojiProvider.create();
                // No provider or no group list leaves groups empty, and the panel then hides its
                // tab bar.
                if (provider == null) return;
                List<EmojiGroup> list = provider.getGroups();
                if (list == null) return;
                for (int i = 0; i < list.size(); i++) {
                    EmojiGroup emojiGroup = list.get(i);
                    EmojiPage page = new EmojiPage();
                    page.setPageIndex(emojiGroup.getType());
                    page.setLabel(emojiGroup.getName());
                    page.setRows(emojiGroup.getColumns());
                    page.setColumns(emojiGroup.getRows());
                    // The group's vip flag becomes the page's loaded flag, which the panel treats
                    // as whether the page has a delete cell.
                    page.setLoaded(emojiGroup.isVip());
                    Emoji thumb = loadEmoji(emojiGroup.getName(), emojiGroup.getIconPath(), false);
                    page.setThumbnail(thumb.getIcon());
                    page.setCompact(emojiGroup.isDownloadable());
                    ArrayList<EmojiAsset> list2 = emojiGroup.getEmojis();
                    ArrayList<Emoji> emojis = new ArrayList<>();
                    for (int j = 0; j < list2.size(); j++) {
                        EmojiAsset emojiAsset = list2.get(j);
                        Emoji emoji = loadEmoji(emojiAsset.getName(), emojiAsset.getPath(), emojiAsset.isNew());
                        emoji.setVip(emojiAsset.isNew());
                        emoji.setWidth(emojiAsset.getWidth());
                        emoji.setHeight(emojiAsset.getHeight());
                        emojis.add(emoji);
                    }
                    page.setEmojis(emojis);
                    groups.add(page);
                }
            }
        };
        loader.start();
    }
}
