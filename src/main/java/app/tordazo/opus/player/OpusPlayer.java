/*
 * Wraps a single Android MediaPlayer that plays one track at a time from a path or URL. play()
 * resets the player, sets the source and prepares it asynchronously; onPrepared then starts
 * playback and a once-a-second timer that reports progress. stop() and onCompletion both clear the
 * current track, cancel the timer and send onFinish, and the track field acts as the "something is
 * loaded" flag that most methods check first. The listener is held weakly, so callbacks stop once
 * its owner is collected.
 */
package app.tordazo.opus.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import tordazo.app.base.AppContext;
import common.app.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OpusPlayer implements PlayerControl, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener
{

	private MediaPlayer mediaPlayer;
	/**
	 * Null until setListener runs and again after clearListener; getListener hides both cases
	 * behind a null return.
	 */
	private WeakReference<PlayerListener> listener;
	private TrackInfo track;
	/**
	 * Set only once onPrepared runs for the current source, so getDuration reports 0 while the
	 * track is still loading.
	 */
	private boolean prepared;

	private Timer timer;

	public OpusPlayer()
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	private PlayerListener getListener()
	{
		return listener == null ? null : listener.get();
	}

	// Reports playback progress once a second until playback ends
	private void startTimer()
	{
		stopTimer();
		timer = new Timer("OpusPlayer");
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Each tick is handed to AppContext's post instead of touching the player on the
				// timer thread; the check inside catches a release or stop that happened before
				// the posted block ran.
				AppContext.get().post(() -> {
					if (mediaPlayer == null || track == null)
					{
						stopTimer();
						return;
					}

					PlayerListener listener = getListener();
					if (listener != null)
					{
						listener.onProgress(track, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
					}
				});
			}
		}, 1000, 1000);
	}

	private void stopTimer()
	{
		if (timer == null)
		{
			return;
		}
		timer.cancel();
		timer = null;
	}

	@Override
	public TrackInfo getCurrentTrack()
	{
		return track;
	}

	@Override
	public int getPosition()
	{
		return mediaPlayer == null || track == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int position)
	{
		if (mediaPlayer == null || track == null)
		{
			return;
		}

		mediaPlayer.seekTo(position);
	}

	@Override
	public void setListener(PlayerListener listener)
	{
		this.listener = new WeakReference<>(listener);
	}

	@Override
	public void play(TrackInfo track)
	{
		if (mediaPlayer == null)
		{
			return;
		}
		// Playing the same key again while a track is set does nothing, so a second tap never
		// restarts it; a different key first stops the current one, which sends onFinish for it
		// before the new onLoading.
		if (this.track != null)
		{
			if (TextUtils.equals(this.track.key, track.key))
			{
				return;
			}
			else
			{
				stop();
			}
		}

		// reset returns the player to its idle state so setDataSource is accepted even after an
		// earlier track was prepared or stopped.
		mediaPlayer.reset();
		prepared = false;
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try
		{
			mediaPlayer.setDataSource(track.path);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		// track is set before prepareAsync because onPrepared ignores the callback when track is
		// null.
		this.track = track;
		mediaPlayer.prepareAsync();

		PlayerListener listener = getListener();
		if (listener != null)
		{
			listener.onLoading(track);
		}
	}

	@Override
	public int getDuration()
	{
		return mediaPlayer == null || track == null || !prepared ? 0 : mediaPlayer.getDuration();
	}

	public void release()
	{
		mediaPlayer.release();
		mediaPlayer = null;
	}

	public void clearListener()
	{
		if (listener == null)
		{
			return;
		}
		listener.clear();
		listener = null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		Logger.log("OpusPlayer", "bufferingUpdate: " + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (track == null)
		{
			return;
		}

		stopTimer();
		TrackInfo current = track;
		this.track = null;

		PlayerListener listener = getListener();
		if (listener != null)
		{
			listener.onFinish(current);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Logger.log("OpusPlayer", "onError what: " + what + ", extra: " + extra);
		// Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion,
		// which clears the track and sends onFinish.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// A prepare that finishes after the track was cleared is ignored, so a stopped track does
		// not start playing.
		if (track == null)
		{
			return;
		}
		prepared = true;
		mp.start();
		startTimer();

		PlayerListener listener = getListener();
		if (listener != null)
		{
			listener.onStart(track, mp.getCurrentPosition(), mp.getDuration());
		}
	}

	@Override
	public void stop()
	{
		if (mediaPlayer == null || track == null)
		{
			return;
		}

		mediaPlayer.stop();
		stopTimer();
		TrackInfo current = track;
		this.track = null;

		PlayerListener listener = getListener();
		if (listener != null)
		{
			listener.onFinish(current);
		}
	}

}
