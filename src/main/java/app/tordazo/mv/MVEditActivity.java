/*
 * Previews a recorded MV video through a TXVideoEditer and, in MTV mode (recordType 3), lets the
 * user place text subtitle bubbles on a scrollable thumbnail timeline before publishing. onCreate
 * decodes MvRecordParams from the intent data and starts VideoInfoThread. parseListener then
 * builds the editor, starts playback and requests thumbnails, and onPreviewProgress drives the
 * progress bar, the timeline scroll and the chorus lyrics. playState, scrollOffset, currentTimeUs
 * and seekTimeUs are shared between the playback callbacks, the scroll listener and rangeCallback.
 * Bubble index i is expected to match layer i in bubbleContainer, data item i in bubbleTextAdapter
 * and child i in rangeLayout. Publishing first generates a new video through the editor when any
 * bubble exists.
 */
package app.tordazo.mv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.common.dialog.ProgressDialog;
import app.tordazo.ksong.view.KSongLrcLayout;
import app.tordazo.ksong.view.KSongLrcView;
import app.tordazo.mv.dialog.ColorDialog;
import app.tordazo.mv.widget.MTVEditFrameView;
import app.tordazo.mv.widget.range.RangeCallback;
import app.tordazo.mv.widget.range.RangeView;
import app.tordazo.mv.widget.bubbleview.BubbleAddListener;
import app.tordazo.mv.widget.bubbleview.BubbleParams;
import app.tordazo.mv.widget.bubbleview.BubbleView;
import app.tordazo.mv.widget.floatlayer.FloatLayerListener;
import app.tordazo.mv.widget.floatlayer.FloatLayerView;
import app.tordazo.mv.widget.floatlayer.FloatLayerViewGroup;
import app.tordazo.util.FileUtils;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * MV编辑/预览
 */
public class MVEditActivity extends BaseActivity implements View.OnClickListener, TXVideoEditer.TXVideoPreviewListener, TXVideoEditer.TXThumbnailListener
        , FloatLayerViewGroup.OnLayerChangeListener, TXVideoEditer.TXVideoGenerateListener {

    /**
     * Request code for MVPublishActivity; onActivityResult finishes this screen only when that
     * request returns RESULT_OK.
     */
    private static final int REQUEST_CODE_PUBLISH = 120;

    /*** 播放状态：0、4 未播放，1、2 播放中，3 暂停，6 seek后等待播放*/
    private int playState = 0;

    /**
     * Decoded from the intent in onCreate and mutated in place (duration, videoPath, coverPath,
     * type, direction) before being handed to the publish or record screens.
     */
    private MvRecordParams params;

    /**
     * When true, the re-sing and save buttons are hidden and back exits without a confirmation
     * dialog.
     */
    private boolean fromLocal;
    /*** 合成后的视频路径*/
    private String generatedPath;

    /**
     * Null until parseListener receives the parsed info; togglePlayback, the scroll listener,
     * rangeCallback and onColorConfirmed return early while it is null.
     */
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    /**
     * Created in parseListener once the video info is known, and released in onDestroy after its
     * listeners are cleared.
     */
    private TXVideoEditer videoEditer;
    /**
     * Non-null only while a generation is running; showProgressDialog replaces any old instance.
     */
    private ProgressDialog progressDialog;

    /*** 屏幕下方的进度布局*/
    private View progressLayout;
    /*** MV影像的进度*/
    private ProgressBar progressBar;
    /**
     * Shows "elapsed/total", built by updateProgress with DateUtils.formatElapsedTime.
     */
    private TextView timeText;
    /*** 拍摄类型名称文字：独唱/合唱，仅MV模式使用*/
    private TextView typeText;
    /*** 字幕按钮，仅MV模式使用*/
    private View captionButton;
    private ImageView playButton;
    /*** 字幕布局，只有MV模式有value*/
    private View bubbleLayout;

    private KSongLrcView lyricsView;
    private MvHelper.LyricsData lyricsInfo;
    /**
     * Whole second of the last preview callback; null forces the first callback through, so lyrics
     * are re-rendered at most once per second change.
     */
    private Integer lastLyricsSecond;
    /*** 字幕区域容器*/
    private FloatLayerViewGroup bubbleContainer;
    /*** 画面缩略图区域容器*/
    private BaseListRecyclerView bubbleThumbnailRecycler;
    /**
     * Holds one RangeView per bubble, in the same order as the layers in bubbleContainer; only the
     * selected one is visible.
     */
    private ViewGroup rangeLayout;
    /*** 字幕导航*/
    private BaseListRecyclerView bubbleTextRecycler;

    /**
     * Built lazily on the first click of the "add" header row, then reused for later adds.
     */
    private ColorDialog addBubbleDialog;
    private BubbleTextAdapter bubbleTextAdapter;
    private ThumbnailAdapter thumbnailAdapter;

    /*** 进度条每次都是进行seek，这里保存当前seek之后预览的时间*/
    private long seekTimeUs;
    /*** 当前视频指示器所在的实际时间*/
    private long currentTimeUs;

    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL on the thumbnail timeline, so scroll events
     * caused by the finger trigger seeks.
     */
    private boolean touching;
    /**
     * Set through rangeCallback.setSeekPending and consumed by the next onScrolled, which makes
     * exactly one programmatic scroll seek.
     */
    private boolean seekPending;
    /*** 首次编辑后默认添加一个字幕，标记下一个字幕的开始时间,字幕持续2s*/
    private long nextBubbleStartUs = 0;
    /*** 首次编辑后默认添加一个字幕，标记下一个字幕的结束时间*/
    private long nextBubbleEndUs = 2000;

    /**
     * Horizontal scroll position of the thumbnail timeline in pixels, kept by summing every dx in
     * onScrolled rather than read from the RecyclerView.
     */
    private float scrollOffset;
    /**
     * Last scroll state seen by onScrollStateChanged; SETTLING means a fling is moving the
     * timeline, so onScrolled seeks.
     */
    private int scrollState;

    /**
     * Index of the selected bubble, or -1 when none is selected; read by the adapter to highlight
     * its row.
     */
    private int selectedBubbleIndex = -1;

    /**
     * Only this record type shows the caption button, the solo/chorus label and the thumbnail
     * timeline.
     */
    private boolean isMtvMode() {
        return params.recordType == 3;
    }

    /*** 混声将歌词存入了mv对象*/
    private boolean hasChorusLyrics() {
        return !TextUtils.isEmpty(params.lyricInfo);
    }

    /**
     * Runs when VideoInfoThread finishes; a null result means parsing failed, and the screen shows
     * a toast and closes.
     */
    private final MvHelper.VideoInfoThread.VideoInfoCallback parseListener = info -> {
        if (isActivityGone()) return;
        if (info == null) {
            ToastUtil.showToast(R.string.mv_parse_fail);
            finish();
            return;
        }
        // Stores the duration back into params so the publish screen receives it with the rest of
        // the record data.
        progressLayout.setVisibility(View.GONE);
        videoInfo = info;
        params.duration = info.duration;
        FrameLayout previewLayout = findViewById(R.id.mv_record_edit_layout);
        // Only the MTV frame layout is told the video's aspect ratio, e.g. 720x1280 gives 0.5625.
        if (previewLayout instanceof MTVEditFrameView) {
            ((MTVEditFrameView) previewLayout).setAspectRatio(videoInfo.width * 1.0f / videoInfo.height);
        }
        TXVideoEditConstants.TXPreviewParam previewParam = new TXVideoEditConstants.TXPreviewParam();
        previewParam.videoView = previewLayout;
        previewParam.renderMode = 2;
        videoEditer = new TXVideoEditer(this.getApplicationContext());
        videoEditer.setVideoPath(params.videoPath);
        videoEditer.initWithPreview(previewParam);
        videoEditer.setTXVideoPreviewListener(this);
        // playState is still 0 here, so this starts playback from time 0.
        togglePlayback();

        // 提取缩略图片
        if (isMtvMode()) {
            // Thumbnails are requested at an interval of 2000, and the activity is passed only
            // through a weak reference; results arrive in onThumbnail.
            MvHelper.generateThumbnails(videoEditer, videoInfo, 2000, new WeakReference<>(this));
        }
    };

    /**
     * Serialises params to JSON and carries it as the intent data URI; onCreate reads it back with
     * getDataString.
     */
    public static void start(Context context, MvRecordParams params, boolean fromLocal) {
        Intent intent = new Intent(context, MVEditActivity.class);
        intent.setData(Uri.parse(JSONUtil.toJson(params)));
        intent.putExtra("key_from_local_mv", fromLocal);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_PUBLISH == requestCode && RESULT_OK == resultCode) {
            // 发布成功，结束页面
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromLocal) {
            // 本地草稿进入，不需要确认
            finish();
        } else {
            // Leaving a fresh recording needs confirmation, because unsaved work is lost; cancel
            // only closes the dialog.
            new AlertDialog.Builder(this, 5)
                    .setMessage(R.string.mv_edit_exit_msg)
                    .setPositiveButton(R.string.public_confirm, (dialog, which) -> {
                        finish();
                    })
                    .setNegativeButton(R.string.public_cancel, (dialog, which) -> {
                    }).create().show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_record_back) {
            onBackPressed();
        } else if (id == R.id.mv_button) {
            togglePlayback();
        } else if (id == R.id.mv_record_resing) {
            reRecord();
        } else if (id == R.id.mv_record_caption) {
            // The caption button toggles the caption panel and the bubble overlay together, keyed
            // on the panel's current visibility.
            boolean showing = bubbleLayout.getVisibility() == View.VISIBLE;
            bubbleLayout.setVisibility(showing ? View.GONE : View.VISIBLE);
            bubbleContainer.setVisibility(showing ? View.GONE : View.VISIBLE);
        } else if (id == R.id.mv_record_type) {
            MvHelper.toggleRecordType(typeText);
        } else if (id == R.id.mv_record_publish) {
            publish();
        } else if (id == R.id.mv_record_save) {
            // Saves the record as a local draft, then leaves without publishing.
            MvHelper.saveLocal(params);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = JSONUtil.fromJson(getIntent().getDataString(), MvRecordParams.class);
        fromLocal = getIntent().getBooleanExtra("key_from_local_mv", false);

        // Chorus types use the MTV layout; every other type uses the plain layout, whose container
        // is also attached to AppContext.
        if (MvHelper.isChorusType(params.recordType)) {
            setContentView(R.layout.mv_edit_mtv_activity);
        } else {
            setContentView(R.layout.mv_edit_activity);
            AppContext.getInstance().attach(findViewById(R.id.mv_record_container));
        }
        findViewById(R.id.mv_record_camera).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.mv_record_title)).setText(params.name);

        Resources resources = getResources();
        findViewById(R.id.mv_record_back).setOnClickListener(this);
        progressBar = findViewById(R.id.mv_record_progress_bar);
        timeText = findViewById(R.id.mv_record_progress_text);
        playButton = findViewById(R.id.mv_button);
        playButton.setOnClickListener(this);
        View resingButton = findViewById(R.id.mv_record_resing);
        resingButton.setOnClickListener(this);
        // Re-sing and save make no sense for a draft opened from local storage, so they are hidden
        // in that case.
        resingButton.setVisibility(fromLocal ? View.GONE : View.VISIBLE);
        findViewById(R.id.mv_record_publish).setOnClickListener(this);
        View saveButton = findViewById(R.id.mv_record_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(fromLocal ? View.GONE : View.VISIBLE);

        boolean isMtvMode = isMtvMode();
        captionButton = findViewById(R.id.mv_record_caption);
        captionButton.setOnClickListener(this);
        captionButton.setVisibility(isMtvMode ? View.VISIBLE : View.GONE);
        typeText = findViewById(R.id.mv_record_type);
        typeText.setOnClickListener(this);
        typeText.setVisibility(isMtvMode ? View.VISIBLE : View.GONE);

        // 字幕相关
        int windowWidth = resources.getDisplayMetrics().widthPixels;
        bubbleLayout = findViewById(R.id.mv_bubble_layout);
        bubbleContainer = findViewById(R.id.mv_edit_bubble_container);
        // 设置图层选中监听
        bubbleContainer.setOnItemClickListener(this);
        bubbleContainer.setDragEnabled(true);
        bubbleContainer.setScaleEnabled(true);
        bubbleThumbnailRecycler = findViewById(R.id.mv_bubble_thumbnail_recycler);
        bubbleThumbnailRecycler.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Half-screen padding on both sides means that at scroll offset 0 the first thumbnail
        // starts at the screen centre; e.g. a 1080 px screen gives 540 px on each side, so the
        // centre line marks the current time.
        bubbleThumbnailRecycler.setPadding(windowWidth / 2, 0, windowWidth / 2, 0);
        thumbnailAdapter = new ThumbnailAdapter();
        bubbleThumbnailRecycler.setAdapter(thumbnailAdapter);

        bubbleThumbnailRecycler.setOnTouchListener(thumbnailTouchListener);
        bubbleThumbnailRecycler.addOnScrollListener(bubbleScrollListener);
        rangeLayout = findViewById(R.id.mv_bubble_range_layout);
        bubbleTextRecycler = findViewById(R.id.mv_bubble_text_recycler);
        bubbleTextRecycler.setOrientation(LinearLayoutManager.HORIZONTAL);
        bubbleTextAdapter = new BubbleTextAdapter();
        bubbleTextRecycler.setAdapter(bubbleTextAdapter);

        // 合唱歌词
        lyricsView = findViewById(R.id.mv_record_lyrics);
        // Lyrics are shown only when the record carries chorus lyric JSON, rendered as five rows
        // in the chorus colours.
        if (hasChorusLyrics()) {
            lyricsInfo = JSONUtil.fromJson(params.lyricInfo, MvHelper.LyricsData.class);
            lyricsView.setVisibility(View.VISIBLE);
            lyricsView.setIcons(lyricsInfo.creatorAvatar, params.recordType);
            lyricsView.setColors(resources.getColor(R.color.mv_lyrics_chorus_mine),
                    resources.getColor(R.color.mv_lyrics_chorus_other),
                    resources.getColor(R.color.mv_lyrics_chorus_all));
            lyricsView.setDisplayRowCount(5);
            lyricsView.setLrcRows(lyricsInfo.toLyricLines());
        }

        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Everything that needs videoInfo, including creating the editor, waits for parseListener.
        new MvHelper.VideoInfoThread(params.videoPath, parseListener).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are detached before release, so no preview or generation callbacks reach a
        // destroyed activity.
        if (videoEditer != null) {
            videoEditer.setTXVideoPreviewListener(null);
            videoEditer.setVideoGenerateListener(null);
            videoEditer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only in states 1 and 2, which leaves playState at 3 for onResume.
        pausePreviewIfPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes whenever playState is 3, whether the pause came from onPause or from the play
        // button.
        resumeIfPaused();
    }

    @Override
    public void onPreviewProgress(int time) {
        // The editor reports time that is divided by 1000 here to get the milliseconds used by
        // updateProgress and the lyrics.
        int currentMs = time / 1000;
        updateProgress(currentMs);

        // 移动缩略图
        if (isMtvMode()) {
            // The timeline follows playback only while playing (states 1 and 2), not while waiting
            // after a seek (state 6).
            if (playState == 1 || playState == 2) {
                rangeCallback.scrollToTime(currentMs);
            }
        }

        int second = currentMs / 1000;
        if (lastLyricsSecond == null || second != lastLyricsSecond) {
            lastLyricsSecond = second;
            // 渲染歌词
            if (hasChorusLyrics()) {
                // Maps video time to lyric time by offsetting from the lyric start minus the
                // lead-in; e.g. start 20000 and currentMs 5000 give 25000 minus
                // KSongLrcLayout.leadInMs.
                int currentTime = lyricsInfo.start - KSongLrcLayout.leadInMs + currentMs;
                lyricsView.updateCurrentLine(currentTime, false);
            }
        }
    }

    @Override
    public void onThumbnail(int index, long timeUs, Bitmap bitmap) {
        if (isActivityGone()) return;
        thumbnailAdapter.insertItem(index, new ThumbnailFrame(timeUs, bitmap));
    }

    @Override
    public void onLayerSelected(FloatLayerView itemView, int action, final int position) {
        selectBubble(position);
    }

    @Override
    public void onLayerMoved(FloatLayerView itemView, int action, final int position) {
        BubbleParams params = ((BubbleView) itemView).getBubbleParams();
        if (params == null) return;
        showBubbleTextDialog(params.text);
        selectBubble(position);
    }

    @Override
    public void onPreviewFinished() {
        playState = 0;
        playButton.setImageResource(R.drawable.mv_record_resume);
        updateProgress(0);
        // 播放结束后从头播放
        togglePlayback();
    }

    @Override
    public void onGenerateProgress(float progress) {
        // Converts the editor's fraction to a truncated percent, e.g. 0.456 becomes 45.
        updateGenerateProgress((int) (progress * 100));
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        // The dialog is dismissed and the listener detached whatever the result, so a later
        // publish starts a fresh generation.
        dismissProgressDialog();
        videoEditer.cancel();
        videoEditer.setVideoGenerateListener(null);

        if (result.retCode != TXVideoEditConstants.GENERATE_RESULT_OK) {
            ToastUtil.showToast("retCode: " + result.retCode + " ,descMsg" + result.descMsg);
        } else {
            // On success the generated file replaces the original path, so the publish screen
            // receives the video with subtitles burned in.
            params.videoPath = generatedPath;
            MVPublishActivity.start(this, params, REQUEST_CODE_PUBLISH);
        }
    }

    /**
     * Leaves the editor showing the frame at timeUs in state 6, so the next togglePlayback starts
     * from there instead of from 0.
     */
    private void seekTo(long timeUs) {
        pausePreviewIfPlaying();
        seekTimeUs = timeUs;
        videoEditer.previewAtTime(seekTimeUs);
        playState = 6;
    }

    private void togglePlayback() {
        // Before parseListener runs there is no editor, so this does nothing.
        if (videoInfo == null) return;
        if (playState == 0 || playState == 4) {
            // 从头开始播放
            playButton.setImageResource(R.drawable.mv_record_pause);
            videoEditer.startPlayFromTime(0, videoInfo.duration);
            playState = 1;
        } else if (playState == 1 || playState == 2) {
            // 暂停播放
            playButton.setImageResource(R.drawable.mv_record_resume);
            videoEditer.pausePlay();
            playState = 3;
        } else if (playState == 3) {
            // 恢复播放
            playButton.setImageResource(R.drawable.mv_record_pause);
            videoEditer.resumePlay();
            playState = 2;
        } else if (playState == 6) {
            // 从seek的位置开始播放
            playButton.setImageResource(R.drawable.mv_record_pause);
            // A seek at or past the end restarts from 0, e.g. duration 60000 with seekTimeUs 60000
            // starts at 0.
            if (seekTimeUs >= videoInfo.duration) {
                seekTimeUs = 0;
            }
            videoEditer.startPlayFromTime(seekTimeUs, videoInfo.duration);
            playState = 1;
        } else {
            Logger.debug("MVEdit support playState: " + playState);
        }
    }

    private void pausePreviewIfPlaying() {
        if (playState == 1 || playState == 2) {
            // 视频播放中，暂停
            togglePlayback();
        }
    }

    private void resumeIfPaused() {
        if (playState == 3) {
            // 视频暂停中，恢复
            togglePlayback();
        }
    }

    /**
     * 按录制类型返回对应的录制页重新录制
     */
    private void reRecord() {
        // The old media paths are cleared so the record screen produces new ones; type 3 starts
        // from a fresh a-cappella item instead of these params, and any unknown type opens nothing
        // but still closes this screen.
        params.coverPath = null;
        params.videoPath = null;
        switch (params.recordType) {
            case 1:
            case 2:
                MVRecordActivity.start(this, params);
                break;
            case 3:
                MVRecordActivity.start(this, MvHelper.newCappellaItem());
                break;
            case 4:
                MTVRecordChorusVerPlateActivity.launch(this, params);
                break;
            case 5:
                MTVRecordSoloActivity.launch(this, params);
                break;
            case 6:
                MTVRecordChorusHorActivity.launch(this, params);
                break;
            case 7:
                MTVRecordChorusVerWorkActivity.launch(this, params);
                break;
            default:
                break;
        }

        finish();
    }

    private void publish() {
        // A negative step means an unknown record type, and nothing is published.
        int recordType = getPublishStep();
        if (recordType < 0) return;
        params.type = recordType;

        // 有字幕时先合成新视频
        if (bubbleContainer.getChildCount() > 0) {
            if (!TextUtils.isEmpty(generatedPath)) {
                File file = new File(generatedPath);
                file.delete();
            }
            generatedPath = FileUtils.mvEditPath();

            showProgressDialog();
            // 添加字幕
            videoEditer.setVideoGenerateListener(this);
            videoEditer.generateVideo(3, generatedPath);
        } else {
            // Without bubbles the original video is published unchanged.
            MVPublishActivity.start(this, params, REQUEST_CODE_PUBLISH);
        }
    }

    private void updateProgress(long currentTimeMs) {
        // Expects a non-zero duration, since the long division by total would throw
        // ArithmeticException on zero. Example: 15000 ms of 60000 gives progress 25 and text
        // "00:15/01:00".
        long total = videoInfo.duration;
        progressBar.setProgress((int) (currentTimeMs * 100 / total));
        String text = DateUtils.formatElapsedTime(currentTimeMs / 1000)
                + "/" + DateUtils.formatElapsedTime(total / 1000);
        timeText.setText(text);
    }

    private void updateGenerateProgress(int percent) {
        // Progress that arrives after the dialog is gone is ignored.
        if (progressDialog == null) return;
        progressDialog.setProgress(percent);
    }

    /**
     * 将添加的字幕同步到播放器
     */
    private void updateSubtitles() {
        // Rebuilds the whole subtitle list from the layers in container order, with each layer's
        // rotated bitmap, position, width and time range, and replaces the editor's list. Callers
        // invoke it after every add, edit, delete, drag or range change.
        List<TXVideoEditConstants.TXSubtitle> list = new ArrayList<>();
        for (int i = 0; i < bubbleContainer.getChildCount(); i++) {
            BubbleView view = (BubbleView) bubbleContainer.getLayer(i);
            TXVideoEditConstants.TXSubtitle subtitle = new TXVideoEditConstants.TXSubtitle();
            subtitle.titleImage = view.getRotateBitmap();
            TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
            rect.x = view.getImageX();
            rect.y = view.getImageY();
            Logger.debug("addSubtitlesIntoVideo, subTitle x y = " + rect.x + "," + rect.y);
            rect.width = view.getImageWidth();
            subtitle.frame = rect;
            subtitle.startTime = view.getStartTime();
            subtitle.endTime = view.getEndTime();
            list.add(subtitle);
        }
        videoEditer.setSubtitleList(list);
    }

    private float getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Full timeline length in pixels is the thumbnail count times the item size, e.g. 30 × 60 px =
     * 1800 px; it grows while thumbnails are still loading.
     */
    private float getTimelineWidth() {
        int thumbnailItemSize = getResources().getDimensionPixelSize(R.dimen.mv_thumbnail_size);
        return thumbnailAdapter.getItemCount() * thumbnailItemSize;
    }

    /*** 时间轴滑动监听*/
    private final RecyclerView.OnScrollListener bubbleScrollListener = new RecyclerView.OnScrollListener() {
        // Converts the accumulated offset into a time, e.g. offset 900 of 1800 px with duration
        // 60000 gives 30000. It seeks only for finger drags, a pending one-shot request or a
        // fling, so the scrolls that onPreviewProgress makes during playback don't pause it.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (videoInfo == null) return;
            scrollOffset += dx;
            long currentTimeUs = (long) (scrollOffset / getTimelineWidth() * videoInfo.duration);
            if (touching || seekPending || scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                seekPending = false;
                seekTo(currentTimeUs);
            }
            MVEditActivity.this.currentTimeUs = currentTimeUs;

            int childCount = rangeLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((RangeView) rangeLayout.getChildAt(i)).refreshPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                seekTo(currentTimeUs);
                // 停止滑动时刷新轴的数据
                int childCount = rangeLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((RangeView) rangeLayout.getChildAt(i)).refreshPosition();
                }
            }
            // Stored after handling, so onScrolled sees SETTLING for the whole fling.
            scrollState = newState;
        }
    };


    /*** 记录是否正在手动拖动时间轴*/
    private final View.OnTouchListener thumbnailTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
            // Returning false lets the RecyclerView still handle the touch and scroll; this
            // listener only records contact.
            return false;
        }
    };

    /*** 轴的左右游标的移动，通过左右游标移动来调整字幕*/
    private final RangeView.DurationChangeListener rangeChangeListener = (startTimeUs, durationUs) -> {
        BubbleView bubbleView = (BubbleView) bubbleContainer.getSelectedLayerOperationView();
        if (bubbleView != null) {
            bubbleView.setTimeRange(startTimeUs, startTimeUs + durationUs);
        }
        updateSubtitles();
    };

    /**
     * Converts between time and timeline pixels with the ratio time / duration ×
     * getTimelineWidth(), and lets each RangeView place itself relative to the current scroll.
     */
    private final RangeCallback rangeCallback = new RangeCallback() {
        @Override
        public void scrollToTime(long timeUs) {
            if (videoInfo == null) return;
            currentTimeUs = timeUs;
            // 当前时间占时间轴的位置
            float pointer = (currentTimeUs * 1.0f / videoInfo.duration) * getTimelineWidth();
            float left = pointer - scrollOffset;
            bubbleThumbnailRecycler.scrollBy((int) left, 0);
        }

        @Override
        public long offsetToTime(float x) {
            if (videoInfo == null) return 0;
            /*** 这个左右偏移需要是时间轴的宽度，而不是时间轴中显示缩略图控件的宽度*/
            return (long) ((x / getTimelineWidth()) * videoInfo.duration);
        }

        @Override
        public int timeToOffset(long time) {
            if (videoInfo == null) return 0;
            float rate = time * 1.0f / videoInfo.duration;
            return (int) (rate * getTimelineWidth());
        }

        @Override
        public int getScrollDistance(RangeView view) {
            // 游标起点相对当前滚动位置的距离，中心线位置 = width / 2 - itemWidth
            float sl = getScreenWidth() / 2f - view.getStartView().getMeasuredWidth() + timeToOffset(view.getStartTimeUs());
            return (int) (sl - scrollOffset);
        }

        @Override
        public RangeView getRangeView(int position) {
            if (position < 0) return null;
            int count = rangeLayout.getChildCount();
            if (count == 0 || position >= count) return null;
            return (RangeView) rangeLayout.getChildAt(position);
        }

        @Override
        public void setSeekPending(boolean seek) {
            seekPending = seek;
        }

        @Override
        public void addRangeView(RangeView view) {
            if (view == null) return;
            rangeLayout.addView(view);
            // 布局完成后刷新位置
            view.post(view::refreshPosition);
        }
    };

    /**
     * Deselects the previous range view, selects the new one, refreshes both adapter rows, and
     * leaves only the selected axis visible; -1 hides every axis.
     */
    private void selectBubble(final int position) {
        int last = selectedBubbleIndex;
        RangeView lastView = rangeCallback.getRangeView(last);
        if (lastView != null) lastView.deselect();
        RangeView currentView = rangeCallback.getRangeView(position);
        if (currentView != null) {
            currentView.select();
        }
        selectedBubbleIndex = position;
        // selectedBubbleIndex is updated first, so refreshSelection redraws the old row as normal
        // and the new row as highlighted.
        bubbleTextAdapter.refreshSelection(last);

        // 只显示选中字幕的轴
        int count = rangeLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            rangeLayout.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null or empty defaultText opens an empty field (the edit button passes null). Confirming
     * with blank text, no selected layer or no params changes nothing.
     */
    private void showBubbleTextDialog(String defaultText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setMessage(R.string.mv_bubble_dialog_hint);
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        if (!TextUtils.isEmpty(defaultText)) {
            // 修改编辑
            editText.setText(defaultText);
            editText.setSelection(defaultText.length());
        }
        builder.setView(editText);
        builder.setPositiveButton(R.string.public_confirm, (dialog, which) -> {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) return;
            BubbleView view = (BubbleView) bubbleContainer.getSelectedLayerOperationView();
            if (view == null) return;
            BubbleParams item = view.getBubbleParams();
            if (item == null) return;
            item.text = text;
            view.setBubbleParams(item);

            // The adapter item at the selected layer's index is updated as well, so the list row
            // shows the new text.
            int index = bubbleContainer.getSelectedViewIndex();
            if (index < 0) return;
            BubbleParams params = bubbleTextAdapter.getItem(index);
            params.text = text;
            // The list's rows come after its "add" header row.
            bubbleTextAdapter.notifyItemChanged(index + bubbleTextAdapter.getHeaderCount());

            updateSubtitles();
        });
        builder.setNegativeButton(R.string.public_cancel, (dialog, which) -> {
            // no-op
        });
        builder.show();
    }

    private void showProgressDialog() {
        // 每次生成新的视频，都进行重新创建
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog == null) return;
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Maps recordType to the publish type and sets params.direction for some types; types 2 and 5
     * leave direction untouched, and -1 marks an unknown type.
     */
    private int getPublishStep() {
        switch (params.recordType) {
            case 1:
                params.direction = 1;
                return 1;
            case 2:
            case 5:
                return 0;
            case 3:
                // For type 3 the solo/chorus label decides: solo publishes as 0 with direction
                // unchanged, otherwise as 1 with direction 1.
                if (TextUtils.equals(typeText.getText(), getString(R.string.public_solo))) {
                    return 0;
                }
                params.direction = 1;
                return 1;
            case 4:
                params.direction = 0;
                return 1;
            case 6:
                params.direction = 1;
                return 2;
            case 7:
                params.direction = 0;
                return 2;
            default:
                return -1;
        }
    }

    /*** 缩略图滑动。这里滑动的是 {@link #bubbleThumbnailRecycler}中的内容*/
    private class ThumbnailAdapter extends LoadMoreAdapter<ThumbnailFrame> {

        /**
         * ThumbnailAdapter shows one image row per thumbnail inserted by onThumbnail; each row's
         * view is the ImageView itself.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup viewGroup, int position) {
            return new ThumbnailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mv_edit_thumbnail_item, viewGroup, false));
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder itemHolder = (ThumbnailViewHolder) holder;
            ThumbnailFrame item = getItem(position);
            itemHolder.imageView.setImageBitmap(item.bitmap);
        }

        private class ThumbnailViewHolder extends ItemHolder {

            ImageView imageView;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView;
            }
        }
    }

    /*** 文字气泡选择导航*/
    private class BubbleTextAdapter extends LoadMoreAdapter<BubbleParams> implements ColorDialog.ColorConfirmListener, FloatLayerListener {

        /**
         * BubbleTextAdapter uses a single header row as the "add" button, with bubble rows after
         * it, so data index i sits at adapter position i + getHeaderCount(). The header and the
         * items share one layout whose parts are shown or hidden in the bind methods.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
            return new BubbleTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mv_edit_bubble_item, parent, false));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeader(ViewGroup parent, int viewType) {
            return new BubbleTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mv_edit_bubble_item, parent, false));
        }

        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            BubbleTextViewHolder actionHolder = (BubbleTextViewHolder) holder;
            actionHolder.textView.setVisibility(View.VISIBLE);
            actionHolder.addText.setVisibility(View.GONE);
            actionHolder.addIcon.setVisibility(View.GONE);

            BubbleParams item = getItem(position);
            actionHolder.textView.setText(item.text);
            // The selected bubble's row uses the handle colour; the others use the normal colour.
            if (position == selectedBubbleIndex) {
                actionHolder.textView.setTextColor(getResources().getColor(R.color.mv_cut_thumb_handle_color));
            } else {
                actionHolder.textView.setTextColor(getResources().getColor(R.color.mv_edit_bubble_normal));
            }
        }

        @Override
        protected void onBindHeader(RecyclerView.ViewHolder holder, int position) {
            BubbleTextViewHolder actionHolder = (BubbleTextViewHolder) holder;
            actionHolder.textView.setVisibility(View.GONE);
            actionHolder.addText.setVisibility(View.VISIBLE);
            actionHolder.addIcon.setVisibility(View.VISIBLE);
        }

        @Override
        protected int getHeaderCount() {
            return 1;
        }

        /*** 确认添加气泡后创建字幕及对应的轴*/
        @Override
        public void onColorConfirmed(BubbleAddListener listener) {
            // A new bubble is placed in the centre over the next free time slot, gets params with
            // the hint text, a list row and its own RangeView, and the timeline scrolls to its
            // start.
            if (videoInfo == null) {
                return;
            }
            // 创建缩放控制器
            BubbleView view = (BubbleView) LayoutInflater.from(MVEditActivity.this).inflate(R.layout.mv_edit_default_bubble_view, null);
            // 设置初始位置，显示在中心
            view.setCenterX(bubbleContainer.getWidth() / 2f);
            view.setCenterY(bubbleContainer.getHeight() / 2f);
            view.setTimeRange(nextBubbleStartUs, nextBubbleEndUs);
            view.setIOperationViewClickListener(this);
            bubbleContainer.addLayer(view);

            // 创建字幕参数
            String text = getResources().getString(R.string.mv_bubble_hint);
            BubbleParams params = BubbleParams.create(text);
            params.addListener = listener;
            params.text = text;
            view.setBubbleParams(params);

            bubbleTextAdapter.addItem(params);

            // 创建轴
            RangeView rangeView = new RangeView(MVEditActivity.this);
            long duration = view.getEndTime() - view.getStartTime();
            rangeView.setup(rangeCallback, view.getStartTime(), duration, videoInfo.duration);
            rangeView.setDurationChangeListener(rangeChangeListener);
            rangeCallback.addRangeView(rangeView);
            rangeCallback.scrollToTime(view.getStartTime());

            // Next slot is count × 2000. Example with duration 7000: after 3 bubbles the next slot
            // is 6000–8000, clipped to 6000–7000; after 4 bubbles the start 8000 is past the end,
            // so the slot wraps to 0–2000.
            nextBubbleStartUs = bubbleContainer.getChildCount() * 2000L;
            nextBubbleEndUs = nextBubbleStartUs + 2000L;
            if (nextBubbleStartUs >= videoInfo.duration) {
                nextBubbleStartUs = 0;
                nextBubbleEndUs = nextBubbleStartUs + 2000L;
            } else if (nextBubbleEndUs > videoInfo.duration) {
                nextBubbleEndUs = videoInfo.duration;
            }
            // The new range view is the last child of rangeLayout, so selecting that index selects
            // the bubble just added.
            selectBubble(rangeLayout.getChildCount() - 1);
        }

        @Override
        public void onEditClick() {
            // 对文字进行编辑
            showBubbleTextDialog(null);
        }

        @Override
        public void onDeleteClick() {
            // Only the selected bubble is removed; with nothing selected the call does nothing.
            int position = bubbleContainer.getSelectedViewIndex();
            if (position < 0) return;
            // 仅删除当前选中的气泡
            BubbleView view = (BubbleView) bubbleContainer.getSelectedLayerOperationView();
            if (view == null) return;
            bubbleContainer.removeLayer(view);
            bubbleTextAdapter.removeItem(position);
            // Clearing the selection while the old range view still exists lets selectBubble
            // deselect it and hide every axis before it is removed at the same index.
            selectBubble(-1);
            if (position < rangeLayout.getChildCount()) {
                rangeLayout.removeViewAt(position);
            }
            // 同步到播放器
            updateSubtitles();
        }

        @Override
        public void onLayerChanged() {
            // 同步到播放器
            updateSubtitles();
        }

        /*** 刷新上次与当前选中的条目*/
        public void refreshSelection(int last) {
            // Example: moving the selection from 0 to 2 redraws adapter positions 1 and 3.
            int count = getDataCount();
            // Bounds checks cover -1 (nothing selected) and entries already removed. A bubble's
            // row comes after the header row.
            if (last >= 0 && last < count)
                notifyItemChanged(last + getHeaderCount());
            if (selectedBubbleIndex >= 0 && selectedBubbleIndex < count)
                notifyItemChanged(selectedBubbleIndex + getHeaderCount());
        }

        private class BubbleTextViewHolder extends ItemHolder {

            TextView textView;
            View addIcon;
            View addText;

            public BubbleTextViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.mv_edit_bubble_text);
                addIcon = itemView.findViewById(R.id.mv_edit_bubble_add_icon);
                addText = itemView.findViewById(R.id.mv_edit_bubble_add_text);
                itemView.setOnClickListener(this);
            }

            @Override
            protected void onItemClick(View v, int position) {
                if (position == 0) {
                    if (addBubbleDialog == null) {
                        addBubbleDialog = new ColorDialog(v.getContext());
                        addBubbleDialog.setConfirmListener(BubbleTextAdapter.this);
                    }
                    addBubbleDialog.show();
                } else {
                    position = position - getHeaderCount();
                    videoEditer.refreshOneFrame();
                    pausePreviewIfPlaying();
                    videoEditer.refreshOneFrame();
                    // 选中气泡
                    bubbleContainer.selectLayer(position);
                    // 选中后联动滑动
                    selectBubble(position);
                }
            }
        }
    }

    /**
     * Holds the bitmap shown by one thumbnail row.
     */
    private static class ThumbnailFrame {

        public Bitmap bitmap;

        public ThumbnailFrame(long timeUs, Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
