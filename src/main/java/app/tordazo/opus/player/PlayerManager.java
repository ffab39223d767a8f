/*
 * Process-wide singleton that binds to OpusPlayService on demand, keeps the bound PlayerControl
 * and passes its callbacks on to any number of keyed listeners. addListener requests the bind if
 * no player is connected yet; once connected, the manager sets itself as the player's listener and
 * sends onConnected to everyone registered. Listeners are held weakly and removed whenever a
 * broadcast finds one collected. Loading mutes KSongProxy and finishing unmutes it, and finishing
 * also unbinds when only the "KeyHome" listener or none remains. Calls made before the connection
 * exists are dropped.
 */
package app.tordazo.opus.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.tordazo.R;
import app.tordazo.ksong.service.KSongProxy;

import tordazo.app.base.AppContext;

import tordazo.app.base.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayerManager implements PlayerControl.PlayerListener
{

	public interface ManagedListener extends PlayerControl.PlayerListener
	{
		void onConnected();
		void onDisconnected();
	}

	/**
	 * Supplies empty onConnected, onStart and onProgress; subclasses must still implement
	 * onDisconnected, onLoading and onFinish.
	 */
	public static abstract class EmptyListener implements ManagedListener
	{
		@Override
		public void onConnected() {}

		@Override
		public void onStart(TrackInfo track, int position, int duration) {}

		@Override
		public void onProgress(TrackInfo track, int position, int duration) {}
	}

	/**
	 * The instance is created through class initialization, the first time getInstance touches
	 * this holder.
	 */
	private final static class InstanceHolder
	{
		private static volatile PlayerManager instance = new PlayerManager();
	}

	/**
	 * Reusing a key replaces the earlier listener instead of adding a second one.
	 */
	private final Map<String, WeakReference<ManagedListener>> listeners = new HashMap<>();

	private PlayerControl player;

	private PlayerManager() {}

	public static PlayerManager getInstance()
	{
		return InstanceHolder.instance;
	}

	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			OpusPlayService.LocalBinder binder = (OpusPlayService.LocalBinder) service;
			player = binder.getPlayer();
			// Making the manager the player's listener routes every player callback through the
			// broadcast methods below.
			player.setListener(PlayerManager.this);
			notifyConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			player = null;
			notifyDisconnected();
		}
	};

	private void notifyConnected()
	{
		// Going through the key set's iterator lets collected entries be removed in place without
		// a ConcurrentModificationException.
		Iterator<String> it = listeners.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			WeakReference<ManagedListener> ref = listeners.get(key);
			ManagedListener listener = ref == null ? null : ref.get();
			if (listener == null)
			{
				it.remove();
			}
			else
			{
				listener.onConnected();
			}
		}
	}

	private void notifyDisconnected()
	{
		Iterator<String> it = listeners.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			WeakReference<ManagedListener> ref = listeners.get(key);
			ManagedListener listener = ref == null ? null : ref.get();
			if (listener == null)
			{
				it.remove();
			}
			else
			{
				listener.onDisconnected();
			}
		}
	}

	/**
	 * When already connected only the new listener is told; otherwise a bind is requested and
	 * onConnected later reaches every registered listener, including ones added while the bind was
	 * pending.
	 */
	public void addListener(String key, final ManagedListener listener)
	{
		listeners.put(key, new WeakReference<>(listener));
		if (player != null)
		{
			listener.onConnected();
		}
		else
		{
			Intent intent = new Intent(AppContext.get(), OpusPlayService.class);
			AppContext.get().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public int getDuration()
	{
		return player == null ? 0 : player.getDuration();
	}

	public TrackInfo getCurrentTrack()
	{
		return player == null ? null : player.getCurrentTrack();
	}

	public int getPosition()
	{
		return player == null ? 0 : player.getPosition();
	}

	@Override
	public void onLoading(TrackInfo track)
	{
		// Muting comes before listeners hear of the load and is undone in onFinish, which both
		// stop and completion reach.
		KSongProxy.getInstance().setMuted(true);

		Iterator<String> it = listeners.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			WeakReference<ManagedListener> ref = listeners.get(key);
			PlayerControl.PlayerListener listener = ref == null ? null : ref.get();
			if (listener == null)
			{
				it.remove();
			}
			else
			{
				listener.onLoading(track);
			}
		}
	}

	@Override
	public void onStart(TrackInfo track, int position, int duration)
	{
		Iterator<String> it = listeners.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			WeakReference<ManagedListener> ref = listeners.get(key);
			PlayerControl.PlayerListener listener = ref == null ? null : ref.get();
			if (listener == null)
			{
				it.remove();
			}
			else
			{
				listener.onStart(track, position, duration);
			}
		}
	}

	@Override
	public void onProgress(TrackInfo track, int position, int duration)
	{
		Iterator<String> it = listeners.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			WeakReference<ManagedListener> ref = listeners.get(key);
			PlayerControl.PlayerListener listener = ref == null ? null : ref.get();
			if (listener == null)
			{
				it.remove();
			}
			else
			{
				listener.onProgress(track, position, duration);
			}
		}
	}

	public void play(TrackInfo track)
	{
		if (player == null)
		{
			return;
		}
		
		// Playback is refused with a toast while the accompaniment is off, and any current track
		// is left as it is.
		if (KSongProxy.getInstance().isAccompanimentOff())
		{
			ToastUtil.showToast(R.string.opus_play_fail_by_mic);
			return;
		}

		player.play(track);
	}

	/**
	 * Unlike addListener, this never binds or calls onConnected; it only records the listener.
	 */
	public PlayerManager putListener(String key, final ManagedListener listener)
	{
		listeners.put(key, new WeakReference<>(listener));
		return this;
	}

	public void seekTo(int position)
	{
		if (player == null)
		{
			return;
		}

		player.seekTo(position);
	}

	public PlayerManager stopPlayback()
	{
		if (player == null)
		{
			return this;
		}

		player.stop();
		return this;
	}

	@Override
	public void onFinish(TrackInfo track)
	{
		KSongProxy.getInstance().setMuted(false);
		
		Iterator<String> it = listeners.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			WeakReference<ManagedListener> ref = listeners.get(key);
			PlayerControl.PlayerListener listener = ref == null ? null : ref.get();
			if (listener == null)
			{
				it.remove();
			}
			else
			{
				listener.onFinish(track);
			}
		}

		// Release the service when nobody but the home screen is listening
		if (listeners.isEmpty() || listeners.size() == 1 && listeners.containsKey("KeyHome"))
		{
			unbind();
		}
	}

	public void unbind()
	{
		try
		{
			// player is null when not bound, so unbindService is skipped; the catch covers
			// unbindService throwing for a connection that is not registered.
			if (player != null)
			{
				AppContext.get().unbindService(connection);
				// Android does not deliver onServiceDisconnected for a client's own unbind, so it
				// is called here to clear player and tell the listeners; the null name is never
				// read.
				connection.onServiceDisconnected(null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removing a key never unbinds; only onFinish and unbind do that.
	 */
	public PlayerManager removeListener(String key)
	{
		listeners.remove(key);
		return this;
	}

}
