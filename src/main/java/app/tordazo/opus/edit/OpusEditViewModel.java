/*
 * Sends the edit form to the server, either publishing a new recording or updating an existing
 * post, and reports both paths through the single result holder. On success each path decodes the
 * returned OpusItem, copies server values into the local SongRecord row, and then posts the item.
 * On error it shows a toast and posts the code and message.
 */
package app.tordazo.opus.edit;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.tordazo.Result;
import app.tordazo.api.ApiClient;
import app.tordazo.dao.TordazoDataBase;
import app.tordazo.model.SongRecord;
import app.tordazo.opus.manager.OpusItem;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.io.File;

public class OpusEditViewModel extends ViewModel {

    private MutableLiveData<Result<OpusItem>> result = new MutableLiveData<>();

    public void updateOpus(long id, int permit, String content, File thumbnail) {
        ApiClient.updatePost(id, permit, content, thumbnail, new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                OpusItem item = JSONUtil.fromJson(response, OpusItem.class);
                // When no row matches this server id, the database step is skipped and only the
                // result is posted.
                SongRecord record = TordazoDataBase.getInstance().userInfoDao().findByServerId(id);
                if (record != null) {
                    // Only the thumbnail is copied back; the row's other fields stay as they were.
                    record.thumbnail = item.song.thumbnailUrl;
                    TordazoDataBase.getInstance().userInfoDao().update(record);
                }
                result.postValue(new Result<>(item));
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.showToast(message);
                result.postValue(new Result<>(code, message));
            }
        });
    }

    public MutableLiveData<Result<OpusItem>> getResult() {
        return result;
    }

    public void publishOpus(final SongRecord record, String content, File songFile,
                            final int permit, File thumbnail) {
        ApiClient.publishSong(record.songName, record.duration, content,
                songFile, permit, thumbnail, record.category,
                new BaseRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        OpusItem item = JSONUtil.fromJson(response, OpusItem.class);
                        // Storing the server post id lets a later updateOpus find this row through
                        // findByServerId.
                        record.serverId = item.song.postId;
                        record.thumbnail = item.song.thumbnailUrl;
                        // The database is updated before postValue, so observers reacting to the
                        // result see the synced row.
                        TordazoDataBase.getInstance().userInfoDao().update(record);
                        result.postValue(new Result<>(item));
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showToast(message);
                        result.postValue(new Result<>(code, message));
                    }
                });
    }
}
