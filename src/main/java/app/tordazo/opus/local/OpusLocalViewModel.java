/*
 * Builds the local-works list off the main thread and publishes it through LiveData as a Result.
 * loadData starts a LoadTask on AsyncTask's serial executor, so overlapping loads run one after
 * another. The task reads the user's song records and may add records for files found in the song
 * and drama folders. It formats a date and a duration text for each record, then appends the MVs
 * from MvHelper after the songs.
 */
package app.tordazo.opus.local;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongRecord;
import app.tordazo.mv.MvHelper;
import app.tordazo.mv.MvRecordParams;
import app.tordazo.user.UserManager;
import app.tordazo.util.FileUtils;

import tordazo.app.base.AppContext;
import common.app.core.format.StringRes;

import tordazo.app.base.util.MediaUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpusLocalViewModel extends ViewModel {

    private final MutableLiveData<Result<List<OpusLocalItem>>> results = new MutableLiveData<>();

    public MutableLiveData<Result<List<OpusLocalItem>>> getResults() {
        return results;
    }

    public void loadData() {
        LoadTask task = new LoadTask(results);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private static class LoadTask extends AsyncTask<Void, Void, List<OpusLocalItem>> {

        /**
         * Each task has its own formatter and Date and reuses them for every row, so no instance
         * is shared between tasks.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private final Date date = new Date();
        /**
         * Held weakly so a running task does not keep the LiveData alive; if it is gone when the
         * task ends, the result is dropped.
         */
        private final WeakReference<MutableLiveData<Result<List<OpusLocalItem>>>> listRef;

        public LoadTask(MutableLiveData<Result<List<OpusLocalItem>>> result) {
            this.listRef = new WeakReference<>(result);
        }

        @Override
        protected List<OpusLocalItem> doInBackground(Void... voids) {
            List<OpusLocalItem> dataList = new ArrayList<>();
            List<SongRecord> dbSongs = TordazoDataBase.getInstance().userInfoDao().findAllByTime(UserManager.getInstance().getUid());
            // With local scanning on, records stored under uid 0 also count as known while the
            // song folder (category 0) and the drama folder (category 1) are scanned.
            if (AppContext.getInstance().isLocalScanEnabled()) {
                List<SongRecord> allSongs = new ArrayList<>(dbSongs);
                List<SongRecord> unsavedSongs = TordazoDataBase.getInstance().userInfoDao().findAllByTime(0L);
                allSongs.addAll(unsavedSongs);
                List<SongRecord> fileSongs = new ArrayList<>();
                collectFiles(FileUtils.songDir(), 0, allSongs, fileSongs);
                collectFiles(FileUtils.dramaDir(), 1, allSongs, fileSongs);
                // With no new files, the uid-0 records already read are appended. Otherwise the
                // new records are inserted and uid 0 is queried again, so the appended list
                // reflects the database after the insert.
                if (fileSongs.isEmpty()) {
                    dbSongs.addAll(unsavedSongs);
                } else {
                    TordazoDataBase.getInstance().userInfoDao().insertAll(fileSongs);
                    dbSongs.addAll(TordazoDataBase.getInstance().userInfoDao().findAllByTime(0L));
                }
            }
            for (SongRecord item : dbSongs) {
                date.setTime(item.createTime);
                dataList.add(new OpusLocalItem(item, dateFormat.format(date), StringRes.formatDuration(item.duration)));
            }

            addMediaItems(dataList);
            return dataList;
        }

        // Adds a new record for every file in dir whose name is not yet among the existing records.
        private void collectFiles(File dir, int category, List<SongRecord> exists, List<SongRecord> collectedList) {
            // A missing directory, or one whose listing returns null, adds nothing.
            if (!dir.exists()) {
                return;
            }

            Set<String> existNames = new HashSet<>();
            for (SongRecord record : exists) {
                existNames.add(record.songName);
            }

            long currentTime = System.currentTimeMillis();
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String songName = file.getName();
                String localPath = file.getAbsolutePath();
                // Names are checked only against exists, not against collectedList, so a name
                // present in both folders gets a record from each. Example: records hold a.mp3 and
                // the folder holds a.mp3 and b.mp3, so only b.mp3 is added.
                if (existNames.contains(songName)) {
                    continue;
                }
                SongRecord song = new SongRecord();
                song.songName = songName;
                song.category = category;
                song.localPath = localPath;
                song.duration = MediaUtil.getAudioDuration(localPath);
                // Both timestamps take the time read before the loop, so every file from one
                // folder shares it.
                song.updateTime = currentTime;
                song.createTime = currentTime;
                collectedList.add(song);
            }
        }

        private void addMediaItems(List<OpusLocalItem> dataList) {
            List<MvRecordParams> list = MvHelper.loadLocalList();
            // A null or empty MV list adds nothing; MV rows always follow the song rows.
            if (list != null && !list.isEmpty()) {
                for (MvRecordParams mv : list) {
                    date.setTime(mv.saveMilliseconds);
                    dataList.add(new OpusLocalItem(mv, dateFormat.format(date), StringRes.formatDuration((int) mv.duration)));
                }
            }
        }

        @Override
        protected void onPostExecute(List<OpusLocalItem> dataList) {
            MutableLiveData<Result<List<OpusLocalItem>>> list = listRef.get();
            if (list != null) {
                // postValue hands the list to the observers on the main thread.
                list.postValue(new Result<>(dataList));
            }
        }
    }
}
