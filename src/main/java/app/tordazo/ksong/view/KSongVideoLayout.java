/*
 * Overlay that shows a karaoke video feed in a container and lets the feed be dragged within the
 * layout. For the signed-in user's own uid, showVideo announces video on, attaches the local
 * preview, enables sound and shows the effects and camera buttons. For another uid it attaches
 * that singer's feed and turns looping off. stopLive undoes the own-video state, while hideVideo
 * only clears and hides. Every call goes through the KSongProxy singleton, and the views used are
 * bound in onFinishInflate, so these methods need inflation to have finished.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.dialog.VideoEffectsDialog;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.model.BaseUserInfo;
import app.tordazo.user.UserManager;

public class KSongVideoLayout extends FrameLayout implements View.OnClickListener {

    private ViewGroup container;
    private TextView timeText;
    private View videoView;
    private final int touchSlop = ViewConfiguration.getTouchSlop();
	private float downX;
	private float downY;
    private View effectsButton;
    private View cameraButton;

    public KSongVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSongVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing when already hidden or when nobody is signed in (uid 0). The video-off message
     * is sent only if the entry from getSongAt(0) belongs to the signed-in user. Sound is then
     * disabled and looping turned back on before the views are cleared.
     */
    public void stopLive() {
        if (getVisibility() == GONE) {
            return;
        }

		long uid = UserManager.getInstance().getUid();
        if (0 == uid) {
            return;
        }

		BaseUserInfo song = KSongProxy.getInstance().getSongAt(0);
        if (song != null && song.userId == uid) {
            KSongProxy.getInstance().joinRoom(KSongHelper.buildVideoStatusMessage(false), true);
        }
        KSongProxy.getInstance().setSoundEnabled(false);
        KSongProxy.getInstance().setLoop(true);

        container.removeAllViews();
        setVisibility(GONE);
    }

    /**
     * Returns early if already visible or if nobody is signed in, so repeated calls don't attach
     * the feed twice.
     */
    public void showVideo(long uid) {
        if (getVisibility() == VISIBLE) {
            return;
        }

        long me = UserManager.getInstance().getUid();
        if (me == 0) {
            return;
        }

        setVisibility(VISIBLE);
		KSongProxy.getInstance().applyBeauty(KSongHelper.getBeautyOptions());
		
        if (me == uid) {
            KSongProxy.getInstance().joinRoom(KSongHelper.buildVideoStatusMessage(true), true);
            KSongProxy.getInstance().attachViewToService(container);
            KSongProxy.getInstance().setSoundEnabled(true);
        } else {
            KSongProxy.getInstance().attachViewForSong(container, uid);
            KSongProxy.getInstance().setLoop(false);
        }

        effectsButton.setVisibility(me == uid ? VISIBLE : GONE);
        cameraButton.setVisibility(me == uid ? VISIBLE : GONE);
    }

    /**
     * Unlike stopLive, this sends nothing and leaves sound and looping as they are.
     */
    public void hideVideo() {
        if (getVisibility() == GONE) {
            return;
        }

        container.removeAllViews();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ksong_video_live) {
            stopLive();
        } else if (id == R.id.ksong_video_effects) {
            new VideoEffectsDialog(v.getContext()).show();
        } else if (id == R.id.ksong_video_camera) {
            KSongProxy.getInstance().isRecording();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = findViewById(R.id.ksong_video_view);
        container = (ViewGroup) findViewById(R.id.ksong_video_container);

        // This view is both the stop button and the text that setTimeInfo writes to.
        timeText = (TextView) findViewById(R.id.ksong_video_live);
        timeText.setOnClickListener(this);
        effectsButton = findViewById(R.id.ksong_video_effects);
        effectsButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.ksong_video_camera);
        cameraButton.setOnClickListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				float curY = ev.getY();

                // Moves videoView by the finger's step, clamped so it stays inside this layout: x
                // from 0 to width minus video width, and y likewise. Example: a 1080 px width with
                // a 360 px video allows x from 0 to 720.
                try {
					if (Math.abs(curX - downX) > touchSlop || Math.abs(curY - downY) > touchSlop) {
						float right = 0;
						float dx = curX - downX;
						float sx = videoView.getX() + dx;
						if (sx < right) {
							sx = right;
						} else {
							right = getWidth() - videoView.getWidth();
							if (sx > right) {
								sx = right;
							}
						}
						videoView.setX(sx);

						float bottom = 0;
						float dy = curY - downY;
						float sy = videoView.getY() + dy;
						if (sy < bottom) {
							sy = bottom;
						} else {
							bottom = getHeight() - videoView.getHeight();
							if (sy > bottom) {
								sy = bottom;
							}
						}

						videoView.setY(sy);
					}
				} finally {
					// The reference point advances after every move, even one under the slop. Each
					// step is therefore measured from the previous event, and a move is applied
					// only when a single step exceeds the slop.
					downX = curX;
					downY = curY;
				}

                break;
        }

        // Defers to the default result, which for finger touches does not intercept, so children
        // keep receiving the gesture while the video moves.
        return super.onInterceptTouchEvent(ev);
    }

    public void setTimeInfo(String format) {
        timeText.setText(format);
    }

}
