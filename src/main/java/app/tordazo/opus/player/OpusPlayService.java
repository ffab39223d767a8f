/*
 * Runs one OpusPlayer for the life of a bound service and hands it to clients through a local
 * binder as a PlayerControl. When the last client unbinds, playback stops and the player's
 * listener is dropped, and destroying the service releases the media player.
 */
package app.tordazo.opus.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpusPlayService extends Service
{
    private OpusPlayer player;

    public class LocalBinder extends Binder
    {
        public PlayerControl getPlayer()
        {
            return player;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // A fresh binder is made for each bind, but every binder returns the same player.
        return new LocalBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        player = new OpusPlayer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        player.release();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        player.stop();
        player.clearListener();
        return super.onUnbind(intent);
    }
}
