/*
 * Bound service that owns the karaoke player and keeps it in the foreground while a client is
 * bound. onCreate builds the player and gets the notification manager. onBind posts an ongoing
 * notification, enters the foreground state, registers for room update broadcasts and returns a
 * binder that exposes the player. onUnbind leaves the foreground, unregisters the receiver, and
 * stops and releases the player. Room update broadcasts carry the channel as JSON and refresh the
 * same notification with the room name and online count.
 */
package app.tordazo.ksong.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.tordazo.R;
import app.tordazo.ksong.bean.ChannelInfo;
import app.tordazo.util.BroadcastUtils;

import tordazo.app.base.util.JSONUtil;

public class KSongService extends Service {
    /**
     * Being an inner class lets getPlayer read the service's player field directly.
     */
    public class LocalBinder extends Binder {
        public KSongPlayer getPlayer() {
            return player;
        }
    }

    private KSongPlayer player;
    private NotificationManager notificationManager;
    private String channelId;

    private BroadcastReceiver roomUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("app.tordazo.KSONG_ROOM_UPDATE".equals(action)) {
                Bundle b = intent.getExtras();
                if (b == null) {
                    return;
                }
                // The channel arrives as JSON under the "msg_key_data" extra. An intent without
                // extras is ignored.
                ChannelInfo update = JSONUtil.fromJson(b.getString("msg_key_data"), ChannelInfo.class);
                showRoomNotification(update, null);
            }
        }
    };

    /**
     * Creates the channel once and caches its id. Before Android O there are no channels, so only
     * the id is stored.
     */
    private String ensureNotificationChannel() {
        if (TextUtils.isEmpty(channelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("TordazoKSongChannel", "TordazoKSongNotify", getImportance());
                notificationManager.createNotificationChannel(channel);
            }
            channelId = "TordazoKSongChannel";
        }
        return channelId;
    }

    private PendingIntent buildContentIntent() {
        // The channel id extra is added only when the player returns one, so the opened screen may
        // receive the intent without it.
        Intent intent = new Intent("app.tordazo.ktv");
        Long id = player.getChannelId();
        if (id != null) {
            intent.putExtra("KEY_CHANNEL_ID", id);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every call updates the extras of one
        // shared PendingIntent. From Android S on, a PendingIntent must state its mutability.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void showRoomNotification(ChannelInfo channel, Bitmap bitmap) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, ensureNotificationChannel());
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getString(R.string.ksong_name_format, channel.name));
        notification.setContentText(getString(R.string.ksong_online_number_format, channel.onlineUsers));
        notification.setContentIntent(buildContentIntent());
        notification.setPriority(getPriority());
        notification.setOngoing(true);
        if (null != bitmap) {
            notification.setLargeIcon(bitmap);
        }

        // This uses the same id as the foreground notification from onBind, so each room update
        // replaces that notification instead of adding another.
        notificationManager.notify(100010001, notification.build());
    }

    private int getImportance() {
        return NotificationManager.IMPORTANCE_LOW;
    }

    private int getPriority() {
        // 0 is the default notification priority.
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, ensureNotificationChannel());
        notification.setSmallIcon(R.mipmap.ic_launcher);
        notification.setContentTitle(getString(R.string.public_default_signature));
        notification.setContentIntent(buildContentIntent());
        notification.setPriority(getPriority());
        notification.setOngoing(true);

        // The foreground state lasts until onUnbind calls stopForeground(true), which also removes
        // this notification.
        startForeground(100010001, notification.build());

        BroadcastUtils.register(roomUpdateReceiver, "app.tordazo.KSONG_ROOM_UPDATE");
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new KSongServiceProxy();
        this.notificationManager = (NotificationManager) tordazo.app.base.AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopForeground(true);
        BroadcastUtils.unregister(roomUpdateReceiver);
        // stop runs before release. A new player is only created in onCreate.
        player.stop();
        player.release();
        return super.onUnbind(intent);
    }
}
