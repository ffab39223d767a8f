/*
 * Bottom sheet for picking a song to sing in the room. show builds the list from stored songs
 * minus MV types, puts active downloads first, and syncs the mic toggle and playing marker with
 * KSongProxy. While started, it follows DownloadManager to add, update or drop download rows, and
 * two broadcasts to set the playing id. Picking a song asks KSongProxy to join the mic and closes
 * on success.
 */
package app.tordazo.ksong.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.tordazo.R;
import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.adapter.PickMusicAdapter;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.mv.MvHelper;
import app.tordazo.model.SongInfo;
import app.tordazo.music.MusicActivity;
import app.tordazo.music.download.DownloadCallback;
import app.tordazo.music.download.DownloadManager;
import app.tordazo.util.BroadcastUtils;

import tordazo.app.base.recyclerview.BaseListRecyclerView;
import tordazo.app.base.util.ToastUtil;

import java.util.Iterator;
import java.util.List;

public class PickMusicDialog extends BaseBottomSheetDialog implements View.OnClickListener, DownloadCallback {
    private boolean soundBoxVisible = false;
    private View soundBoxButton;
    private PickMusicAdapter musicAdapter;
    private BaseListRecyclerView musicRecycler;
    private View onlineMusicPrompt;
    private View micToggleLayout;
    private TextView micToggleText;
    private ToggleButton micToggleButton;
    private View emptyLayout;
    /**
     * Registered in onStart and unregistered in onStop; a start broadcast carries the song id to
     * highlight under "msg_key_data", and a stop broadcast clears the highlight with null.
     */
    private BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "app.tordazo.KSONG_START_AUDIO": {
                    String id = intent.getStringExtra("msg_key_data");
                    musicAdapter.setPlayingId(id);
                    break;
                }
                case "app.tordazo.KSONG_STOP_AUDIO":
                    musicAdapter.setPlayingId(null);
                    break;
            }
        }
    };

    public PickMusicDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_pick_music_dialog);
        // 在线音乐
        onlineMusicPrompt = findViewById(R.id.pick_online_music_prompt);
        findViewById(R.id.pick_online_music).setOnClickListener(this);

        // 咪的开关
        micToggleLayout = findViewById(R.id.mic_toggle_layout);
        micToggleText = findViewById(R.id.mic_toggle_button_txt);
        micToggleButton = findViewById(R.id.mic_toggle_button);
        micToggleButton.setOnClickListener(this);

        // 选择音乐
        musicRecycler = findViewById(R.id.pick_music_recycler);

        musicAdapter = new PickMusicAdapter();
        musicAdapter.setListener(song -> {
            playSongInRoom(song);
        });
        musicRecycler.setAdapter(musicAdapter);

        // 音效盒
        soundBoxButton = findViewById(R.id.pick_sound_box);
        soundBoxButton.setOnClickListener(this);

        // 加载在线歌曲
        emptyLayout = findViewById(R.id.pick_empty_layout);
        findViewById(R.id.pick_empty_online_music).setOnClickListener(this);
    }

    /**
     * Returns null when the song is not in the adapter or its row is not currently laid out, so
     * callers update only rows on screen.
     */
    private PickMusicAdapter.MusicHolder findPickItem(SongInfo song) {
        int index = musicAdapter.indexOfItem(song);
        if (index < 0) return null;
        return (PickMusicAdapter.MusicHolder) musicRecycler.findViewHolderForAdapterPosition(index);
    }

    /**
     * A null or empty database result is returned as is; otherwise MV-type songs are removed in
     * place through the iterator, which avoids a concurrent modification error inside the loop.
     */
    private List<SongInfo> loadFilteredSongs() {
        List<SongInfo> list = TordazoDataBase.getInstance().opusDao().getAll();
        if (list == null || list.isEmpty()) return list;
        Iterator<SongInfo> it = list.iterator();
        while (it.hasNext()) {
            SongInfo song = it.next();
            if (MvHelper.isMvType(song.musicType)){
                it.remove();
            }
        }
        return list;
    }

    private void playSongInRoom(SongInfo song) {
        KSongProxy proxy = KSongProxy.getInstance();
        // The dialog closes only when joinRoom reports success, so it stays open for another try
        // otherwise.
        if (proxy.joinRoom(KSongHelper.buildMicJoinMessage(0, song), true)) {
            dismiss();
        }
    }

    /**
     * show reads soundBoxVisible, so call this before show for it to take effect there; it also
     * switches the adapter's multi-select mode.
     */
    public PickMusicDialog setSoundBoxVisible(boolean visible) {
        soundBoxVisible = visible;
        soundBoxButton.setVisibility(soundBoxVisible ? View.VISIBLE : View.GONE);
        musicAdapter.setMultiSelect(soundBoxVisible);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_online_music:
            case R.id.pick_empty_online_music:
                dismiss();
                Intent intent = new Intent(getContext(), MusicActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.mic_toggle_button:
                KSongProxy proxy = KSongProxy.getInstance();
                // isChecked already holds the state after the tap, and the proxy gets its inverse,
                // matching show, where checked means accompaniment is off. On failure the button
                // flips back and a toast appears, with the text left unchanged.
                boolean mic = micToggleButton.isChecked();
                if (!proxy.setMicAndEar(!mic, true)) {
                    micToggleButton.setChecked(!mic);
                    ToastUtil.showToast(R.string.public_operate_fail);
                    return;
                }

                micToggleText.setText(mic ? R.string.ksong_already_open_mic : R.string.ksong_already_close_mic);
                break;
            case R.id.pick_sound_box:
                dismiss();
                new SoundBoxDialog(v.getContext()).show();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same key string adds and removes the callback, so both uses must change together.
        DownloadManager.getInstance().addCallback("KSongPickMusicDialogDownload", this);
        BroadcastUtils.register(audioReceiver, "app.tordazo.KSONG_START_AUDIO", "app.tordazo.KSONG_STOP_AUDIO");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager.getInstance().removeCallback("KSongPickMusicDialogDownload");
        BroadcastUtils.unregister(audioReceiver);
    }

    @Override
    public void show() {
        // Sound-box mode hides the online music prompt and shows the mic toggle; normal mode does
        // the reverse.
        onlineMusicPrompt.setVisibility(soundBoxVisible ? View.GONE : View.VISIBLE);
        micToggleLayout.setVisibility(soundBoxVisible ? View.VISIBLE : View.GONE);
        micToggleButton.setVisibility(soundBoxVisible ? View.VISIBLE : View.GONE);

        boolean ear = KSongProxy.getInstance().isAccompanimentOn();
        micToggleButton.setChecked(!ear);
        micToggleText.setText(ear ? R.string.ksong_already_close_mic : R.string.ksong_already_open_mic);

        musicAdapter.setPlayingId(KSongProxy.getInstance().getStateText());

        // Stored songs go to setSongs before active downloads are inserted at index 0, so
        // downloads head the list, e.g. two downloads and three songs give five rows with the
        // downloads first.
        List<SongInfo> list = loadFilteredSongs();
        musicAdapter.setSongs(list);

        list.addAll(0, DownloadManager.getInstance().getActiveTasks());
        musicAdapter.setItems(list);

        // The empty layout replaces the list only when there are neither stored songs nor
        // downloads.
        boolean empty = list.isEmpty();
        musicRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        super.show();
    }

    @Override
    public void onProgress(SongInfo song, long downloaded, long total) {
        PickMusicAdapter.MusicHolder holder = findPickItem(song);
        if (holder == null) return;

        musicAdapter.bindDownloadProgress(song, holder, musicAdapter.calcPercent(downloaded, total));
    }

    @Override
    public void onStopped(SongInfo song) {
        // A stopped download loses its row; onError does the same.
        int index = musicAdapter.indexOfItem(song);
        if (index >= 0) {
            musicAdapter.removeItem(index);
        }
    }

    @Override
    public void onPending(SongInfo task) {
        // 显示在第一位
        int index = musicAdapter.indexOfItem(task);
        // A pending download is added at the top only if it is not already listed, so repeated
        // pending calls add no duplicate.
        if (index < 0) {
            musicAdapter.addItemAtTop(task, true);
        }
    }

    @Override
    public void onComplete(SongInfo song) {
        // Stored songs are reloaded first so the finished song is included, then its row, if
        // visible, shows 100 percent.
        musicAdapter.setSongs(loadFilteredSongs());

        PickMusicAdapter.MusicHolder holder = findPickItem(song);
        if (holder == null) return;
        musicAdapter.bindDownloadProgress(song, holder, 100);
    }

    @Override
    public void onError(SongInfo song, Throwable error) {
        int index = musicAdapter.indexOfItem(song);
        if (index >= 0) {
            musicAdapter.removeItem(index);
        }
    }
}
