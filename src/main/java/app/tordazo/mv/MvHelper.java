/*
 * Static helpers for the MV recording flow. Recorded MVs are kept as a copied video file plus a
 * JSON list in preferences under "mv_local_data". Effect settings are kept under "mv_options".
 * Worker threads import or inspect video files and post results to the UI thread through weak
 * references, so a listener that has been collected gets nothing. LyricsData converts lyric rows
 * to and from a JSON form that stores singer segments as "{start,end}" strings. openByType routes
 * a song to a screen based on its musicType string.
 */
package app.tordazo.mv;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.KSongLrcRow;
import app.tordazo.ksong.view.KSongLrcLayout;
import app.tordazo.model.SongInfo;
import app.tordazo.search.SearchActivity;
import app.tordazo.user.UserManager;
import app.tordazo.util.FileUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import tordazo.app.base.AppContext;
import common.app.base.bean.BaseBean;

import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.PrefsUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MvHelper {

        /**
         * The copy and the list update run on the AsyncTask thread pool. The passed object itself
         * is changed, because params[0] is the same instance. On an IOException the stack trace is
         * printed and no toast is shown.
         */
        public static void saveLocal(MvRecordParams data) {
            AsyncTask<MvRecordParams, Void, Void> AsyncTask = new AsyncTask<MvRecordParams, Void, Void>() {
                @Override
                protected Void doInBackground(MvRecordParams... params) {
                    try {
                        MvRecordParams data = params[0];
                        // This timestamp both names the copied file and is the key that
                        // deleteLocal matches on.
                        data.saveMilliseconds = System.currentTimeMillis();
                        File localMvFile = FileUtils.localMvFile(data.saveMilliseconds);
                        data.saveLocalPath = localMvFile.getAbsolutePath();
                        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(data.videoPath));
                        FileUtils.copyStream(inputStream, localMvFile, true);

                        // Read, append and write back: the whole list is loaded, extended and
                        // serialized again.
                        List<MvRecordParams> catalogs = loadLocalList();
                        if (catalogs == null) catalogs = new ArrayList<>();
                        catalogs.add(data);
                        PrefsUtil.putString("mv_local_data", JSONUtil.toJson(catalogs));

                        ToastUtil.showToast(R.string.public_save_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            AsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }

        /**
         * Finds the first entry whose saveMilliseconds equals the given one, removes it and
         * deletes its file. The list is written back even when nothing matched.
         */
        public static void deleteLocal(MvRecordParams data) {
            List<MvRecordParams> catalogs = loadLocalList();
            if (catalogs == null || catalogs.isEmpty()) return;
            int index = 0;
            for (MvRecordParams catalog : catalogs) {
                if (catalog.saveMilliseconds == data.saveMilliseconds) {
                    // Breaking straight after remove is required: continuing the for-each after
                    // changing the list would throw ConcurrentModificationException.
                    catalogs.remove(index);
                    File file = new File(catalog.saveLocalPath);
                    file.delete();
                    break;
                }
                index++;
            }
            PrefsUtil.putString("mv_local_data", JSONUtil.toJson(catalogs));
        }

        public static void generateThumbnails(TXVideoEditer editer, TXVideoEditConstants.TXVideoInfo info, int count, WeakReference<TXVideoEditer.TXThumbnailListener> weakThumb) {
            long duration = info.duration;
            // For example, a duration of 30000 with a count of 10 gives 3000. The count must be
            // non-zero, or this division throws.
            int interval = (int) (duration / count);
            editer.setRenderRotation(0);
            // The cut range covers the whole video, from 0 to its full duration.
            editer.setCutFromTime(0, duration);
            // Each thumbnail is 100x100. The callback hops to the UI thread and only then
            // dereferences the weak listener.
            editer.getThumbnail(interval, 100, 100, false, (index, timeMs, bitmap) -> AppContext.getInstance().runOnUiThread(() -> {
                TXVideoEditer.TXThumbnailListener thumbnailListener = weakThumb.get();
                if (thumbnailListener != null)
                    thumbnailListener.onThumbnail(index, timeMs, bitmap);
            }));
        }

        public static MvRecordParams newCappellaItem() {
            MvRecordParams item = new MvRecordParams();
            item.recordType = 3;
            // 120 * 1000 = 120000, the same upper limit that VideoImportThread enforces on
            // imported durations.
            item.endPosition = 120 * 1000;
            item.name = AppContext.getInstance().getString(R.string.public_cappella);
            return item;
        }

        /**
         * Returns null, not an empty list, when nothing is stored; callers must check for null.
         */
        public static List<MvRecordParams> loadLocalList() {
            String local = PrefsUtil.getString("mv_local_data");
            if (TextUtils.isEmpty(local)) return null;
            return JSONUtil.fromJsonList(local, new TypeToken<List<MvRecordParams>>() {
            });
        }

        /**
         * Never returns null: missing data, or a parse that gives null, falls back to a fresh
         * MvOptions with its defaults.
         */
        public static MvOptions loadOptions() {
            String option = PrefsUtil.getString("mv_options");
            if (TextUtils.isEmpty(option)) return new MvOptions();
            MvOptions mvOptions = JSONUtil.fromJson(option, MvOptions.class);
            if (mvOptions == null) return new MvOptions();
            return mvOptions;
        }

        public static void saveOptions(MvOptions option) {
            PrefsUtil.putString("mv_options", JSONUtil.toJson(option));
        }

        /**
         * 获取 occlude.mp4 的文件路径
         */
        public static String getOccludePath() {
            return FileUtils.mvFile("occlude.mp4").getAbsolutePath();
        }

        /**
         * Copies the video at a content URI to FileUtils.mvEditPath() and then validates the copy.
         * It accepts a duration from 15000 to 120000 inclusive, and only if height is greater than
         * width. Any rejection deletes the copy. The callback's second argument is the path on
         * success, or a message on failure.
         */
        public static class VideoImportThread extends Thread {

            final Uri videoUri;
            final WeakReference<ImportCallback> weakCallback;

            public VideoImportThread(Uri uri, ImportCallback callback) {
                this.videoUri = uri;
                this.weakCallback = new WeakReference<>(callback);
            }

            @Override
            public void run() {
                ContentResolver resolver = AppContext.getInstance().getContentResolver();
                // try-with-resources closes the input stream on every path, including the early
                // returns.
                try (InputStream inputStream = resolver.openInputStream(videoUri)) {
                    String path = FileUtils.mvEditPath();
                    FileUtils.copyStream(inputStream, new File(path), false);

                    TXVideoEditConstants.TXVideoInfo videoFileInfo = TXVideoInfoReader.getInstance(AppContext.getInstance()).getVideoFileInfo(path);
                    if (videoFileInfo.duration < 15000) {
                        new File(path).delete();
                        notifyResult(false, AppContext.getInstance().getString(R.string.mv_lyrics_crop_min_prompt, 15));
                        return;
                    }
                    if (videoFileInfo.duration > 120000) {
                        new File(path).delete();
                        notifyResult(false, AppContext.getInstance().getString(R.string.mv_lyrics_crop_max_prompt, 120));
                        return;
                    }
                    // Landscape and square videos are rejected, so 1080x1920 passes while
                    // 1920x1080 and 1080x1080 fail.
                    if (videoFileInfo.height <= videoFileInfo.width) {
                        new File(path).delete();
                        notifyResult(false, AppContext.getInstance().getString(R.string.mv_local_size_invalid));
                        return;
                    }
                    notifyResult(true, path);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception message can be null, and it is passed on as the failure text.
                    notifyResult(false, e.getMessage());
                }
            }

            /**
             * The second parameter carries an error message when the flag is false.
             */
            private void notifyResult(boolean bool, String path) {
                AppContext.getInstance().runOnUiThread(() -> {
                    ImportCallback importCallback = weakCallback.get();
                    if (importCallback != null) importCallback.onImported(bool, path);
                });
            }

            public interface ImportCallback {
                void onImported(boolean success, String path);
            }

        }

        /**
         * Reads the video info on this worker thread and delivers it on the UI thread. The result
         * is stored in a field so the posted lambda can read it.
         */
        public static class VideoInfoThread extends Thread {

            final String path;
            final WeakReference<VideoInfoCallback> weakCallback;
            TXVideoEditConstants.TXVideoInfo videoInfo;

            public VideoInfoThread(String path, VideoInfoCallback callback) {
                this.path = path;
                this.weakCallback = new WeakReference<>(callback);
            }

            @Override
            public void run() {
                // Thread.run does nothing here, because this thread was built without a Runnable.
                super.run();
                videoInfo = TXVideoInfoReader.getInstance(AppContext.getInstance()).getVideoFileInfo(path);
                AppContext.getInstance().runOnUiThread(() -> {
                    VideoInfoCallback callback = weakCallback.get();
                    if (callback != null) callback.onVideoInfo(videoInfo);
                });
            }

            public interface VideoInfoCallback {

                void onVideoInfo(TXVideoEditConstants.TXVideoInfo info);
            }
        }

        /**
         * Serialized lyric record. start, end and total describe the timed span; creators and
         * chorusNames hold "{start,end}" segment strings. lrcs is a nested JSON string holding the
         * LrcLine list.
         */
        public static class LyricsData {
            @Expose
            @SerializedName("start")
            public int start;
            @Expose
            @SerializedName("end")
            public int end;
            @Expose
            @SerializedName("total")
            public int total;
            @Expose
            @SerializedName("creator")
            public List<String> creators;
            @Expose
            @SerializedName("creatorAvatar")
            public String creatorAvatar;
            @Expose
            @SerializedName("chorus")
            public List<String> chorusNames;
            @Expose
            @SerializedName("lrcs")
            public String lrcs;

            /**
             * start is taken from the second row (index 1), so the list needs at least two rows.
             * end comes from the last row, and total is end minus start. Rows in a run with equal
             * mine and chorus flags are merged into one segment. For example, A and B (mine, 1000
             * to 5000) followed by C (chorus, 5000 to 7000) give creators "{1000,5000}" and
             * chorusNames "{5000,7000}".
             */
            public static String buildLyricsJson(List<KSongLrcRow> lrcLines) {
                if (lrcLines == null || lrcLines.isEmpty()) return null;
                LyricsData lyricsData = new LyricsData();
                lyricsData.start = lrcLines.get(1).getStartTime();
                lyricsData.end = lrcLines.get(lrcLines.size() - 1).getEndTime();
                lyricsData.total = lyricsData.end - lyricsData.start;
                lyricsData.creators = new ArrayList<>();
                lyricsData.chorusNames = new ArrayList<>();
                lyricsData.creatorAvatar = UserManager.getInstance().getAvatarUrl();

                // consecutive rows with the same singer flags are merged into one segment
                LinkedList<KSongLrcRow> segmented = new LinkedList<>();
                List<LrcLine> lines = new ArrayList<>();
                for (KSongLrcRow lrcLine : lrcLines) {
                    // Rows flagged ready are left out of both lrcs and the segments.
                    if (lrcLine.ready) continue;
                    LrcLine lrcLine1 = new LrcLine(lrcLine.getStartTime(), lrcLine.getContent(), lrcLine.getDuration());
                    lines.add(lrcLine1);

                    // An other row closes the current segment and starts none itself, but its text
                    // is still kept in lines.
                    if (lrcLine.other) {
                        flushSegment(lyricsData, segmented);
                        continue;
                    }
                    if (segmented.isEmpty()) segmented.add(lrcLine);
                    else {
                        KSongLrcRow last = segmented.getLast();
                        if (last.mine == lrcLine.mine && last.chorus == lrcLine.chorus)
                            segmented.add(lrcLine);
                        else {
                            flushSegment(lyricsData, segmented);
                            segmented.add(lrcLine);
                        }
                    }
                }
                // Flushes the trailing segment, which no later row would close.
                flushSegment(lyricsData, segmented);
                // lrcs ends up as a string inside the outer JSON, so it is encoded twice.
                lyricsData.lrcs = JSONUtil.toJson(lines);
                return JSONUtil.toJson(lyricsData);
            }

            /**
             * The segment spans from the first row's start to the last row's end. It goes to
             * creators if the first row is mine, to chorusNames if it is chorus, and is dropped
             * otherwise. Clearing the list lets the caller reuse it.
             */
            private static void flushSegment(LyricsData data, LinkedList<KSongLrcRow> segmented) {
                if (segmented.isEmpty()) return;
                KSongLrcRow first = segmented.getFirst();
                int start = first.getStartTime();
                int end = segmented.size() == 1 ? first.getEndTime() : segmented.getLast().getEndTime();
                String seg = String.format(Locale.getDefault(), "{%d,%d}", start, end);
                if (first.mine) data.creators.add(seg);
                else if (first.chorus) data.chorusNames.add(seg);
                segmented.clear();
            }

            /**
             * Returns null when lrcs is empty.
             */
            public List<LrcLine> parseLrcLines() {
                if (TextUtils.isEmpty(lrcs)) return null;
                return JSONUtil.fromJsonList(lrcs, new TypeToken<List<LrcLine>>() {
                });
            }

            /**
             * Rebuilds display rows from lrcs and never returns null. A lead-in ready row is
             * inserted before the first line and before any line that starts more than
             * maxLineGapMs after the previous line's end. That lead-in starts leadInMs before the
             * line, which can be negative for an early first line.
             */
            public List<KSongLrcRow> toLyricLines() {
                List<KSongLrcRow> lyricLines = new ArrayList<>();
                List<LrcLine> lrcLines = parseLrcLines();
                if (lrcLines == null || lrcLines.isEmpty()) return lyricLines;
                LinkedList<KSongLrcLayout.ChorusPart> items = getLayoutItems();
                int prevEndTime = 0;
                for (int i = 0, lrcLinesSize = lrcLines.size(); i < lrcLinesSize; i++) {
                    LrcLine lrcLine = lrcLines.get(i);
                    if (i == 0 || lrcLine.time - prevEndTime > KSongLrcLayout.maxLineGapMs) {
                        KSongLrcRow line = new KSongLrcRow();
                        line.setTag("ready");
                        line.setStartTime(lrcLine.time - KSongLrcLayout.leadInMs);
                        line.setDuration(KSongLrcLayout.leadInMs);
                        line.ready = true;
                        lyricLines.add(line);
                    }
                    KSongLrcRow textLine = new KSongLrcRow();
                    textLine.setStartTime(lrcLine.time);
                    textLine.setDuration(lrcLine.totalTime);
                    textLine.setContent(lrcLine.content);
                    // The chorus parts, the rows built so far and the new row are passed together
                    // so the row can be matched against the stored segments.
                    KSongLrcLayout.applyChorusPart(new BaseBean(lrcLine.time, lrcLine.content, lrcLine.totalTime), items, lyricLines, textLine);
                    // Setting this after applyChorusPart means the row always ends with an empty
                    // prefix.
                    textLine.prefix = "";
                    lyricLines.add(textLine);
                    prevEndTime = lrcLine.getEndTime();
                }
                return lyricLines;
            }

            /**
             * Creator parts (flag true) and chorus parts (flag false) are merged into one list and
             * sorted by ChorusPart's own ordering.
             */
            private LinkedList<KSongLrcLayout.ChorusPart> getLayoutItems() {
                LinkedList<KSongLrcLayout.ChorusPart> items = new LinkedList<>();
                KSongLrcLayout.parseChorusParts(items, creators, true);
                KSongLrcLayout.parseChorusParts(items, chorusNames, false);
                Collections.sort(items);
                return items;
            }
        }

        public static class LrcLine {
            @Expose
            @SerializedName("time")
            public int time;
            @Expose
            @SerializedName("content")
            public String content;
            @Expose
            @SerializedName("totalTime")
            public int totalTime;

            public LrcLine(int time, String content, int totalTime) {
                this.time = time;
                this.content = content;
                this.totalTime = totalTime;
            }

            /**
             * For example, a time of 4000 and a totalTime of 2500 give 6500.
             */
            public int getEndTime() {
                return time + totalTime;
            }
        }

        /**
         * These field defaults are what loadOptions returns when nothing is stored.
         */
        public static class MvOptions {
            @Expose
            @SerializedName("filterIndex")
            public int filterIndex = 0;
            @Expose
            @SerializedName("filterPercent")
            public int filterPercent = 50;
            @Expose
            @SerializedName("beautyStyle")
            public int beautyStyle = 0;
            @Expose
            @SerializedName("beautyPercent")
            public int beautyPercent = 50;
            @Expose
            @SerializedName("reverb")
            public int reverb = 0;
            @Expose
            @SerializedName("micVolumePercent")
            public int micVolumePercent = 50;
            @Expose
            @SerializedName("bgVolumePercent")
            public int bgVolumePercent = 50;

        }

        /**
         * Record types 4 to 7 count as chorus; openByType uses 6 and 7, and newCappellaItem's 3 is
         * not a chorus type.
         */
        public static boolean isChorusType(int type) {
            return type == 4
                    || type == 5
                    || type == 6
                    || type == 7;
        }

        /**
         * Parses the full LyricsData only to read the avatar; empty input gives null.
         */
        public static String loadCreatorAvatar(String lyrics) {
            if(TextUtils.isEmpty(lyrics)) return null;
            return JSONUtil.fromJson(lyrics,LyricsData.class).creatorAvatar;
        }

        /**
         * Any text other than the solo string, chorus included, switches the view back to solo.
         * The icon is placed above the text.
         */
        public static void toggleRecordType(TextView tvRecordType) {
            String solo = tvRecordType.getContext().getString(R.string.public_solo);
            if (TextUtils.equals(tvRecordType.getText(), solo)) {
                tvRecordType.setText(R.string.public_chorus);
                tvRecordType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mv_record_type_chorus, 0, 0);
            } else {
                tvRecordType.setText(R.string.public_solo);
                tvRecordType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mv_record_type_solo, 0, 0);
            }
        }

    /**
     * Horizontal chorus types also pass the lyric URL and lyric info, while vertical ones pass
     * only the name, path and chorus URL. Any musicType not listed falls through to
     * MVLyricsActivity.
     */
    public static void openByType(Context context, SongInfo song) {
        if (context == null) return;
        switch (song.musicType) {
            case "MV_CHORUS_HOR_PLATE":
            case "MV_CHORUS_HOR_WORKS": {
                MvRecordParams params = new MvRecordParams();
                params.recordType = 6;
                params.name = song.name;
                params.mtvPath = song.path;
                params.lyricUrl = song.lyric;
                params.lyricInfo = song.lyricInfo;
                params.chorusUrl = song.chorusUrl;
                MTVRecordChorusHorActivity.launch(context, params);
                break;
            }
            case "MV_CHORUS_VER_PLATE":
            case "MV_CHORUS_VER_WORKS": {
                MvRecordParams params = new MvRecordParams();
                params.recordType = 7;
                params.name = song.name;
                params.mtvPath = song.path;
                params.chorusUrl = song.chorusUrl;
                MTVRecordChorusVerWorkActivity.launch(context, params);
                break;
            }
            case "MV_SOLO":
                SearchActivity.launchWithWords(context, 0, 2, song.name);
                break;
            case "MV":
                MVCutActivity.launch(context, song);
                break;
            default:
                MVLyricsActivity.start(context, song);
                break;
        }
    }

    /**
     * Matches exactly the six types that openByType handles with explicit cases; a null input
     * returns false.
     */
    public static boolean isMvType(String musicType) {
        return "MV".equals(musicType) ||
                "MV_SOLO".equals(musicType) ||
                "MV_CHORUS_HOR_PLATE".equals(musicType) ||
                "MV_CHORUS_HOR_WORKS".equals(musicType) ||
                "MV_CHORUS_VER_PLATE".equals(musicType) ||
                "MV_CHORUS_VER_WORKS".equals(musicType);
    }

    /**
     * Holds at most 8 entries, because the default sizeOf counts each entry as 1; the least
     * recently used entry is evicted first.
     */
    public static final LruCache<String, List<BaseBean>> cache = new LruCache<>(8);

}
