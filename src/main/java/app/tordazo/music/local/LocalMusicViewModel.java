/*
 * Scans the device media store for mp3 files and imports a chosen one by copying it into app
 * storage and inserting it into the database. Both jobs run as AsyncTasks on the shared thread
 * pool, hold the view model weakly, and post to LiveData with postValue because they run off the
 * main thread. A scan result pairs the songs already stored with type 1 and the media-store
 * entries found; an import result holds either the stored song or an error. A scanned song carries
 * a content URI in path, which the import replaces with the copied file's path.
 */
package app.tordazo.music.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.dao.TordazoDataBase;
import app.tordazo.Result;
import app.tordazo.model.SongInfo;
import app.tordazo.util.FileUtils;

import tordazo.app.base.AppContext;

import tordazo.app.base.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicViewModel extends ViewModel {

    /**
     * Posted once per scan, even on failure, with whatever was collected.
     */
    private MutableLiveData<Result<ScanResult>> scanResult = new MutableLiveData<>();
    private MutableLiveData<Result<SongInfo>> importResult = new MutableLiveData<>();

    public MutableLiveData<Result<SongInfo>> getImportResult() {
        return importResult;
    }

    public MutableLiveData<Result<ScanResult>> getScanResult() {
        return scanResult;
    }

    public void scanLocalMusic() {
        new ScanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void importMusic(SongInfo item) {
        new ImportTask(this, item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static and weakly linked so a running scan does not keep a cleared view model alive.
     */
    private static class ScanTask extends AsyncTask<Void, Void, Void> {

        /**
         * Columns are looked up by name below, so their order here does not matter.
         */
        private String[] PROJECTION = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        private WeakReference<LocalMusicViewModel> viewModelRef;

        public ScanTask(LocalMusicViewModel viewModel) {
            viewModelRef = new WeakReference<>(viewModel);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Read before the media query and posted unchanged beside the scanned list; this task
            // does not compare the two.
            List<SongInfo> existingSongs = TordazoDataBase.getInstance().opusDao().findByType(1);
            List<SongInfo> scannedSongs = new ArrayList<>();
            try {
                Cursor cursor = AppContext.getContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION,
                        null,
                        null,
                        MediaStore.Audio.Media.TITLE_KEY);
                // Returning here still runs the finally block, which posts a result with an empty
                // scanned list.
                if (cursor == null) {
                    return null;
                }
                try (cursor) {
                    // A missing column throws, is caught below, and leads to an empty scanned list
                    // being posted.
                    int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int tittleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int displayNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int sizeIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int mimeIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(dataIdx);
                        String title = cursor.getString(tittleIdx);
                        String displayName = cursor.getString(displayNameIdx);
                        int duration = cursor.getInt(durationIdx);
                        int size = cursor.getInt(sizeIdx);
                        String artist = cursor.getString(artistIdx);
                        String mimetype = cursor.getString(mimeIdx);
                        // The literal is the receiver, so a null mime type is skipped rather than
                        // throwing.
                        if (!"audio/mpeg".equalsIgnoreCase(mimetype)) {
                            // only mp3 for now
                            continue;
                        }
                        // Builds a content URI from the row id, since no file path is read.
                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                        SongInfo songInfo = new SongInfo();
                        // A media id of 42 gives the songId "import_42".
                        songInfo.songId = "import_" + id;
                        songInfo.name = title;
                        songInfo.duration = duration;
                        songInfo.size = formatMegabytes(size);
                        songInfo.artist = artist;
                        // Holds the content URI string until ImportTask copies the file and
                        // replaces it with a local path.
                        songInfo.path = uri.toString();
                        songInfo.status = 1;
                        scannedSongs.add(songInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LocalMusicViewModel viewModel = viewModelRef.get();
                if (viewModel != null) {
                    viewModel.scanResult.postValue(new Result<>(new ScanResult(existingSongs, scannedSongs)));
                }
            }

            return null;
        }

        private String formatMegabytes(int fileSize) {
            // 5,242,880 bytes gives 5.0, formatted as "5.00"; String.format uses the default
            // locale, so the separator may be a comma.
            float megabytes = (float) fileSize / (1024 * 1024);
            return String.format("%.2f", megabytes);
        }
    }

    /**
     * Copies one scanned song into app storage and stores it; the passed SongInfo is changed in
     * place.
     */
    private static class ImportTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<LocalMusicViewModel> viewModelRef;
        private SongInfo item;

        public ImportTask(LocalMusicViewModel viewModel, SongInfo item) {
            viewModelRef = new WeakReference<>(viewModel);
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContentResolver re = AppContext.getContext().getContentResolver();
            // Opens the content URI that ScanTask stored in path; the try-with-resources closes
            // the stream after the copy or on failure.
            try (InputStream is = re.openInputStream(Uri.parse(item.path))) {
                String path = FileUtils.importMusicPath(item.songId, item.name);
                FileUtils.copyStream(is, new File(path), false);
                // Set only after the copy returns, so a failed copy leaves the content URI in
                // place.
                item.path = path;

                long currentTime = System.currentTimeMillis();
                item.createTime = currentTime;
                item.updateTime = currentTime;
                // Inserted with equal create and update times, as for a finished download.
                TordazoDataBase.getInstance().opusDao().insert(item);

                LocalMusicViewModel viewModel = viewModelRef.get();
                if (viewModel != null) {
                    viewModel.importResult.postValue(new Result<>(item));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(e.getMessage());

                LocalMusicViewModel viewModel = viewModelRef.get();
                if (viewModel != null) {
                    // Posts an error Result carrying the exception message instead of a song, so
                    // observers see failures too.
                    viewModel.importResult.postValue(new Result<>(-100002, e.getMessage()));
                }
            }
            return null;
        }

    }

    /**
     * Holds the stored type-1 songs and the newly scanned mp3 entries together as posted by one
     * scan.
     */
    public static class ScanResult {
        public List<SongInfo> existingSongs;
        public List<SongInfo> scannedSongs;

        public ScanResult(List<SongInfo> existingSongs, List<SongInfo> scannedSongs) {
            this.existingSongs = existingSongs;
            this.scannedSongs = scannedSongs;
        }
    }
}
