/*
 * Holds three LiveData streams of DataResult lists (contacts, friends and groups) and fills them
 * from IMRepository callbacks. Each load posts DataResult(data, null) on success and
 * DataResult(null, message) on failure, so observers tell the two cases apart by whether a message
 * is present. The two removal methods call the repository and, on success, reload the affected
 * stream instead of editing a list in place. Because they live in a ViewModel, the streams keep
 * their last value across configuration changes of the owning activity.
 */
package app.tordazo.im.contact;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.tordazo.im.base.DataResult;
import app.tordazo.im.repository.BaseRepository;
import app.tordazo.im.repository.IMRepository;

import java.util.List;

public class TordazoContactViewModel extends ViewModel {
    /**
     * Filled by loadContacts from the repository's loadBlacklist call.
     */
    private MutableLiveData<DataResult<List<ContactItemBean>>> contactsData = new MutableLiveData<>();
    private MutableLiveData<DataResult<List<ContactItemBean>>> friendsData = new MutableLiveData<>();
    private MutableLiveData<DataResult<List<ContactItemBean>>> groupsData = new MutableLiveData<>();

    public MutableLiveData<DataResult<List<ContactItemBean>>> getContactsLiveData() {
        return contactsData;
    }

    public MutableLiveData<DataResult<List<ContactItemBean>>> getFriendsLiveData() {
        return friendsData;
    }

    public MutableLiveData<DataResult<List<ContactItemBean>>> getGroupsLiveData() {
        return groupsData;
    }

    public void loadContacts() {
        IMRepository.getInstance().loadBlacklist(new BaseRepository.Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                // postValue can be called from a background thread. LiveData hands the value to
                // observers on the main thread, and if several posts land before that runs, only
                // the last one is delivered.
                getContactsLiveData().postValue(new DataResult<>(data, null));
            }

            @Override
            public void onError(int code, String message) {
                getContactsLiveData().postValue(new DataResult<>(null, message));
            }
        });
    }

    public void loadFriends() {
        IMRepository.getInstance().loadFriends(new BaseRepository.Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                getFriendsLiveData().postValue(new DataResult<>(data, null));
            }

            @Override
            public void onError(int code, String message) {
                getFriendsLiveData().postValue(new DataResult<>(null, message));
            }
        });
    }

    public void loadGroups() {
        IMRepository.getInstance().loadGroups(new BaseRepository.Callback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                getGroupsLiveData().postValue(new DataResult<>(data, null));
            }

            @Override
            public void onError(int code, String message) {
                getGroupsLiveData().postValue(new DataResult<>(null, message));
            }
        });
    }

    /**
     * On success the contacts stream is reloaded rather than edited locally. Failures go to the
     * contacts stream, whose observer in TordazoContactLayout ignores messages.
     */
    public void removeFriend(int pos) {
        // The int argument goes to unblockUser unchanged, and the Boolean passed to onSuccess is
        // ignored, so only success or failure matters.
        IMRepository.getInstance().unblockUser(pos, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                loadContacts();
            }

            @Override
            public void onError(int code, String message) {
                getContactsLiveData().postValue(new DataResult<>(null, message));
            }
        });
    }

    /**
     * TordazoContactLayout passes the parsed item id here. On success the friends stream is
     * reloaded; on failure its observer shows the message as a toast.
     */
    public void removeGroup(int pos) {
        // The Boolean passed to onSuccess is not inspected, so any success callback reloads
        // friends whatever its value.
        IMRepository.getInstance().removeFollowUser(pos, new BaseRepository.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                loadFriends();
            }

            @Override
            public void onError(int code, String message) {
                getFriendsLiveData().postValue(new DataResult<>(null, message));
            }
        });
    }
}
